package assignment;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model's jobs: file format, bisimulation, composition and parallel reach.
 */
class LTSTest {
	@TempDir
	Path dir;

	LTS load(String... lines) throws Exception {
		return LTS.load(TestUser.writeFile(dir, "lts" + lines.hashCode() + ".lts", lines));
	}

	@Test
	void saveQuotesAStartNodeWithASpace() throws Exception {
		LTS lts = load("\"a b\"", "\"a b\"/x/c");
		String file = dir.resolve("saved.lts").toString();
		lts.save(file);
		LTS saved = LTS.load(file);
		assertEquals("a b", saved.getStartNode().getName());
		assertTrue(saved.equals(lts));
	}
}
