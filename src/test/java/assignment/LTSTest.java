/*
 * Tests the LTS model without a window: loading and saving, composition with a sync set, and the
 * reachable part of a composition. Each test writes its input lines to its own numbered file in a
 * temporary directory. Results are compared as sets of transition texts of the form
 * "(s,t)/label/(s',t')", so neither order nor object identity matters.
 */
package assignment;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model's jobs: file format, bisimulation, composition and parallel reach.
 */
class LTSTest {
	@TempDir
	Path dir;
	/**
	 * Counts the files written so far, so that several loads in one test never overwrite each
	 * other's input.
	 */
	int files;

	LTS load(String... lines) throws Exception {
		return LTS.load(TestUser.writeFile(dir, "lts" + files++ + ".lts", lines));
	}

	static Set<String> transitions(LTS lts) {
		Set<String> texts = new HashSet<String>();
		for (LTSTransition t : lts.getTransitions()) {
			texts.add(t.toString());
		}
		return texts;
	}

	@Test
	void saveQuotesAStartNodeWithASpace() throws Exception {
		// The start node is quoted because it contains a space, and save has to keep the quotes
		// for load to read it back.
		LTS lts = load("\"a b\"", "\"a b\"/x/c");
		String file = dir.resolve("saved.lts").toString();
		lts.save(file);
		LTS saved = LTS.load(file);
		assertEquals("a b", saved.getStartNode().getName());
		assertTrue(saved.equals(lts));
	}

	@Test
	void composePairsASyncedTransitionWithEachOfTheSameName() throws Exception {
		// a is synced, so each a move on the left pairs with each a move on the right: 2 × 2 gives
		// 4 transitions, and the start is the pair of start nodes.
		LTS composed = LTS.composeA(load("s0", "s0/a/s1", "s1/a/s0"), load("t0", "t0/a/t1", "t1/a/t0"), "a");
		assertEquals(Set.of("(s0,t0)/a/(s1,t1)", "(s0,t1)/a/(s1,t0)", "(s1,t0)/a/(s0,t1)", "(s1,t1)/a/(s0,t0)"),
				transitions(composed));
		assertEquals("(s0,t0)", composed.getStartNode().getName());
	}

	@Test
	void parallelReachKeepsTheReachablePartOfTheComposition() throws Exception {
		LTS a = load("s0", "s0/a/s1", "s1/b/s0");
		LTS b = load("t0", "t0/b/t1", "t1/c/t0", "t2/d/t3");
		// From (s0,t0) only the left a can move, since b needs both sides. Tracing on gives the
		// five expected moves, and the t2/d/t3 transition is never reached.
		LTS reach = LTS.Parallel_ReachA(a, b, "b");
		assertEquals(Set.of("(s0,t0)/a/(s1,t0)", "(s1,t0)/b/(s0,t1)", "(s0,t1)/a/(s1,t1)", "(s0,t1)/c/(s0,t0)",
				"(s1,t1)/c/(s1,t0)"), transitions(reach));
		assertEquals("(s0,t0)", reach.getStartNode().getName());
		assertTrue(transitions(LTS.composeA(a, b, "b")).containsAll(transitions(reach)));

		// With no sync set every move interleaves: 2 left moves × 2 right states plus 2 right
		// moves × 2 left states make 8, none of them touching t2 or t3.
		reach = LTS.Parallel_ReachA(a, b, "");
		assertEquals(8, reach.getTransitions().size());
		assertTrue(transitions(LTS.composeA(a, b, "")).containsAll(transitions(reach)));
		for (String t : transitions(reach)) {
			assertFalse(t.contains("t2") || t.contains("t3"), t);
		}
	}

	@Test
	void syncSetTextsNameThePlainLabels() throws Exception {
		LTS a = load("s0", "s0/a/s1", "s0/b/s1", "s0/c/s1", "s0/d/s1");
		LTS b = load("t0", "t0/a/t1", "t0/b/t1", "t0/c/t1", "t0/d/t1");
		// Three spellings of the same set {a,b,c}. A synced label moves both sides at once to
		// (s1,t1), while d interleaves, so (s0,t0)/d/(s1,t1) must be absent.
		for (String text : new String[] {"(a,b,c)", "a,b,c", "c,(a,b)"}) {
			for (LTS result : new LTS[] {LTS.composeA(a, b, text), LTS.Parallel_ReachA(a, b, text)}) {
				for (String label : new String[] {"a", "b", "c", "d"}) {
					assertEquals(!label.equals("d"), transitions(result).contains("(s0,t0)/" + label + "/(s1,t1)"), text + " " + label);
				}
			}
		}
	}
}
