/*
 * Implements the objects command, which counts each address space's objects by class and caches
 * the text lines in Dumpviewer.objectStats. The Class Summary menu item, handled in
 * DvObjectsCommandsGui, turns those lines into a tree. traverseHeaps writes its status line to
 * cpr, which doCommand sets and the GUI reads back through the static field that. A traversal runs
 * once per loaded dump, because Dumpviewer.heapsTraversed marks it done and loadFile clears it.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvMenuItem;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.format.Dumpviewer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The heap commands: traversing the heaps to count objects by class (verb objects),
 * and the Class Summary.
 */
public class DvObjectsCommands implements CommandPlugin
{
	/**
	 * Set by the constructor to the latest instance; the GUI class calls traverseHeaps through it.
	 */
	public static DvObjectsCommands that;
	public CommandPluginResponse cpr;

	public DvObjectsCommands()
	{
		that = this;
	}

	public String pluginName()
	{
		return "DvObjectsCommands";
	}

	public Vector guiMenus()
	{
		Vector menus = new Vector();
		// The handler method and its class are named by string, so renaming either means updating
		// these arguments.
		menus.add(new DvMenuItem("System", "Class Summary", 'C', null, false, "displayClassSummary",
		                         "com.ibm.jvm.dump.plugins.DvObjectsCommandsGui", null, null, null, null, true,
		                         "Classes and their objects (needs a heap traversal)"));
		return menus;
	}

	public static boolean heapsAlreadyTraversed()
	{
		return Dumpviewer.heapsTraversed;
	}

	public boolean doCommand(String verb, String modifier, CommandPluginResponse response)
	{
		if (!verb.equals("objects"))
			return false;
		cpr = response;
		// Only the first objects command after a load traverses; later ones reuse the cached
		// lines.
		if (!heapsAlreadyTraversed())
		{
			traverseHeaps(Dumpviewer.objectStats);
		}
		// On the first run the traversal's status line is already in response.lines, so it comes
		// before the statistics.
		response.lines.addAll(Dumpviewer.objectStats);
		return true;
	}

	// Counts each address space's objects by class into stats, and says what it did in cpr
	public void traverseHeaps(Vector stats)
	{
		DvUtils.writetoTrace("DvObjectsCommands:traverseHeaps entry");
		// Cleared first so that a rerun replaces the lines instead of adding to them; with no dump
		// loaded, heapsTraversed stays false and the next call tries again.
		stats.clear();
		if (null == DvConsole.theDump)
		{
			cpr.lines.add("No dump loaded");
			return;
		}
		DvAddressSpace[] spaces = DvConsole.theDump.getAddressSpaces();
		int nSpaces = (null == spaces) ? 0 : spaces.length;
		int nObjects = 0;
		for (int i = 0; i < nSpaces; i++)
		{
			// Each object is a long[] whose element 1 is its class address and element 2 its size,
			// so two objects of class 0x1000 sized 16 and 24 give {2, 40}.
			Hashtable counts = new Hashtable();    // class address -> long[]{objects, bytes}
			Vector objects = spaces[i].getObjects();
			for (int j = 0; j < objects.size(); j++)
			{
				long[] object = (long[])objects.get(j);
				long[] count = (long[])counts.get(Long.valueOf(object[1]));
				if (null == count)
				{
					count = new long[2];
					counts.put(Long.valueOf(object[1]), count);
				}
				count[0]++;
				count[1] += object[2];
			}
			nObjects += objects.size();
			stats.add("Address Space "+spaces[i].id());
			Vector classes = spaces[i].getClassAddresses();
			// Lines follow the order of getClassAddresses: a class with no objects shows 0
			// objects, 0 bytes, and objects whose class is missing from the list count in nObjects
			// but get no line.
			for (int j = 0; j < classes.size(); j++)
			{
				long classAddress = ((Long)classes.get(j)).longValue();
				long[] count = counts.containsKey(classes.get(j)) ? (long[])counts.get(classes.get(j)) : new long[2];
				stats.add("0x"+Long.toHexString(classAddress)+" "+spaces[i].getClassName(classAddress)+": "
				          +count[0]+" objects, "+count[1]+" bytes");
			}
		}
		// For example, "Heaps traversed: 5 objects in 2 address spaces".
		cpr.lines.add("Heaps traversed: "+nObjects+" objects in "+nSpaces+" address spaces");
		Dumpviewer.heapsTraversed = true;
		DvUtils.writetoTrace("DvObjectsCommands:traverseHeaps exit");
	}
}
