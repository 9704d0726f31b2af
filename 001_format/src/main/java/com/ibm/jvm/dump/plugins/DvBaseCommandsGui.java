/*
 * Loads a dump file into the viewer's shared state and handles the menu actions for opening a
 * dump, choosing the format file or work directory, and showing the address spaces. openDump and
 * chooseFile both open a Swing file chooser that starts at the WORKDIR value. An approved open
 * goes to loadFile through the shared selfRef instance, and an approved choice goes to
 * storeChoice, which saves it in per-user Preferences. loadFile replaces DvConsole.theDump and
 * resets the viewer's per-dump state, so heap statistics from an earlier dump are dropped.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvDump;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.format.Dumpviewer;

import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;

/**
 * The menu handlers of DvBaseCommands, and loading a dump.
 */
public class DvBaseCommandsGui
{
	/**
	 * Shared instance through which the static openDump reaches the instance method loadFile.
	 */
	public static DvBaseCommandsGui selfRef = new DvBaseCommandsGui();
	// Keys "f" (the format file) and "w" (the work directory), kept across runs
	private static Preferences history = Preferences.userNodeForPackage(DvBaseCommandsGui.class);

	public void loadFile(String fileName)
	{
		DvUtils.writetoTrace("DvBaseCommandsGui:loadFile entry: "+fileName);
		try
		{
			// The dump is built first, so if the constructor throws IOException none of the shared
			// fields below change and the previous dump stays current.
			DvDump dump = new DvDump(fileName);
			DvConsole.theDump = dump;
			Dumpviewer.theFileName = fileName;
			// All four architecture flags are cleared here, and nothing in this method sets them
			// again.
			Dumpviewer.is32BitDump = Dumpviewer.is64BitDump = Dumpviewer.isBigEndDump = Dumpviewer.isLittleEndDump = false;
			Dumpviewer.setStatusLine("Dump: "+fileName+" ("+Dumpviewer.convertArchitecture(dump.getArchitecture()).trim()+")");
			// Clearing the flag and the cached lines makes the next objects command traverse the
			// new dump instead of returning the old dump's counts.
			Dumpviewer.heapsTraversed = false;
			Dumpviewer.objectStats.clear();
			Dumpviewer.refreshMenuBar();
		}
		catch (IOException e)
		{
			String msg = "Could not load "+fileName+": "+e.getMessage();
			Dumpviewer.setStatusLine(msg);
			Dumpviewer.showMessage(msg+"\n", false);
		}
		DvUtils.writetoTrace("DvBaseCommandsGui:loadFile exit");
	}

	// The last format file ("f") or work directory ("w") chosen
	public static String setUpFileHistory(String which, boolean refreshing)
	{
		// Returns the stored value; with none stored, it returns "none" for "f" and the JVM's
		// current directory for any other key.
		return history.get(which, which.equals("f") ? "none" : System.getProperty("user.dir"));
	}

	public static void storeChoice(String which, String path)
	{
		history.put(which, path);
		Dumpviewer.refreshMenuBar();
	}

	public static void openDump(String menuSelection)
	{
		DvUtils.writetoTrace("DvBaseCommandsGui:openDump entry");
		JFileChooser chooser = new JFileChooser(DvUtils.getValue("WORKDIR"));
		// On cancel or error nothing is loaded and the current dump stays.
		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(Dumpviewer.selfRef))
		{
			selfRef.loadFile(chooser.getSelectedFile().getPath());
		}
		DvUtils.writetoTrace("DvBaseCommandsGui:openDump exit");
	}

	// Set FormatFile or Set WorkDir
	public static void chooseFile(String menuSelection)
	{
		DvUtils.writetoTrace("DvBaseCommandsGui:chooseFile entry: "+menuSelection);
		// Any label other than exactly "Set WorkDir" is treated as the format file and stored
		// under "f"; the label also becomes the dialog's approve-button text.
		boolean bWorkDir = menuSelection.equals("Set WorkDir");
		JFileChooser chooser = new JFileChooser(DvUtils.getValue("WORKDIR"));
		if (bWorkDir)
		{
			// The format-file case keeps the chooser's default files-only mode.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		if (JFileChooser.APPROVE_OPTION == chooser.showDialog(Dumpviewer.selfRef, menuSelection))
		{
			storeChoice(bWorkDir ? "w" : "f", chooser.getSelectedFile().getPath());
		}
		DvUtils.writetoTrace("DvBaseCommandsGui:chooseFile exit");
	}

	public static void displayAddressSpaces(String menuSelection)
	{
		DvUtils.writetoTrace("DvBaseCommandsGui:displayAddressSpaces entry");
		JInternalFrame iframe = Dumpviewer.getInternalFrame("Address Spaces", Dumpviewer.theIFM.getDefaultProperties(), 0);
		Dumpviewer.addIFrameToDesktop(iframe, 400, 450, 20, 20);
		Dumpviewer.theIFM.addContentToFrame(iframe, Dumpviewer.createASIDTree());
		DvUtils.writetoTrace("DvBaseCommandsGui:displayAddressSpaces exit");
	}
}
