/*
 * Logging contract with five severities. writeLineE, open and close declare IOException, while
 * both writeLine overloads declare none.
 */
package logging;

import java.io.IOException;

public interface ILogger {
    public enum Severity {
        Notice, Debug, Warning, Error, Failure
    }

    public void open(String filename) throws IOException;

    public void close() throws IOException;

    public void writeLine(String message);

    public void writeLineE(Severity sv, String message) throws IOException;

    public void writeLine(Severity sv, String message);

    public String svToString(Severity sv);
}
