package com.ibm.jvm.dump.format;

import java.util.Vector;

/**
 * A thread of a process; a Java thread has an execenv (ee) address.
 */
public class DvThread
{
	private String id;
	private DvAddress ee;
	String name;
	Vector registers = new Vector();
	DvNativeStack nativeStack = new DvNativeStack();
	DvJavaStack javaStack = new DvJavaStack();

	// ee null: not a Java thread
	DvThread(String id, DvAddress ee, String name)
	{
		this.id = id;
		this.ee = ee;
		this.name = name;
	}

	public String id()
	{
		return id;
	}

	public boolean isJava()
	{
		return null != ee;
	}

	public DvAddress eeAddress()
	{
		return ee;
	}

	// null when the dump holds no registers for the thread
	public DvRegister[] getRegisters()
	{
		return registers.isEmpty() ? null : (DvRegister[])registers.toArray(new DvRegister[0]);
	}

	public DvNativeStack getNativeStack()
	{
		return nativeStack;
	}

	public DvJavaStack getJavaStack()
	{
		return javaStack;
	}
}
