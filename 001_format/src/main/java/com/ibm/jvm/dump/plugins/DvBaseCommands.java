/*
 * Supplies the File and System menu items and the console verb whatis. The menu items name static
 * methods of DvBaseCommandsGui, which the generic listener calls. doCommand stores the modifier in
 * verbModifier, and whatIs reads it from there. whatIs checks the hex address against every
 * address space: its memory ranges, the execenv addresses of its Java threads, its objects and its
 * classes. Each match adds a line, so one address can give several lines.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvMenuItem;
import com.ibm.jvm.dump.format.DvProcess;
import com.ibm.jvm.dump.format.DvThread;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.format.Dumpviewer;

import java.util.Vector;

/**
 * The base commands: opening a dump, the format file and work directory, the address spaces,
 * and what an address is (verb whatis).
 */
public class DvBaseCommands implements CommandPlugin
{
	public String verbModifier = "";
	private static final String gui = "com.ibm.jvm.dump.plugins.DvBaseCommandsGui";

	public DvBaseCommands()
	{
		// Each new instance replaces the one saved in Dumpviewer.savedDvbc.
		Dumpviewer.savedDvbc = this;
	}

	public String pluginName()
	{
		return "DvBaseCommands";
	}

	public Vector guiMenus()
	{
		Vector menus = new Vector();
		menus.add(new DvMenuItem("File", "Open Dump", 'O', null, false, "openDump", gui,
		                         null, null, null, null, false, "Choose the dump to view"));
		// Set FormatFile and Set WorkDir call the same chooseFile method; only the item text
		// passed to it tells them apart.
		menus.add(new DvMenuItem("File", "Set FormatFile", -1, null, false, "chooseFile", gui,
		                         null, null, null, null, false, "Choose the file of structures for Format"));
		menus.add(new DvMenuItem("File", "Set WorkDir", -1, null, false, "chooseFile", gui,
		                         null, null, null, null, false, "Choose where Open Dump starts"));
		menus.add(new DvMenuItem("System", "Address Spaces", 'A', null, false, "displayAddressSpaces", gui,
		                         null, null, null, null, false, "Address spaces, processes and threads"));
		return menus;
	}

	public boolean doCommand(String verb, String modifier, CommandPluginResponse response)
	{
		if (!verb.equals("whatis"))
			return false;
		// whatIs takes no address argument, so the modifier must be stored before it runs.
		verbModifier = modifier;
		whatIs(response.lines);
		return true;
	}

	// Says what the hex address in verbModifier is
	public void whatIs(Vector found)
	{
		DvUtils.writetoTrace("DvBaseCommands:whatIs entry: "+verbModifier);
		long address;
		try
		{
			// The address must be plain hex: "1000" parses, but "0x1000" does not and gives the
			// error line.
			address = Long.parseUnsignedLong(verbModifier.trim(), 16);
		}
		catch (NumberFormatException nfe)
		{
			found.add("'"+verbModifier+"' is not a hex address");
			return;
		}
		if (null == DvConsole.theDump)
		{
			found.add("No dump loaded");
			return;
		}
		// The line count before the search shows afterwards whether any match was added.
		int before = found.size();
		String hexAddress = "0x"+Long.toHexString(address);
		DvAddressSpace[] spaces = DvConsole.theDump.getAddressSpaces();
		for (int i = 0; null != spaces && i < spaces.length; i++)
		{
			String where = hexAddress+" in Address Space "+spaces[i].id()+": ";
			long[][] ranges = spaces[i].getMemRanges();
			for (int j = 0; j < ranges.length; j++)
			{
				// A range's end is excluded: 8 bytes at 0x1000 cover 0x1000 to 0x1007, so 0x1008
				// is not a match.
				if (ranges[j][0] <= address && address < ranges[j][1])
					found.add(where+"memory range 0x"+Long.toHexString(ranges[j][0])+"-0x"+Long.toHexString(ranges[j][1]));
			}
			DvProcess[] processes = spaces[i].getProcesses();
			for (int j = 0; j < processes.length; j++)
			{
				DvThread[] threads = processes[j].getThreads();
				for (int k = 0; k < threads.length; k++)
				{
					// isJava is checked first because a non-Java thread's eeAddress is null.
					if (threads[k].isJava() && threads[k].eeAddress().getAddressAsLong() == address)
						found.add(where+"execenv of Thread "+threads[k].id()+" ("+DvUtils.getThreadName(threads[k], spaces[i])
						          +") of Process "+processes[j].id());
				}
			}
			Vector objects = spaces[i].getObjects();
			for (int j = 0; j < objects.size(); j++)
			{
				long[] object = (long[])objects.get(j);
				// The object size is decimal, so an object at 0x3000 of 24 bytes covers 0x3000 to
				// 0x3017, and any address inside it matches, not just its start.
				if (object[0] <= address && address < object[0]+object[2])
					found.add(where+"object 0x"+Long.toHexString(object[0])+" of class "+spaces[i].getClassName(object[1])
					          +", "+object[2]+" bytes");
			}
			String className = spaces[i].getClassName(address);
			if (null != className)
				found.add(where+"class "+className);
		}
		// Only when no check matched in any space is the address reported as outside the dump.
		if (before == found.size())
			found.add(hexAddress+" is not in the dump");
		DvUtils.writetoTrace("DvBaseCommands:whatIs exit");
	}
}
