package logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Echoes every written line to the console and also to the open log file; mLogFile being null
 * means closed.
 */
public class Logger implements ILogger {
    protected FileOutputStream mLogFile;
    // Like System.out, System.err, only its a log file
    protected PrintStream mPS;

    /**
     * A second open without close throws rather than leaking the first stream; FileOutputStream
     * truncates an existing file.
     */
    public void open(String filename) throws IOException {
        if (mLogFile ==
                null)    // Can't open it again if already open
        {
            mLogFile =
                    new FileOutputStream(filename);
            mPS = new PrintStream(mLogFile);
        } else throw new IOException("Log File already open");
    }


    /**
     * Closing twice, or before open, throws; both fields are cleared so a later open works again.
     */
    public void close() throws IOException {
        if (mLogFile !=
                null)           // If the file is not open, throw an exception
        {
            mPS.flush();
            mPS.close();
            mPS = null;
            mLogFile.flush();
            mLogFile.close();
            mLogFile = null;            // NULL is useful for determining if the file is open or not
        } else throw new IOException("Log File not open");
    }


    /**
     * Callers that must know whether the write reached the file should use writeLineE, since this
     * only prints failures.
     */
    public void writeLine(String message) {
        try {
            this.writeLineE(Severity.Notice, message);
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }


    public void writeLine(Severity sv, String message) {
        try {
            this.writeLineE(sv, message);
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }


    public void writeLineE(Severity sv, String message) throws IOException {

        // The check happens before the Severity switch, so even a dropped Debug message throws
        // when the file is not open.
        if (mLogFile == null)       // Logger is not open!
        {
            System.err.println("ERROR: No log file open. Message is: " + message);
            throw new IOException("No log file open");
        }

        String msg;

        // For a normal logger, Debug messages are ignored
        switch (sv) {
            // Each message goes out twice: console stream by severity, then the file, with
            // identical prefixed text.
            case Notice:                                            // Write these to both console and log
                msg = svToString(sv) + message; System.out.println(msg); mPS.println(msg); break;
            case Debug: 
                break;
            case Warning:                                            // Use stderr instead of stdout
                msg = svToString(sv) + message; System.err.println(msg); mPS.println(msg); break;
            case Error:
                msg = svToString(sv) + message; System.err.println(msg); mPS.println(msg); break;
            case Failure:
                msg = svToString(sv) + message; System.err.println(msg); mPS.println(msg); break;
            default: msg = message; System.err.println(msg); mPS.println(msg); break;
            }
        if (mPS.checkError())       // PrintStream keeps its write errors until asked
            throw new IOException("Log file write failed");
    }

    /**
     * Notice has an empty prefix so plain writeLine output appears as given.
     */
    public String svToString(Severity sv) {
        switch (sv) {
            case Notice:        return ("");
            case Debug:         return ("DEBUG: ");
            case Warning:       return ("WARNING: ");
            case Error:         return ("ERROR: ");
            case Failure:       return ("FAILURE: ");
        }
        return (null);
    }
}
