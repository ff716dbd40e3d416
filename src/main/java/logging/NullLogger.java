/*
 * Discards every message, so the inherited writeLine overloads print nothing either.
 */
package logging;

import java.io.IOException;

public class NullLogger extends ConsoleLogger implements ILogger {

    public void writeLineE(Severity sv, String message) throws IOException {
        // No-op!
    }

}
