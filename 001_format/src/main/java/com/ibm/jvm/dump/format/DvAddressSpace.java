package com.ibm.jvm.dump.format;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * An address space of the dump: its memory, processes, classes and objects.
 */
public class DvAddressSpace
{
	private String id;
	TreeMap memory = new TreeMap();                  // start address (Long) -> bytes
	Vector processes = new Vector();
	private Vector classAddresses = new Vector();    // Long, in dump order
	private Hashtable classNames = new Hashtable();  // address (Long) -> name
	Vector objects = new Vector();                   // long[]{address, class address, size}

	DvAddressSpace(String id)
	{
		this.id = id;
	}

	public String id()
	{
		return id;
	}

	// Each range as {start, end}, end excluded
	public long[][] getMemRanges()
	{
		long[][] ranges = new long[memory.size()][];
		int i = 0;
		for (Iterator it = memory.entrySet().iterator(); it.hasNext(); i++)
		{
			Map.Entry range = (Map.Entry)it.next();
			long start = ((Long)range.getKey()).longValue();
			ranges[i] = new long[]{start, start+((byte[])range.getValue()).length};
		}
		return ranges;
	}

	// The number of size bytes at address, in the dump's byte order; null when not in memory
	public Long readNumber(long address, int size)
	{
		Map.Entry range = memory.floorEntry(Long.valueOf(address));
		if (null == range)
			return null;
		byte[] bytes = (byte[])range.getValue();
		long offset = address-((Long)range.getKey()).longValue();
		if (offset+size > bytes.length)
			return null;
		long value = 0;
		for (int i = 0; i < size; i++)
		{
			value = (value << 8) | (bytes[(int)offset+(Dumpviewer.isBigEndDump ? i : size-1-i)] & 0xff);
		}
		return Long.valueOf(value);
	}

	public DvProcess[] getProcesses()
	{
		return (DvProcess[])processes.toArray(new DvProcess[0]);
	}

	void addClass(long address, String name)
	{
		classAddresses.add(Long.valueOf(address));
		classNames.put(Long.valueOf(address), name);
	}

	public Vector getClassAddresses()
	{
		return classAddresses;
	}

	// null when no class stands at address
	public String getClassName(long address)
	{
		return (String)classNames.get(Long.valueOf(address));
	}

	public Vector getObjects()
	{
		return objects;
	}
}
