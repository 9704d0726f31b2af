package com.ibm.jvm.dump.format;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Describes one menu item: the menu it belongs to, its text, and the static method
 * (className.methodName(String itemText)) that the generic listener drives when it is chosen.
 */
public class DvMenuItem
{
	public String menu;
	public String itemName;
	public JMenuItem theItem;
	public String methodName;
	public String className;
	public boolean bOnlyAfterHeapTraversal;
	public String tooltip;

	public DvMenuItem(String menu, String itemName, int mnemonic, Object listener, boolean isCheckBox,
	                  String methodName, String className)
	{
		this(menu, itemName, mnemonic, listener, isCheckBox, methodName, className,
		     null, null, null, null, false, null);
	}

	// unused1 to unused4: every caller passes null
	public DvMenuItem(String menu, String itemName, int mnemonic, Object listener, boolean isCheckBox,
	                  String methodName, String className, Object unused1, Object unused2,
	                  Object unused3, Object unused4, boolean bOnlyAfterHeapTraversal, String tooltip)
	{
		this.menu = menu;
		this.itemName = itemName;
		this.methodName = methodName;
		this.className = className;
		this.bOnlyAfterHeapTraversal = bOnlyAfterHeapTraversal;
		this.tooltip = tooltip;
		if (isCheckBox)
		{
			theItem = new JCheckBoxMenuItem(itemName);
			theItem.addItemListener((ItemListener)listener);
		}
		else
		{
			theItem = new JMenuItem(itemName);
			theItem.addActionListener((ActionListener)(null != listener ? listener : Dumpviewer.createGenericListener()));
		}
		if (-1 != mnemonic)
		{
			theItem.setMnemonic(mnemonic);
		}
	}
}
