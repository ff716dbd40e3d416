package assignment;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Test helper that acts as the user: writes LTS files, clicks on the view and answers the
 * program's modal dialogs from another thread.
 */
class TestUser {

	/**
	 * Opens the program's window, with MouseEvent loaded first: a test thread that loads it while
	 * the X event thread does too, for a pointer entering the window, deadlocks with it.
	 */
	static MainWindow start() {
		MouseEvent.getMouseModifiersText(0);
		return new MainWindow(null);
	}

	static String writeFile(Path dir, String name, String... lines) throws IOException {
		return Files.write(dir.resolve(name), List.of(lines)).toString();
	}

	/** Places the view's nodes in a row, apart, so that a click hits only the node meant. */
	static void spread(ForceLTSView view) {
		int i = 0;
		for (ForceLTSView.graphNode n : view.theNodes) {
			// The nodes are 60 apart starting at x = 40: the third node is at 160,100.
			n.position.x = 40 + 60 * i++;
			n.position.y = 100;
		}
	}

	static void press(ForceLTSView view, String node, int button) {
		ForceLTSView.graphNode n = view.nodeMap.get(node);
		// The position is the node's top-left corner, so adding node_radius presses its centre.
		press(view, (int) n.position.x + ForceLTSView.node_radius, (int) n.position.y + ForceLTSView.node_radius, button);
	}

	static void press(ForceLTSView view, int x, int y, int button) {
		// The listener is called directly on this thread. When it opens a modal dialog, the call
		// returns only once the dialog is answered, so answer and choose must be started before
		// it.
		view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
	}

	/** Answers the next option pane's input dialog: types the text, or picks it from the dialog's list, and presses OK; null presses Cancel. */
	static void answer(final String text) {
		new Thread(() -> {
			JDialog dialog = null;
			// Polls every 50 ms, with no limit, until a showing dialog that holds an option pane
			// appears.
			while (dialog == null) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty()) {
						dialog = (JDialog) w;
					}
				}
				pause();
			}
			final Container pane = dialog.getContentPane();
			// The dialog's components are changed and clicked on the event thread.
			SwingUtilities.invokeLater(() -> {
				for (JTextField field : all(pane, JTextField.class)) {
					field.setText(text);
				}
				for (JComboBox<?> box : all(pane, JComboBox.class)) {
					box.setSelectedItem(text);
				}
				for (JButton button : all(pane, JButton.class)) {
					// The button is found by the look and feel's OK or Cancel text, so this
					// matches only the default option pane buttons.
					if (UIManager.getString(text == null ? "OptionPane.cancelButtonText" : "OptionPane.okButtonText").equals(button.getText())) {
						button.doClick();
					}
				}
			});
		}).start();
	}

	/** Picks each file in turn in the next showings of the file chooser. */
	static void choose(final JFileChooser jfc, final String... files) {
		new Thread(() -> {
			Window answered = null;
			for (String f : files) {
				Window dialog = null;
				// The chooser's last window may still be showing just after the previous pick, so
				// this waits for a window other than the one answered.
				while (dialog == null || dialog == answered || !dialog.isShowing()) {
					pause();
					dialog = SwingUtilities.getWindowAncestor(jfc);
				}
				answered = dialog;
				SwingUtilities.invokeLater(() -> {
					jfc.setSelectedFile(new File(f));
					jfc.approveSelection();
				});
			}
		}).start();
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Runnable cannot throw a checked exception, so the interrupt is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
