package com.ibm.jvm.dump.format;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Utility functions shared by Dumpviewer's classes: properties, trace, saved values,
 * and reading the dump's structures.
 */
public class DvUtils
{
	private static Properties dvProperties = null;
	private static Hashtable values = new Hashtable();
	private static boolean bVerbose = false;
	private static boolean bConsoleTrace = false;
	static Dvifm theIFM = null;

	// A system property of the same name overrides the bundled Dumpviewer.properties
	public static String getDvProperty(String key)
	{
		if (null == dvProperties)
		{
			dvProperties = new Properties();
			try
			{
				InputStream in = DvUtils.class.getResourceAsStream("Dumpviewer.properties");
				dvProperties.load(in);
				in.close();
			}
			catch (IOException e)
			{
				writetoTrace("Dumpviewer.properties not read: "+e);
			}
		}
		return System.getProperty(key, dvProperties.getProperty(key));
	}

	public static void writetoTrace(String msg)
	{
		if (bVerbose)
			System.err.println(msg);
		if (bConsoleTrace)
			System.out.println(msg);
	}

	public static void setVerbose(boolean verbose)
	{
		bVerbose = verbose;
	}

	public static void enableConsoleTrace(boolean consoleTrace)
	{
		bConsoleTrace = consoleTrace;
	}

	public static void setTheIFM(Dvifm ifm)
	{
		theIFM = ifm;
	}

	public static void setValue(String key, String value)
	{
		values.put(key, value);
	}

	public static String getValue(String key)
	{
		return (String)values.get(key);
	}

	// Every caller passes false for bHtml
	public static String convertResponse(Vector response, boolean bHtml)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < response.size(); i++)
		{
			sb.append(response.get(i)).append("\n");
		}
		return sb.toString();
	}

	// "A": the current address space
	public static Object getAPT(DvDump dump, String type)
	{
		DvAddressSpace[] spaces = dump.getAddressSpaces();
		return (null == spaces || !"A".equals(type)) ? null : spaces[Dumpviewer.currentAS];
	}

	public static String getThreadName(DvThread thread, DvAddressSpace addressSpace)
	{
		return thread.name;
	}

	// The jvm pointer is the word stored at the start of the execenv
	public static long jvmFromExecenv(DvAddressSpace addressSpace, DvAddress eeAddress)
	{
		Long jvm = addressSpace.readNumber(eeAddress.getAddressAsLong(), Dumpviewer.is64BitDump ? 8 : 4);
		return (null == jvm) ? 0 : jvm.longValue();
	}
}
