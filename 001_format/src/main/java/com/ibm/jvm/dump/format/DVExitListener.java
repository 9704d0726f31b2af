package com.ibm.jvm.dump.format;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ends Dumpviewer: from File > Quit, or when its window is closed.
 */
public class DVExitListener extends WindowAdapter
{
	public void windowClosing(WindowEvent e)
	{
		doTerminationCode();
	}

	public void doTerminationCode()
	{
		DvUtils.writetoTrace("Dumpviewer ending");
		System.exit(0);
	}
}
