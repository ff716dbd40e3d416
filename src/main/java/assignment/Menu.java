/*
 * Builds the main menu bar and routes each item click back to the MainWindow. An item's label is
 * its action command, so it is passed unchanged to handleMenuEvent for file, edit and view items
 * and to switchTool for tool items. The label arrays must therefore match, character for
 * character, the strings those methods compare.
 */
package assignment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * An implementation of the JMenuBar class
 * that is used for the main menu of the program.
 *
 */
public class Menu extends JMenuBar {
	
	/**
	 * The contents of the file menu.
	 */
	String[] fileItems = { 
	    "New", "Open...", "Compare...", "Save", "Save As...","Exit" 
	};
	
	/**
	 * The contents of the edit menu.
	 */
	 String[] editItems = { 
	   "Compose with...", "Parallel Reach...", "Simplify" 
	};
	
	/**
	 * The contents of the view menu.
	 */
	 String[] viewItems = {
	    "Refresh", "Sim Iterate","Reset Layout", "Show Colours" 
	};
	 /**
		 * The contents of the tools menu.
		 */
	 String[] toolItems = {
	    "Select", "Deselect", "Move Node", "Set Start Node", "Add Transition", "Add Node",
	    "Remove Transition", "Remove Node"
	};
	 /**
		 * The contents of the help menu.
		 */
	 String[] helpItems = {
	    "Help", "About" 
	};
	 
	/**
	 * Receives every menu command; it is set once in the constructor.
	 */
	MainWindow mainApp;

	public Menu(final MainWindow theMain,Preferences prefs) {
		
		mainApp = theMain;
		
		JMenu fileMenu = new JMenu("File");
		JMenu editMenu = new JMenu("Edit");
		JMenu viewMenu = new JMenu("View");
		JMenu toolMenu = new JMenu("Tools");
		JMenu helpMenu = new JMenu("Help");
		
		// Setup menu items.
		
		ActionListener menuListener = new ActionListener() {
		      public void actionPerformed(ActionEvent event) {
		    	  mainApp.handleMenuEvent(event.getActionCommand());
		      }
		 
		    };
		 // Tool labels go to switchTool, which falls back to tool 0 for any label it does not
		 // recognise.
		 ActionListener toolListener = new ActionListener() {
			      public void actionPerformed(ActionEvent event) {
			    	  mainApp.switchTool(event.getActionCommand());
			      }
			 
			    };
		setupMenu(fileItems,fileMenu,menuListener);
		setupMenu(editItems,editMenu,menuListener);
		// Keys are positions in viewItems: 0 is "Refresh" on F5 and 1 is "Sim Iterate" on F6, so
		// reordering that array moves the shortcuts to other items.
		HashMap<Integer,KeyStroke> shortcuts =new HashMap<Integer,KeyStroke>();
		shortcuts.put(0,KeyStroke.getKeyStroke(KeyEvent.VK_F5,0,false));
		shortcuts.put(1,KeyStroke.getKeyStroke(KeyEvent.VK_F6,0,false));
		setupMenu(viewItems,viewMenu,menuListener,shortcuts);
		setupMenu(toolItems,toolMenu,toolListener);
		setupMenu(helpItems,helpMenu,menuListener);
		
		add(fileMenu);
		add(editMenu);
		add(viewMenu);
		add(toolMenu);
	}
	
	/**
	 * Adds one item per label in array order, and every item shares the given listener.
	 */
	protected void setupMenu(String [] menuItems, JMenu theMenu, ActionListener act) {
		for (int i = 0; i < menuItems.length; i++) {
		      JMenuItem item = new JMenuItem(menuItems[i]);
		      item.addActionListener(act);
		      theMenu.add(item);
		    }
	}
	/**
	 * Works like the plain overload, but an item whose index is a key in shorts also gets that
	 * keystroke as its accelerator; indexes with no entry get none.
	 */
	protected void setupMenu(String [] menuItems, JMenu theMenu, ActionListener act,HashMap<Integer,KeyStroke>  shorts) {
		for (int i = 0; i < menuItems.length; i++) {
		      JMenuItem item = new JMenuItem(menuItems[i]);
		      item.addActionListener(act);
		      if (shorts.containsKey(i)) {
		      item.setAccelerator(shorts.get(i));
		      }
		      theMenu.add(item);
		    }
	}
}
