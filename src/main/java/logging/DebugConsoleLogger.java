/*
 * Console logger that also prints Debug messages. Overriding writeLineE is enough, because the
 * inherited writeLine overloads call writeLineE on this object.
 */
package logging;

import java.io.IOException;

public class DebugConsoleLogger extends ConsoleLogger implements ILogger {

    public void writeLineE(Severity sv, String message) throws IOException {
        String msg;

        // Unlike a normal logger, Debug messages are printed
        switch (sv) {
            case Notice:                                            // Write these to stdout
                msg = svToString(sv) + message; System.out.println(msg); break;
            case Debug:
                // Debug goes to stdout with its prefix, so "x" prints as "DEBUG: x".
                msg = svToString(sv) + message; System.out.println(msg); break;
            case Warning:                                            // Use stderr instead of stdout
                msg = svToString(sv) + message; System.err.println(msg); break;
            case Error:
                msg = svToString(sv) + message; System.err.println(msg); break;
            case Failure:
                msg = svToString(sv) + message; System.err.println(msg); break;
            default: msg = message; System.err.println(msg); break;
        }
    }

}
