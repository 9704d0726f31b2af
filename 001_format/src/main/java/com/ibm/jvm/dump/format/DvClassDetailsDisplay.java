/*
 * Builds a read-only text list for one class and shows it in the given internal frame. It takes
 * the first 0x number in the text and looks it up as a class address in every address space of the
 * loaded dump. For each space that has a class there, it lists every object whose class address
 * matches, then a count and a byte total.
 */
package com.ibm.jvm.dump.format;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;

/**
 * Shows the class whose 0x address the text holds: its name and address, and its instances.
 */
public class DvClassDetailsDisplay
{
	public DvClassDetailsDisplay(JInternalFrame iframe, DvConsole console, String text, Object unused)
	{
		DvUtils.writetoTrace("DvClassDetailsDisplay entry: "+text);
		Vector lines = new Vector();
		Matcher hex = Pattern.compile("0[xX]([0-9a-fA-F]+)").matcher(text);
		// -1 marks that the text holds no 0x number, and it stops the loop below from running.
		long address = hex.find() ? Long.parseUnsignedLong(hex.group(1), 16) : -1;
		DvAddressSpace[] spaces = DvConsole.theDump.getAddressSpaces();
		for (int i = 0; -1 != address && null != spaces && i < spaces.length; i++)
		{
			String name = spaces[i].getClassName(address);
			if (null != name)
			{
				lines.add("Class "+name+" at 0x"+Long.toHexString(address)+" in Address Space "+spaces[i].id());
				long count = 0, bytes = 0;
				Vector objects = spaces[i].getObjects();
				for (int j = 0; j < objects.size(); j++)
				{
					long[] object = (long[])objects.get(j);
					// The second slot of an object is its class address; for example, objects
					// {3000, 2000, 24} and {3100, 2000, 16} give "2 instances, 40 bytes" for class
					// 2000.
					if (object[1] == address)
					{
						lines.add("  0x"+Long.toHexString(object[0])+" "+object[2]+" bytes");
						count++;
						bytes += object[2];
					}
				}
				lines.add(count+" instances, "+bytes+" bytes");
			}
		}
		if (-1 == address)
			lines.add(text+" holds no class address");
		else if (lines.isEmpty())
			lines.add("0x"+Long.toHexString(address)+" is not a class");
		JTextArea details = new JTextArea(DvUtils.convertResponse(lines, false));
		details.setEditable(false);
		DvUtils.theIFM.addContentToFrame(iframe, details);
		DvUtils.writetoTrace("DvClassDetailsDisplay exit");
	}
}
