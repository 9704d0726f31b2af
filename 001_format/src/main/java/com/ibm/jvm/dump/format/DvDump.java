package com.ibm.jvm.dump.format;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The dump being viewed.
 * Stand-in for reading a platform system dump and the JVM's structures in it: this reads a
 * plain-text description of a dump, one record a line, numbers in hex except arch and object
 * sizes, '#' starting a comment. A record belongs to the last as, process or thread above it:
 *   arch 9                      architecture id (DvConstants.ARCH_DESCRIPTIONS)
 *   as 0                        address space
 *   mem 1000 00200000efbeadde   memory: start address and bytes
 *   process 4d2
 *   thread 1 1000 main          id, execenv address ('-' for a non-Java thread), name
 *   reg eip 401000
 *   native 401000 libjvm.so:run+0x10
 *   java java/lang/Thread.run(Thread.java:100)
 *   pseudo                      a Java pseudo frame
 *   class 2000 java/lang/String
 *   object 3000 2000 24         address, class address, size
 */
public class DvDump
{
	private int architecture = -1;
	private Vector addressSpaces = new Vector();

	public DvDump(String fileName) throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		DvAddressSpace as = null;
		DvProcess process = null;
		DvThread thread = null;
		int n = 0;
		try
		{
			for (String line = in.readLine(); null != line; line = in.readLine())
			{
				n++;
				int hash = line.indexOf('#');
				String[] w = (-1 == hash ? line : line.substring(0, hash)).trim().split("\\s+", 4);
				if (w[0].equals("arch"))
					architecture = Integer.parseInt(w[1]);
				else if (w[0].equals("as"))
				{
					as = new DvAddressSpace(w[1]);
					addressSpaces.add(as);
					process = null;
					thread = null;
				}
				else if (w[0].equals("mem"))
					as.memory.put(Long.valueOf(hex(w[1])), bytes(w[2]));
				else if (w[0].equals("process"))
				{
					process = new DvProcess(w[1]);
					as.processes.add(process);
					thread = null;
				}
				else if (w[0].equals("thread"))
				{
					thread = new DvThread(w[1], w[2].equals("-") ? null : new DvAddress(hex(w[2])), w.length > 3 ? w[3] : "");
					process.threads.add(thread);
				}
				else if (w[0].equals("reg"))
					thread.registers.add(new DvRegister(w[1], hex(w[2])));
				else if (w[0].equals("native"))
					thread.nativeStack.frames.add(new DvNativeFrame(hex(w[1]), w[2]));
				else if (w[0].equals("java"))
					thread.javaStack.frames.add(new DvJavaFrame(w[1]));
				else if (w[0].equals("pseudo"))
					thread.javaStack.frames.add(new DvJavaFrame(null));
				else if (w[0].equals("class"))
					as.addClass(hex(w[1]), w[2]);
				else if (w[0].equals("object"))
					as.objects.add(new long[]{hex(w[1]), hex(w[2]), Long.parseLong(w[3])});
				else if (!w[0].equals(""))
					throw new IOException("line "+n+": unknown record "+w[0]);
			}
		}
		catch (RuntimeException e)
		{
			throw new IOException("line "+n+" is not a dump record ("+e+")");
		}
		finally
		{
			in.close();
		}
		if (-1 == architecture)
			throw new IOException("no arch record: not a dump");
	}

	private static long hex(String number)
	{
		return Long.parseUnsignedLong(number, 16);
	}

	private static byte[] bytes(String hexBytes)
	{
		byte[] b = new byte[hexBytes.length()/2];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte)Integer.parseInt(hexBytes.substring(2*i, 2*i+2), 16);
		}
		return b;
	}

	public int getArchitecture()
	{
		return architecture;
	}

	// null when the dump has no address spaces
	public DvAddressSpace[] getAddressSpaces()
	{
		return addressSpaces.isEmpty() ? null : (DvAddressSpace[])addressSpaces.toArray(new DvAddressSpace[0]);
	}
}
