package assignment;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import logging.DebugConsoleLogger;
import logging.ILogger;

/**
 * This defines the main window for the application and 
 * is also the main class for the whole program.
 *
 */
public class MainWindow implements ActionListener {
	protected JFrame window;
	protected ForceLTSView theView;
	
	protected LTS currentLTS;	// The LTS currently being shown.
	protected Preferences prefs;
	protected JFileChooser jfc;
	
	/**
	 * Main Constructor. 
	 * */
	public MainWindow(Preferences prefs)	{
		this.prefs=prefs;
		//setup the window.
		window = new JFrame("COMP242 Assignment 0.3-3"); //The name and version of the program.
		window.setSize(800,600);
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		jfc = new JFileChooser(); //Setup the file chooser.
		
		// The menu holds this window and calls back into it, so it is built before the view exists
		// but never used before the constructor ends.
		Menu theMenu = new Menu(this,prefs);
		
		
		window.setLayout(new BorderLayout());
		window.setJMenuBar(theMenu);
		
		//Create the instance of LTSView
		theView = new ForceLTSView();
		window.add(theView,BorderLayout.CENTER);
		
		JToolBar tb = new JToolBar("Exciting buttons of doom"); 
		addTBButtons(tb);
		window.add(tb,BorderLayout.PAGE_START);
		
			
		// Shown before fileNew so the first empty LTS is set on a view that is already visible.
		window.setVisible(true);
		
		globals.log.writeLine("Autocreating LTS");
		fileNew();
		
	}
	/** add all buttons with corresponding
	 * 	callback functions to toolbar
	 *
	 * */
	public void addTBButtons(JToolBar tb) {
		JButton button = new JButton();
		button.setText("Open");
		button.addActionListener(this);
		tb.add(button);
		
		button = new JButton();
		button.setText("Compose");
		button.addActionListener(this);
		tb.add(button);
		
		button = new JButton();
		button.setText("Reach");
		button.addActionListener(this);
		tb.add(button);
		
		button = new JButton();
		button.setText("Redraw");
		button.addActionListener(this);
		tb.add(button);
		
		button = new JButton();
		button.setText("Iterate");
		button.addActionListener(this);
		tb.add(button);
		
		button = new JButton();
		button.setText("Reset Layout");
		button.addActionListener(this);
		tb.add(button);
				
		
	}

	/**
	 * Callback for Toolbar buttons
	 * just maps them to the corresponding menus
	 * /!some buttons don't exist in corresponding menus
	 */
	public void actionPerformed(ActionEvent event)	
	{
		// Commands are compared by reference, so they must be the same literals as the button
		// texts set above.
		String s = event.getActionCommand();
		if ( s == "Open")
		{
			handleMenuEvent("Open...");
		}
		if ( s == "Compose")
		{
			handleMenuEvent("Compose with...");
		}
		if ( s == "Reach")
		{
			handleMenuEvent("Parallel Reach...");
		}
		// No toolbar button has this text; this branch is reached only if a command arrives with
		// the menu's own text.
		if ( s == "Parallel Reach...")
		{
			handleMenuEvent("Parallel Reach...");
		}
		if ( s == "Redraw")
		{
			handleMenuEvent("Refresh");
		}
		if ( s == "Iterate")
		{
			handleMenuEvent("Sim Iterate");
		}
		// Reset Layout has the same name on the toolbar and in the menu, so the command is passed
		// on unchanged.
		if ( s == "Reset Layout")
		{
			handleMenuEvent(s);
		}
		
		
	}
	/**
	 * This is used to handle callbacks 
	 * from Menu object when the user selects events.
	 * 
	 * @param menuItemPressed The text on the menu item that was pressed.
	 */
	public void handleMenuEvent(String menuItemPressed)	{
		// Menu texts are compared by reference, so each case must use the same literal as the Menu
		// item arrays.
		if (menuItemPressed == "New")	{
			fileNew();
			return;
		}
		else if (menuItemPressed == "Open..."){
			fileOpen();
			return;
		}
		else if (menuItemPressed == "Compare..."){
			// Each fileOpen replaces currentLTS, so each result is saved before the next open. If
			// either open is cancelled or fails, nothing is compared.
			if(!fileOpen())
				return;
			LTS firstLTS = currentLTS;
			if(!fileOpen())
				return;
			LTS secondLTS = currentLTS;
			// Leaves an empty LTS in the view after the comparison instead of the second file.
			fileNew();
			
			boolean result = LTS.bisimEquals(firstLTS, secondLTS);
			String title="LTS Compare";
			String message=null;
			if (result) {
				message="The two selected LTS are equivalent or equal.";
			}
			else {
				message="The two selected LTS are not equivalent or equal.";
			}
			
			theView.showMessage(title,message);
			return;
		}
		else if (menuItemPressed == "Save"){
			fileSave();
			return;
		}
		else if (menuItemPressed == "Save As..."){
			fileSaveAs();
			return;
		}
		else if (menuItemPressed == "Compose with..."){
			editCompose();
			return;
		}
		else if (menuItemPressed == "Parallel Reach..."){
			editParallelReach();
			return;
		}
		else if (menuItemPressed == "Simplify"){
			currentLTS=LTS.simplify(currentLTS);
			theView.setLTS(currentLTS);
			theView.setup();
			theView.renderLTS();
		}
		else if (menuItemPressed == "Exit"){
			exit();
			return;
		}
		else if (menuItemPressed == "Refresh")	{
			updateDisplay();
			return;
		}
		else if (menuItemPressed == "Sim Iterate")	{
			iterate();
			return;
		}
		else if (menuItemPressed == "Reset Layout")	{
			resetLayout();
			return;
		}
		else if (menuItemPressed == "Show Colours")	{
			theView.showColors();
			return;
		}
		else
			globals.log.writeLine(ILogger.Severity.Error, 
					"Unknown menu event name \"" + menuItemPressed + "\"");

	}
	/**
	 * Tool names map to fixed view tool numbers 1 to 8; any unknown name selects tool 0.
	 */
	public void switchTool(String ToolName) {
		if (ToolName == "Select")	{
			theView.setTool(1);
			return;
		}
		else if (ToolName == "Set Start Node")	{
			theView.setTool(2);
			return;
		}
		else if (ToolName == "Add Node")	{
			theView.setTool(3);
			return;
		}
		else if (ToolName == "Add Transition")	{
			theView.setTool(4);
			return;
		}
		else if (ToolName == "Remove Node")	{
			theView.setTool(5);
			return;
		}
		else if (ToolName == "Remove Transition")	{
			theView.setTool(6);
			return;
		}
		else if (ToolName == "Move Node")	{
			theView.setTool(7);
			return;
		}
		else if (ToolName == "Deselect")	{
			theView.setTool(8);
			return;
		}
		else {
			theView.setTool(0);
			return;
		}

	}
	
	
	
