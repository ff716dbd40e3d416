/*
 * Drives the view's editing tools through the main window the way a user would. Each test writes
 * an LTS file to a temporary directory, opens it and spreads its nodes in a row. It then picks a
 * tool by its Tools menu name and presses the mouse on a node's name or a point. When a press
 * opens a modal dialog, the answer is queued first with TestUser.answer, because the dialog blocks
 * the press until the answer comes.
 */
package assignment;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editing tools of the view, used with the mouse as the Tools menu chooses them.
 */
class ForceLTSViewTest {
	@TempDir
	Path dir;
	/**
	 * A new window is opened for each test in start and disposed in close, so no test sees
	 * another's LTS.
	 */
	MainWindow main;

	@BeforeEach
	void start() {
		main = TestUser.start();
	}

	@AfterEach
	void close() {
		main.window.dispose();
	}

	/**
	 * The first line names the start node, a line "from/label/to" adds a transition, and a later
	 * bare name adds a node with no transitions.
	 */
	void open(String... lines) throws Exception {
		main.handleOpenEvent(TestUser.writeFile(dir, "test.lts", lines));
		// Layout can leave nodes overlapping, so without this a press by name could land on
		// another node.
		TestUser.spread(main.theView);
	}

	@Test
	void removeNodeTakesItsTransitionsAndLeavesALoneNode() throws Exception {
		// p2 has no transitions, so it shows that removal leaves unrelated nodes alone.
		open("p0", "p0/x/p1", "p1/y/p0", "p2");
		main.switchTool("Remove Node");
		TestUser.press(main.theView, "p1", MouseEvent.BUTTON1);
		assertEquals(Set.of(new LTSNode("p0"), new LTSNode("p2")), Set.copyOf(main.currentLTS.getNodes()));
		assertEquals(1, main.currentLTS.getTransitions().size());
		// nodeMap is keyed by node name, so the view's drawing entry must go along with the
		// model's node.
		assertFalse(main.theView.nodeMap.containsKey("p1"));
	}

	@Test
	void removeTransitionRemovesTheOneOrTheChosenOne() throws Exception {
		open("s0", "s0/a/s1", "s1/b/s0", "s1/c/s0", "s2");
		main.switchTool("Remove Transition");
		// Only s0/a/s1 runs from s0 to s1, so pressing the source and then the target removes it
		// without a dialog.
		TestUser.press(main.theView, "s0", MouseEvent.BUTTON1);
		TestUser.press(main.theView, "s1", MouseEvent.BUTTON1);
		assertFalse(main.currentLTS.transitionExists(new LTSTransition(new LTSNode("s0"), new LTSNode("s1"), "a")));

		// Two labels, b and c, run from s1 to s0, so pressing the target opens a dialog to choose
		// one; the answer is queued before that press.
		TestUser.press(main.theView, "s1", MouseEvent.BUTTON1);
		TestUser.answer("c");
		TestUser.press(main.theView, "s0", MouseEvent.BUTTON1);
		assertFalse(main.currentLTS.transitionExists(new LTSTransition(new LTSNode("s1"), new LTSNode("s0"), "c")));
		assertTrue(main.currentLTS.transitionExists(new LTSTransition(new LTSNode("s1"), new LTSNode("s0"), "b")));
		// Of the four transitions, a and c are gone, leaving b and s1's return... b and the other
		// remaining one.
		assertEquals(2, main.currentLTS.getTransitions().size());
	}

	@Test
	void setStartNodeOnANewLTSThenSaveAsWithoutNodesLeftUnlinkedOrRemoved() throws Exception {
		ForceLTSView view = main.theView;
		main.switchTool("Add Node");
		TestUser.answer("x");
		TestUser.press(view, 100, 100, MouseEvent.BUTTON1);
		// New drops node x, so x must not be in the saved file.
		main.handleMenuEvent("New");
		TestUser.answer("y");
		TestUser.press(view, 200, 300, MouseEvent.BUTTON1);
		TestUser.answer("q0");
		TestUser.press(view, 100, 100, MouseEvent.BUTTON1);
		TestUser.answer("q1");
		TestUser.press(view, 300, 100, MouseEvent.BUTTON1);
		main.switchTool("Add Transition");
		TestUser.press(view, "q0", MouseEvent.BUTTON1);
		TestUser.answer("go");
		TestUser.press(view, "q1", MouseEvent.BUTTON1);
		main.switchTool("Set Start Node");
		TestUser.press(view, "q0", MouseEvent.BUTTON1);
		assertTrue(view.nodeMap.get("q0").isStartNode);
		main.switchTool("Remove Node");
		TestUser.press(view, "y", MouseEvent.BUTTON1);

		String file = dir.resolve("new.lts").toString();
		// A new LTS has no file name, so Save shows the chooser, and the choice is queued before
		// the menu event.
		TestUser.choose(main.jfc, file);
		main.handleMenuEvent("Save");
		LTS saved = LTS.load(file);
		assertEquals("q0", saved.getStartNode().getName());
		assertTrue(saved.equals(main.currentLTS));
		assertEquals(Set.of(new LTSNode("q0"), new LTSNode("q1")), Set.copyOf(saved.getNodes()));
		assertTrue(main.window.getTitle().contains(file));
	}

	@Test
	void resetLayoutKeepsAnUnlinkedNodeThatSaveWritesQuoted() throws Exception {
		open("s0", "s0/a/s1");
		main.switchTool("Add Node");
		// The space in the name makes the saved file quote it, so that loading it again gives one
		// node named a b.
		TestUser.answer("a b");
		TestUser.press(main.theView, 300, 300, MouseEvent.BUTTON1);
		// Reset Layout rebuilds the view's nodes, and an unlinked node has to come back with the
		// rest.
		main.handleMenuEvent("Reset Layout");
		assertTrue(main.theView.nodeMap.containsKey("a b"));

		// The opened file has a name, so Save writes over it without a chooser.
		main.handleMenuEvent("Save");
		LTS saved = LTS.load(main.currentLTS.getFileName());
		assertEquals(Set.of(new LTSNode("s0"), new LTSNode("s1"), new LTSNode("a b")), Set.copyOf(saved.getNodes()));
	}

	@Test
	void setupTiesEveryNodeToTheCurrentAnchor() throws Exception {
		// s2 has no transitions, so its only spring can be the anchor.
		open("s0", "s0/a/s1", "s2");
		for (ForceLTSView.graphNode n : main.theView.theNodes) {
			assertTrue(n.springs.contains(main.theView.anchorNode));
		}
	}
}
