package com.ibm.jvm.dump.format;

import java.util.Vector;

/**
 * A thread's Java stack, innermost frame first.
 */
public class DvJavaStack
{
	Vector frames = new Vector();

	public int getNumFrames()
	{
		return frames.size();
	}

	public DvJavaFrame getFrame(int i)
	{
		return (DvJavaFrame)frames.get(i);
	}
}
