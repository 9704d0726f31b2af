/*
 * Runs the command console: the command plugins are kept in one static list shared by every
 * DvConsole. runCommand splits a typed line into a verb and a modifier and offers it to each
 * plugin in list order until one takes it. The answer lines are both returned and sent to the
 * observer that the constructor registered. displayConsole builds the console window, whose text
 * field feeds each line to Dumpviewer.dvConsole and prints the answer below it.
 */
package com.ibm.jvm.dump.format;

import com.ibm.jvm.dump.plugins.CommandPlugin;
import com.ibm.jvm.dump.plugins.CommandPluginResponse;
import com.ibm.jvm.dump.plugins.DvBaseCommands;
import com.ibm.jvm.dump.plugins.DvObjectsCommands;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The command console: holds the dump and the command plugins, runs typed commands through
 * the plugins and sends each response to its observers.
 */
public class DvConsole extends Observable implements CommandPlugin
{
	public static DvDump theDump = null;
	public static boolean bSystemErrTrace = false;
	public static boolean bHeapTraversalInprogress = false;
	/**
	 * Static, so plugins added through Dvifm.addPluginMenuItem are also tried by runCommand.
	 */
	private static Vector commandPlugins = new Vector();

	public DvConsole(boolean bGui, Observer observer, Vector initOutput)
	{
		commandPlugins.add(new DvBaseCommands());
		commandPlugins.add(new DvObjectsCommands());
		for (int i = 0; i < commandPlugins.size(); i++)
		{
			initOutput.add("Command plugin loaded: "+((CommandPlugin)commandPlugins.get(i)).pluginName());
		}
		addObserver(observer);
	}

	public static Vector getCommandPluginVector()
	{
		return commandPlugins;
	}

	public String pluginName()
	{
		return "DvConsole";
	}

	public Vector guiMenus()
	{
		Vector menus = new Vector();
		menus.add(new DvMenuItem("Windows", "Console", 'C', null, false, "displayConsole",
		                         "com.ibm.jvm.dump.format.DvConsole", null, null, null, null, false,
		                         "Type commands: whatis <address>, objects"));
		return menus;
	}

	public boolean doCommand(String verb, String modifier, CommandPluginResponse response)
	{
		// This class takes no verbs itself, so runCommand moves on to the next plugin.
		return false;
	}

	// First word the verb, the rest the modifier; the response also goes to the observers
	public Vector runCommand(String line)
	{
		DvUtils.writetoTrace("DvConsole:runCommand entry: "+line);
		Vector response = new Vector();
		// The limit of 2 keeps every word after the verb in the modifier; "whatis 1000" gives verb
		// "whatis" and modifier "1000", while "objects" gives the modifier "".
		String[] words = line.trim().split("\\s+", 2);
		// A blank line yields an empty verb, so nothing runs, no observer is told, and the
		// returned Vector is empty.
		if (!words[0].equals(""))
		{
			boolean bTaken = false;
			for (int i = 0; !bTaken && i < commandPlugins.size(); i++)
			{
				// Each plugin writes into the same response Vector through its
				// CommandPluginResponse, so the lines end up in response.
				bTaken = ((CommandPlugin)commandPlugins.get(i)).doCommand(words[0], words.length > 1 ? words[1] : "",
				                                                          new CommandPluginResponse(response));
			}
			if (!bTaken)
			{
				response.add("Unknown command: "+words[0]);
			}
			// Observable sends notifications only after setChanged, so both calls are needed for
			// the observer to see the response.
			setChanged();
			notifyObservers(response);
		}
		DvUtils.writetoTrace("DvConsole:runCommand exit");
		return response;
	}

	public static void displayConsole(String menuSelection)
	{
		DvUtils.writetoTrace("DvConsole:displayConsole entry");
		JInternalFrame iframe = Dumpviewer.getInternalFrame("Console", Dumpviewer.theIFM.getDefaultProperties(), 0);
		Dumpviewer.addIFrameToDesktop(iframe, 300, 450, 60, 60);
		final JTextArea output = new JTextArea(12, 40);
		output.setEditable(false);
		final JTextField command = new JTextField();
		command.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The typed line is echoed after "> " above its answer, then the field is cleared
				// for the next command.
				output.append("> "+command.getText()+"\n"+DvUtils.convertResponse(Dumpviewer.dvConsole.runCommand(command.getText()), false));
				command.setText("");
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(output), BorderLayout.CENTER);
		panel.add(command, BorderLayout.SOUTH);
		Dumpviewer.theIFM.addContentToFrame(iframe, panel);
		DvUtils.writetoTrace("DvConsole:displayConsole exit");
	}
}