	/**
	 * Handles the opening of LTS files.
	 * This function is called by the file open command.
	 * 
	 * @param fileName The full path to the file to open.
	 */
	public void handleOpenEvent(String fileName)	{
		
		try {
			// The message stays up during load and setup and is hidden at the end; a failed load
			// shows the error box instead.
			theView.showMessage("Loading...", "The LTS is currently loading. This could take a while depending on the number of nodes in the LTS.");
			
			currentLTS = LTS.load(fileName);
			
			// On a null load currentLTS is left null and the function returns without hiding the
			// message.
			if (currentLTS == null)	{
				theView.showMessage("ERROR!","The selected file does not appear to be a valid LTS. Please try again with a different file.");
				return;
			}
				
			
			updateTitle(fileName);
			
			theView.showMessage("Configuring...", "The LTS has been loaded into memory. The LTS Renderer is now being configured. This could take a very long time if the LTS is very large.");
			
			theView.setLTS(currentLTS);
			theView.setup();
		} catch (IOException e)
		{
			globals.log.writeLine(ILogger.Severity.Error,"File load failed: IO Exception");
			theView.showMessage("ERROR!","The selected file could not be read: " + e.getMessage());
			return;
		}
		theView.hideMessage();
	}
	/** 
	 * Creates an empty LTS, mainly used at program startup
	 * or when the user explicitly requests it.
	 */
	private void fileNew() {
		globals.log.writeLine("Creating new LTS...");
		currentLTS=new LTS();
		updateTitle("Untitled");
		theView.setLTS(currentLTS);
		theView.setup();
	}
	/** 
	 * ask for LTS file name and join with current LTS
	 */
	private void editCompose() {
		// Keeps the old LTS, because fileOpen overwrites currentLTS with the newly loaded one.
		LTS ltsA=currentLTS;
		if(!fileOpen())	{
			globals.log.writeLine("Compose Canceled by user");
			return;
		}
		// The composed result keeps the first LTS's file name, so Save writes back to that file.
		currentLTS.setFileName(ltsA.getFileName());
		updateTitle(currentLTS.getFileName());
		LTS ltsB=currentLTS;
		// The sync set text goes straight to composeA and may be null if the dialog is cancelled.
		String syncSet= JOptionPane.showInputDialog("Enter Sync Set:");
		currentLTS=LTS.composeA(ltsA,ltsB,syncSet);
		currentLTS.setFileName(ltsA.getFileName());
		updateTitle(currentLTS.getFileName());
		theView.setLTS(currentLTS);
		theView.setup();
	}
	
