/*
 * Shows the fields of a chosen structure as read from dump memory at one address. The constructor
 * reads the format file, keeping each line of exactly four words and collecting the structure
 * names in first-seen order without duplicates. It then picks the first address space whose memory
 * holds the byte at the address. actionPerformed runs on each combo box choice and reads every
 * field of that structure from the chosen space.
 */
package com.ibm.jvm.dump.format;

import com.ibm.jvm.dump.plugins.DvBaseCommandsGui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Formats the memory at an address as one of the structures of the format file
 * (File > Set FormatFile), a line a field: structure field offset size (decimal).
 */
public class DvFormatAs implements ActionListener
{
	private DefaultComboBoxModel structureNames = new DefaultComboBoxModel();
	JComboBox structures = new JComboBox(structureNames);
	JTextArea fields = new JTextArea(10, 30);
	private Vector formatLines = new Vector();    // String[]{structure, field, offset, size}
	private long address;
	private DvAddressSpace space = null;

	public DvFormatAs(JInternalFrame iframe, DvConsole console, String address)
	{
		DvUtils.writetoTrace("DvFormatAs entry: "+address);
		// The address is plain hex with no 0x prefix, because parseUnsignedLong rejects "0x".
		this.address = Long.parseUnsignedLong(address, 16);
		fields.setEditable(false);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(structures, BorderLayout.NORTH);
		panel.add(fields, BorderLayout.CENTER);
		Dumpviewer.theIFM.addContentToFrame(iframe, panel);
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(DvBaseCommandsGui.setUpFileHistory("f", false)));
			for (String line = in.readLine(); null != line; line = in.readLine())
			{
				String[] w = line.trim().split("\\s+");
				if (4 == w.length)
				{
					formatLines.add(w);
					// Keeps one combo entry per structure, however many fields it has.
					if (-1 == structureNames.getIndexOf(w[0]))
						structureNames.addElement(w[0]);
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			fields.setText("No format file: choose one with File > Set FormatFile\n("+e.getMessage()+")");
			return;
		}
		DvAddressSpace[] spaces = DvConsole.theDump.getAddressSpaces();
		for (int i = 0; null == space && null != spaces && i < spaces.length; i++)
		{
			// Reading a single byte only tests whether the space has memory at the address.
			if (null != spaces[i].readNumber(this.address, 1))
				space = spaces[i];
		}
		if (null == space)
		{
			fields.setText("0x"+address+" is outside the dump");
			return;
		}
		// The listener is added only after a space is found, so actionPerformed always has one. It
		// is added before the selection so that setSelectedIndex fires it and shows the first
		// structure at once.
		structures.addActionListener(this);
		if (0 < structures.getItemCount())
			structures.setSelectedIndex(0);
		DvUtils.writetoTrace("DvFormatAs exit");
	}

	// Shows each field of the chosen structure, read from the dump
	public void actionPerformed(ActionEvent e)
	{
		String structure = (String)structures.getSelectedItem();
		String text = structure+" at 0x"+Long.toHexString(address)+"\n";
		for (int i = 0; i < formatLines.size(); i++)
		{
			String[] w = (String[])formatLines.get(i);
			if (w[0].equals(structure))
			{
				// Offset and size are decimal; a field at offset 8 of size 4 at 0x1000 reads the
				// bytes 0x1008 to 0x100b in the dump's byte order. The result is null when those
				// bytes are not all in one memory range.
				Long value = space.readNumber(address+Integer.parseInt(w[2]), Integer.parseInt(w[3]));
				text = text+"  "+w[1]+" (+"+w[2]+") = "+(null == value ? "outside the dump" : "0x"+Long.toHexString(value.longValue()))+"\n";
			}
		}
		fields.setText(text);
	}
}
