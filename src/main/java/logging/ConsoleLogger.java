/*
 * Logs messages to the console only, choosing a stream and a prefix for each severity in
 * writeLineE. Both writeLine overloads call writeLineE on this object, so a subclass changes all
 * output by overriding writeLineE alone. open and close keep no state and do nothing, so no file
 * is needed before writing.
 */
package logging;

import java.io.IOException;

public class ConsoleLogger implements ILogger {
// No-op for this class

    public void open(String filename) throws IOException {
    }

    public void close() throws IOException {
    }

    /**
     * Uses Notice as the severity, so the message prints to stdout with no prefix. An IOException
     * from an overriding writeLineE is printed to stderr rather than passed on.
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
        String msg;

        // For a normal logger, Debug messages are ignored
        switch (sv) {
            // Notice has an empty prefix, so "done" prints as "done".
            case Notice:        // Write these to stdout
                msg = svToString(sv) + message;
                System.out.println(msg);
                break;
            case Debug:
                break;
            // Warning, Error and Failure all go to stderr, each with its own prefix, so Error with
            // "x" prints "ERROR: x".
            case Warning:       // Use stderr instead of stdout
                msg = svToString(sv) + message;
                System.err.println(msg);
                break;
            case Error:
                msg = svToString(sv) + message;
                System.err.println(msg);
                break;
            case Failure:
                msg = svToString(sv) + message;
                System.err.println(msg);
                break;
            default:
                msg = message;
                System.err.println(msg);
                break;
        }
    }

    /**
     * Notice maps to the empty string so that ordinary messages print bare.
     */
    public String svToString(Severity sv) {
        switch (sv) {
            case Notice:
                return "";
            case Debug:
                return "DEBUG: ";
            case Warning:
                return "WARNING: ";
            case Error:
                return "ERROR: ";
            case Failure:
                return "FAILURE: ";
        }
        return null;
    }

}
