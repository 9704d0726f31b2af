package com.ibm.jvm.dump.format;

/**
 * An address in the dump.
 */
public class DvAddress
{
	private long address;

	public DvAddress(long address)
	{
		this.address = address;
	}

	public long getAddressAsLong()
	{
		return address;
	}
}
