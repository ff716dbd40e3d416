package logging;

import java.io.IOException;

/**
 * Same file checks as Logger, but Debug messages go to both stdout and the log file instead of
 * being dropped.
 */
public class DebugLogger extends Logger {

    public void writeLineE(Severity sv, String message) throws IOException {

        // Writing before open, or after close, reports to stderr and throws, even for Debug.
        if (mLogFile == null)       // Logger is not open!
        {
            System.err.println("ERROR: No log file open. Message is: " + message);
            throw new IOException("No log file open");
        }

        String msg;

        // Unlike a normal logger, Debug messages are written
        switch (sv) {
            case Notice:                                            // Write these to both console and log
                msg = svToString(sv) + message; System.out.println(msg); mPS.println(msg); break;
            case Debug:
                msg = svToString(sv) + message; System.out.println(msg); mPS.println(msg); break;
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

}