	/** 
	 * ask for LTS file name and join with current LTS
	 * then do reachability tests on the set
	 */
	private void editParallelReach() {
		LTS ltsA=currentLTS;
		if(!fileOpen())	{
			globals.log.writeLine("Parallel Reach Canceled by user");
			return;
		}
		currentLTS.setFileName(ltsA.getFileName());
		updateTitle(currentLTS.getFileName());
		LTS ltsB=currentLTS;
		String syncSet= JOptionPane.showInputDialog("Enter Sync Set:");
		currentLTS=LTS.Parallel_ReachA(ltsA,ltsB,syncSet);
		currentLTS.setFileName(ltsA.getFileName());
		updateTitle(currentLTS.getFileName());
		theView.setLTS(currentLTS);
		theView.setup();
	}
	
	/** 
	 * Open a file and fill the current lts with corresponding graph
	 * returns true if succeeded, else false
	 */
	private boolean fileOpen() {
		// A failed load returns false and keeps the LTS that was open before.
		int returnVal = jfc.showOpenDialog(jfc);
		if(returnVal == JFileChooser.APPROVE_OPTION)	{
            File file = jfc.getSelectedFile();
            LTS oldLTS = currentLTS;
            handleOpenEvent(file.getAbsolutePath());
            if(currentLTS != null && currentLTS != oldLTS)
                return true;
            currentLTS = oldLTS;
            return false;
        }
		else	{
			globals.log.writeLine("File open operation canceled by user.");
			return false;
		}
	}

	
	/** 
	 * Save the current LTS
	 */
	private void fileSave() {
		// An LTS that has no file yet, such as a new one, is saved under a name the user chooses.
		if(currentLTS.getFileName() == null)	{
			fileSaveAs();
			return;
		}
		try {
			// Node positions live in the view until flushed, so saving without this would store
			// old locations.
			theView.flushChanges(); // Flush the node locations in the view to the LTS before saving.
			currentLTS.save();
		} catch (IOException e) {
			globals.log.writeLine(ILogger.Severity.Warning,
					"File Save failed: "+e.toString());
			theView.showMessage("ERROR!","The LTS could not be saved: " + e.getMessage());
        }
	}
	
	/** 
	 * Rename and save the current open LTS
	 */
	private void fileSaveAs()	{
		int returnVal = jfc.showSaveDialog(jfc);
		if(returnVal == JFileChooser.APPROVE_OPTION)	{
            File file = jfc.getSelectedFile();	// Get the file selected by the user.
            try {
				theView.flushChanges();	// Have the view flush its changes to the LTS.
				
				currentLTS.save(file.getAbsolutePath()); // Save the file.
				
				// The title changes only after the save returns without an IOException.
				updateTitle(file.getAbsolutePath()); // Update the window title to reflect
				//  the new file.
				
			} catch (IOException e) {
				globals.log.writeLine(ILogger.Severity.Warning,
						"File Save failed: "+e.toString());
				theView.showMessage("ERROR!","The LTS could not be saved: " + e.getMessage());
				
			}
        } else 	{
			globals.log.writeLine("File save operation canceled by user.");
		}
	}
	/**
	 * Shuts down the application.
	 * 
	 */
	private void exit()	{
		globals.log.writeLine("Application terminated by user.");
		System.exit(0);
	}
	
	private void resetLayout() {
		theView.flushChanges();
		theView.setup();
		theView.repaint();
	}
	
	private void updateDisplay() {
		globals.log.writeLine("Updating display...");
		theView.renderLTS();
		globals.log.writeLine("Display updated.");
	}
	/**
	 * Changes the current window title.
	 * @param addition The name of the file or whatever.
	 */
	private void updateTitle(String addition)	{
		window.setTitle("COMP242 Assignment v0.3-3 - [" + addition + "]");
	}
	/**
	 * Runs one iteration of the view's layout and shows the result in the title.
	 */
	private void iterate()	{
		// The layout step's return value is shown in place of the file name in the title.
		Double val=theView.iterate();
		updateTitle(val.toString());
	}
	
	/**
	 * The entry point of the application.
	 * 
	 * currently it just creates the window and opens a logger.
	 * 
	 * @param args Argument array passed by the jvm, not used for this application yet.
	 */
	public static void main(String[] args) {
		System.out.println("COMP242 Assignment version 0.3-3\n     (C) Copyright Jordan Sample, 2007");
		System.out.println("\nProgram Starting...");
		
		//Open the logger.
		globals.log = new DebugConsoleLogger();
		
		try {
			// A failure to open the log file is printed and startup goes on.
			globals.log.open("logfile.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Main window.
		new MainWindow(null);
	}

}
