/*
 * Runs the heap traversal for a text area and builds the Class Summary tree from the cached
 * statistics lines. displayObjectSummary marks a traversal as in progress in DvConsole, calls
 * traverseHeaps through DvObjectsCommands.that and shows the lines left in its cpr.
 * displayClassSummary only reads Dumpviewer.objectStats, so before the current dump has been
 * traversed its tree holds only the root.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.format.Dumpviewer;

import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The menu handlers of DvObjectsCommands: the heap traversal and the Class Summary.
 */
public class DvObjectsCommandsGui
{
	public static void displayObjectSummary(Vector stats, JTextArea text)
	{
		DvUtils.writetoTrace("DvObjectsCommandsGui:displayObjectSummary entry");
		DvConsole.bHeapTraversalInprogress = true;
		text.setText("Traversing the heaps of "+Dumpviewer.theFileName+"\n");
		DvObjectsCommands.that.traverseHeaps(stats);
		// This shows the whole cpr line list, which includes any earlier lines of that response
		// along with this traversal's status.
		text.append(DvUtils.convertResponse(DvObjectsCommands.that.cpr.lines, false));
		DvConsole.bHeapTraversalInprogress = false;
		DvUtils.writetoTrace("DvObjectsCommandsGui:displayObjectSummary exit");
	}

	// A node an address space, below it a node a class: "0x<address> <name>: N objects, M bytes"
	public static void displayClassSummary(String menuSelection)
	{
		DvUtils.writetoTrace("DvObjectsCommandsGui:displayClassSummary entry");
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Classes");
		DefaultMutableTreeNode space = root;
		for (int i = 0; i < Dumpviewer.objectStats.size(); i++)
		{
			String line = (String)Dumpviewer.objectStats.get(i);
			// Each address-space line becomes a new child of the root, and the class lines after
			// it attach to that child.
			if (line.startsWith("Address Space"))
			{
				space = new DefaultMutableTreeNode(line);
				root.add(space);
			}
			else
			{
				space.add(new DefaultMutableTreeNode(line));
			}
		}
		JInternalFrame iframe = Dumpviewer.getInternalFrame("Class Summary", Dumpviewer.theIFM.getDefaultProperties(), 0);
		Dumpviewer.addIFrameToDesktop(iframe, 400, 450, 40, 40);
		Dumpviewer.theIFM.addContentToFrame(iframe, new JTree(root));
		DvUtils.writetoTrace("DvObjectsCommandsGui:displayClassSummary exit");
	}
}
