package com.ibm.jvm.dump.format;

/**
 * A register of a thread, as saved in the dump.
 */
public class DvRegister
{
	private String name;
	private long value;

	DvRegister(String name, long value)
	{
		this.name = name;
		this.value = value;
	}

	public String[] getStringArray()
	{
		return new String[]{name+": 0x"+Long.toHexString(value)};
	}
}
