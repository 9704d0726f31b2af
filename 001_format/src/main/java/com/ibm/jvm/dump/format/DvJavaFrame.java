package com.ibm.jvm.dump.format;

/**
 * A frame of a thread's Java stack; a pseudo frame has no method.
 */
public class DvJavaFrame
{
	private String method;

	// method null: a pseudo frame
	DvJavaFrame(String method)
	{
		this.method = method;
	}

	public boolean isPseudo()
	{
		return null == method;
	}

	public String toString()
	{
		return method;
	}
}
