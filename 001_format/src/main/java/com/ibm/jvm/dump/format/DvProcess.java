/*
 * Holds a process's id and the threads that DvDump's reader adds to it, in file order.
 */
package com.ibm.jvm.dump.format;

import java.util.Vector;

/**
 * A process of an address space.
 */
public class DvProcess
{
	private String id;
	Vector threads = new Vector();

	DvProcess(String id)
	{
		this.id = id;
	}

	public String id()
	{
		return id;
	}

	public DvThread[] getThreads()
	{
		return (DvThread[])threads.toArray(new DvThread[0]);
	}
}
