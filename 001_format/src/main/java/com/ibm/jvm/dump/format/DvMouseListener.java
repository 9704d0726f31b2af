package com.ibm.jvm.dump.format;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener of a frame's content: a double click asks what the selected address is.
 */
public class DvMouseListener extends MouseAdapter
{
	public void mouseClicked(MouseEvent e)
	{
		if (2 == e.getClickCount())
		{
			DvUtils.writetoTrace("DvMouseListener: double click");
			Dumpviewer.doDefaultDoubleClick(e);
		}
	}
}
