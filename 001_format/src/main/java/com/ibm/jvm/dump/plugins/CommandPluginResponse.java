package com.ibm.jvm.dump.plugins;

import java.util.Vector;

/**
 * The lines a command answers with.
 */
public class CommandPluginResponse
{
	public Vector lines;

	public CommandPluginResponse(Vector lines)
	{
		this.lines = lines;
	}
}
