/*
 * Drives the main window's menus and the view's mouse tools as a user starts them. Menu items are
 * run by name through handleMenuEvent, and files are opened with handleOpenEvent. When an item
 * shows the file chooser, TestUser.choose queues the picks before the event, because the chooser
 * is modal. Failures are checked through the view's message box, whose title reads "ERROR!". The
 * window stays in place after a failure, and so does the loaded LTS.
 */
package assignment;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the main window, its menus and the view's mouse tools, as a user starts them.
 */
class MainWindowTest {
	@TempDir
	Path dir;
	MainWindow main;
	String file;

	@BeforeEach
	void start() throws Exception {
		main = TestUser.start();
		// The comment line must be skipped by the loader, since the open test expects just three
		// transitions.
		file = TestUser.writeFile(dir, "three.lts", "# a comment", "s0", "s0/a/s1", "s1/b/s2", "s2/c/s0");
	}

	@AfterEach
	void close() {
		main.window.dispose();
	}

	/**
	 * Spreading the nodes is needed before any press by node name.
	 */
	void open() {
		main.handleOpenEvent(file);
		TestUser.spread(main.theView);
	}

	@Test
	void startShowsMenusToolbarAndAnEmptyLTS() {
		JMenuBar bar = main.window.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
		}
		assertEquals(List.of("File", "Edit", "View", "Tools"), menus);
		assertTrue(main.window.isShowing());
		// The content pane's second component has to be the toolbar.
		assertInstanceOf(JToolBar.class, main.window.getContentPane().getComponent(1));
		assertTrue(main.currentLTS.getNodes().isEmpty());
		assertEquals("Unable to render: No LTS loaded", main.theView.messageTitle);
	}

	@Test
	void openShowsTheFileAndNewEmptiesIt() {
		open();
		assertEquals(3, main.currentLTS.getTransitions().size());
		assertEquals("s0", main.currentLTS.getStartNode().getName());
		assertEquals(3, main.theView.theNodes.size());
		assertTrue(main.theView.nodeMap.get("s0").isStartNode);
		assertTrue(main.window.getTitle().contains(file));

		main.handleMenuEvent("New");
		assertTrue(main.currentLTS.getNodes().isEmpty());
		assertTrue(main.window.getTitle().endsWith("[Untitled]"));
	}

	@Test
	void openOfAMalformedFileShowsTheErrorBox() throws Exception {
		// "a/b" has two parts instead of one or three, so loading fails; the current LTS is then
		// null and the error box shows.
		main.handleOpenEvent(TestUser.writeFile(dir, "bad.lts", "s0", "a/b"));
		assertNull(main.currentLTS);
		assertEquals("ERROR!", main.theView.messageTitle);

		open();
		// A missing file fails after a good open, and the title still names the earlier file, so
		// the loaded LTS is kept.
		main.handleOpenEvent(dir.resolve("missing.lts").toString());
		assertEquals("ERROR!", main.theView.messageTitle);
		assertTrue(main.window.getTitle().contains(file));
	}

	@Test
	void composeReachAndCompareWithAFileThatFailsToOpenShowTheErrorBoxAndKeepTheLTS() throws Exception {
		open();
		LTS opened = main.currentLTS;
		String bad = TestUser.writeFile(dir, "bad.lts", "s0", "a/b");
		// Each item asks for a second file through the chooser; loading it fails, and the very
		// same LTS object must stay current.
		for (String item : new String[] {"Compose with...", "Parallel Reach..."}) {
			TestUser.choose(main.jfc, bad);
			main.handleMenuEvent(item);
			assertSame(opened, main.currentLTS);
			assertEquals("ERROR!", main.theView.messageTitle);
		}

		// Compare asks for two files in turn, and the second one is missing.
		TestUser.choose(main.jfc, file, dir.resolve("missing.lts").toString());
		main.handleMenuEvent("Compare...");
		assertEquals("ERROR!", main.theView.messageTitle);
	}

	@Test
	void saveWritesTheEditedLTSToItsFile() throws Exception {
		open();
		main.switchTool("Add Transition");
		TestUser.press(main.theView, "s2", MouseEvent.BUTTON1);
		TestUser.answer("d");
		TestUser.press(main.theView, "s1", MouseEvent.BUTTON1);
		main.handleMenuEvent("Save");
		LTS saved = LTS.load(file);
		// The three transitions from the file plus the new s2/d/s1 make four.
		assertEquals(4, saved.getTransitions().size());
		assertTrue(saved.equals(main.currentLTS));

		Files.delete(Path.of(file));
		// Putting a directory where the file was makes the next write fail.
		Files.createDirectory(Path.of(file));
		main.handleMenuEvent("Save");
		assertEquals("ERROR!", main.theView.messageTitle);
		// The parent directory no/ does not exist, so Save As fails. The message must name the
		// file, and the title keeps the old file.
		TestUser.choose(main.jfc, dir.resolve("no/such.lts").toString());
		main.handleMenuEvent("Save As...");
		assertTrue(main.theView.messageText.contains("such.lts"));
		assertTrue(main.window.getTitle().contains(file));
	}

	@Test
	void viewMenuIteratesRefreshesAndResetsTheLayout() throws Exception {
		open();
		ForceLTSView.graphNode s1 = main.theView.nodeMap.get("s1");
		double x = s1.position.x, y = s1.position.y;
		main.handleMenuEvent("Sim Iterate");
		String title = main.window.getTitle();
		// Sim Iterate runs one step of the layout and puts a number in brackets at the end of the
		// title, which must be above zero.
		assertTrue(Double.parseDouble(title.substring(title.indexOf('[') + 1, title.length() - 1)) > 0);
		assertTrue(s1.position.x != x || s1.position.y != y);

		// The two Refresh calls run on the event dispatch thread. The first starts the view's
		// timer and the second stops it, so no timer is left running.
		SwingUtilities.invokeAndWait(() -> {
			main.handleMenuEvent("Refresh");
			assertTrue(main.theView.timer.isRunning());
			main.handleMenuEvent("Refresh");
			assertFalse(main.theView.timer.isRunning());
		});

		main.handleMenuEvent("Reset Layout");
		// Reset Layout makes new graphNode objects, so the old reference no longer appears in
		// nodeMap.
		assertNotSame(s1, main.theView.nodeMap.get("s1"));
		assertEquals(3, main.theView.theNodes.size());
	}

	@Test
	void selectDeselectAndMoveNode() {
		open();
		ForceLTSView view = main.theView;
		main.switchTool("Select");
		TestUser.press(view, "s1", MouseEvent.BUTTON1);
		assertSame(view.nodeMap.get("s1"), view.selectedNode);
		main.switchTool("Deselect");
		// Switching to Deselect clears the selection at once, without a press.
		assertNull(view.selectedNode);

		main.switchTool("Move Node");
		TestUser.press(view, "s1", MouseEvent.BUTTON1);
		view.mouseDragged(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, 300, 250, 1, false));
		view.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 250, 1, false));
		// position is the node's top-left corner, a node_radius up and left of its centre, so a
		// release at (300, 250) puts x at 300 − node_radius.
		assertEquals(300 - ForceLTSView.node_radius, view.nodeMap.get("s1").position.x);
		assertEquals(250 - ForceLTSView.node_radius, view.nodeMap.get("s1").position.y);
		assertNull(view.selectedNode);
	}

	@Test
	void addNodeAndAddTransitionAndMiddleClickCancels() {
		open();
		ForceLTSView view = main.theView;
		main.switchTool("Add Node");
		TestUser.answer("p9");
		TestUser.press(view, 400, 300, MouseEvent.BUTTON1);
		// Add Node puts position itself at the click point, not offset by the radius.
		assertEquals(400, view.nodeMap.get("p9").position.x);
		// A null answer presses Cancel, so no node is added and the count stays at 3 + p9 = 4.
		TestUser.answer(null);
		TestUser.press(view, 450, 350, MouseEvent.BUTTON1);
		assertEquals(4, view.theNodes.size());

		main.switchTool("Add Transition");
		TestUser.press(view, "p9", MouseEvent.BUTTON1);
		TestUser.answer("go");
		TestUser.press(view, "s0", MouseEvent.BUTTON1);
		assertTrue(main.currentLTS.transitionExists(new LTSTransition(new LTSNode("p9"), new LTSNode("s0"), "go")));

		// A press on s0 starts a new transition, and a middle-button press on s1 then cancels it
		// without adding anything.
		TestUser.press(view, "s0", MouseEvent.BUTTON1);
		assertTrue(view.inTransitionOpMode());
		TestUser.press(view, "s1", MouseEvent.BUTTON2);
		assertFalse(view.inTransitionOpMode());
		assertEquals(4, main.currentLTS.getTransitions().size());
	}

	@Test
	void showColoursGivesBisimilarStatesOneColourAndStops() throws Exception {
		// n1 and n3 loop on a forever, n0 and n4 have no moves, and n2 makes one a move and stops.
		// That gives three colours.
		main.handleOpenEvent(TestUser.writeFile(dir, "colours.lts", "n0", "n1/a/n3", "n3/a/n1", "n2/a/n4"));
		main.handleMenuEvent("Show Colours");
		HashMap<LTSNode, Integer> colours = main.theView.nodeColors;
		assertEquals(colours.get(new LTSNode("n1")), colours.get(new LTSNode("n3")));
		assertEquals(colours.get(new LTSNode("n0")), colours.get(new LTSNode("n4")));
		assertNotEquals(colours.get(new LTSNode("n1")), colours.get(new LTSNode("n2")));
		assertEquals(3, new HashSet<Integer>(colours.values()).size());

		LTS looped = LTS.load(TestUser.writeFile(dir, "looped.lts", "n0", "n4/a/n3", "n1/a/n4", "n2/b/n0", "n3/a/n1"));
		// The preemptive timeout turns a colouring that never ends on this cycle into a failed
		// test instead of a hung run.
		colours = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> LTS.colorLTS(looped));
		assertEquals(colours.get(new LTSNode("n1")), colours.get(new LTSNode("n3")));
		assertEquals(colours.get(new LTSNode("n1")), colours.get(new LTSNode("n4")));
		assertEquals(3, new HashSet<Integer>(colours.values()).size());
	}

	/**
	 * Writes both files, queues them for the two choosers Compare shows, and returns the message
	 * Compare leaves in the view.
	 */
	String compare(String[] first, String[] second) throws Exception {
		TestUser.choose(main.jfc, TestUser.writeFile(dir, "first.lts", first), TestUser.writeFile(dir, "second.lts", second));
		main.handleMenuEvent("Compare...");
		return main.theView.messageText;
	}

	@Test
	void compareTellsBisimilarFilesFromOthers() throws Exception {
		// A one-state a loop and a two-state a cycle are bisimilar, though they are not equal.
		assertEquals("The two selected LTS are equivalent or equal.",
				compare(new String[] {"s0", "s0/a/s0"}, new String[] {"t0", "t0/a/t1", "t1/a/t0"}));
		assertEquals("The two selected LTS are not equivalent or equal.",
				compare(new String[] {"s0", "s0/a/s1"}, new String[] {"s0", "s0/b/s1"}));
	}

	@Test
	void simplifyMergesBisimilarStates() throws Exception {
		// s1 and s2 both move on b back to s0, so they are bisimilar. s3 has no moves, so Simplify
		// should bring four nodes down to three.
		String twins = TestUser.writeFile(dir, "twins.lts", "s0", "s0/a/s1", "s0/a/s2", "s1/b/s0", "s2/b/s0", "s3");
		main.handleOpenEvent(twins);
		main.handleMenuEvent("Simplify");
		assertEquals(3, Set.copyOf(main.currentLTS.getNodes()).size());
		assertEquals(3, main.currentLTS.getTransitions().size());
		assertEquals("s0", main.currentLTS.getStartNode().getName());
		// Simplify keeps the file name and the start node, and its result must stay bisimilar to
		// the file.
		assertEquals(twins, main.currentLTS.getFileName());
		assertTrue(LTS.bisimEquals(main.currentLTS, LTS.load(twins)));
	}
}
