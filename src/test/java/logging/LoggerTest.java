/*
 * Checks that Logger and DebugLogger write the same lines to a temporary file. Each writes a plain
 * line as given and a Warning line prefixed "WARNING: ". Only DebugLogger writes the Debug line,
 * with "DEBUG: ".
 */
package logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import logging.ILogger.Severity;

class LoggerTest {
    @TempDir
    Path dir;

    List<String> writeAll(Logger log) throws IOException {
        Path file = dir.resolve("log.txt");
        log.open(file.toString());
        log.writeLine("hello");
        log.writeLine(Severity.Warning, "careful");
        log.writeLine(Severity.Debug, "details");
        // A second open while a file is already open throws IOException. The lines already written
        // must survive it, and close still works.
        assertThrows(IOException.class, () -> log.open(file.toString()));
        log.close();
        return Files.readAllLines(file);
    }

    @Test
    void loggerWritesNoticeAndWarningAndDropsDebug() throws IOException {
        assertEquals(List.of("hello", "WARNING: careful"), writeAll(new Logger()));
    }

    @Test
    void debugLoggerAlsoWritesDebug() throws IOException {
        assertEquals(List.of("hello", "WARNING: careful", "DEBUG: details"), writeAll(new DebugLogger()));
    }
}
