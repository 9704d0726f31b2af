package com.ibm.jvm.dump.format;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event thread.
 */
public abstract class SwingWorker
{
	public abstract Object construct();

	public abstract void finished();

	public void start()
	{
		new Thread()
		{
			public void run()
			{
				construct();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						finished();
					}
				});
			}
		}.start();
	}
}
