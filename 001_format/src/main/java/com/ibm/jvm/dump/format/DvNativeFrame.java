package com.ibm.jvm.dump.format;

/**
 * A frame of a thread's native stack: its address and the routine it is in.
 */
public class DvNativeFrame
{
	private long address;
	private String routine;

	DvNativeFrame(long address, String routine)
	{
		this.address = address;
		this.routine = routine;
	}

	public String toString()
	{
		return "0x"+Long.toHexString(address)+" "+routine;
	}
}
