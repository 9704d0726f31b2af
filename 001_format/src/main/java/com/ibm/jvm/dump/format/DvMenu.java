package com.ibm.jvm.dump.format;

import javax.swing.JMenu;

/**
 * A menu of the menu bar; menu items find it by its name.
 */
public class DvMenu extends JMenu
{
	public String name;

	public DvMenu(String name, char mnemonic, boolean enabled)
	{
		super(name);
		this.name = name;
		setMnemonic(mnemonic);
		setEnabled(enabled);
	}
}
