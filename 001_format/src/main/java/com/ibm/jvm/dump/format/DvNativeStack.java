package com.ibm.jvm.dump.format;

import java.util.Vector;

/**
 * A thread's native stack, innermost frame first.
 */
public class DvNativeStack
{
	Vector frames = new Vector();

	public int getNumFrames()
	{
		return frames.size();
	}

	public DvNativeFrame getFrame(int i)
	{
		return (DvNativeFrame)frames.get(i);
	}
}
