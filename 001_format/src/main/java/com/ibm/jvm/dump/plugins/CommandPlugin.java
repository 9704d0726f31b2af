package com.ibm.jvm.dump.plugins;

import java.util.Vector;

/**
 * A command plugin: the commands it takes, typed in the console, and the menu items it adds.
 */
public interface CommandPlugin
{
	String pluginName();

	// A new Vector of DvMenu and DvMenuItem on every call
	Vector guiMenus();

	// Whether the plugin took the verb; its answer goes into response
	boolean doCommand(String verb, String modifier, CommandPluginResponse response);
}
