/*
 * Tracks each internal frame it creates as a DvifmFrame in one static list. That list drives the
 * Window Manager tree, lookups by frame or title, and the actions on all frames. A frame must come
 * from createNewFrame before addContentToFrame or findTree is used on it, because both look up its
 * record. Closing a frame removes its record and refreshes the tree.
 */
package com.ibm.jvm.dump.format;

import com.ibm.jvm.dump.plugins.CommandPlugin;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The internal frame manager: makes the desktop's internal frames, keeps the list that the
 * Window Manager shows, and acts on all frames at once.
 * Frame properties are bits: 1 resizable, 2 closable, 4 maximizable, 8 iconifiable.
 */
public class Dvifm
{
	static Vector frames = new Vector();

	public int getDefaultProperties()
	{
		// 15 is 1+2+4+8, so a default frame is resizable, closable, maximizable and iconifiable.
		return 15;
	}

	public JInternalFrame createNewFrame(String title, int properties, int style)
	{
		DvUtils.writetoTrace("Dvifm:createNewFrame entry: "+title);
		JInternalFrame iframe = new JInternalFrame(title, 0 != (properties & 1), 0 != (properties & 2),
		                                           0 != (properties & 4), 0 != (properties & 8));
		// Registering the record here lets later addContentToFrame calls find this frame.
		frames.add(new DvifmFrame(iframe, title, new DvMouseListener()));
		iframe.addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosed(InternalFrameEvent e)
			{
				// Keeps the list, and so the Window Manager tree, free of frames that have been
				// closed.
				frames.remove(findDvifmFrame(e.getInternalFrame()));
				refreshWMTree();
			}
		});
		refreshWMTree();
		DvUtils.writetoTrace("Dvifm:createNewFrame exit");
		return iframe;
	}

	/**
	 * The associate is not used; this builds the same frame as the three-argument form.
	 */
	public JInternalFrame createNewFrame(String title, int properties, int style, String associate)
	{
		return createNewFrame(title, properties, style);
	}

	void refreshWMTree()
	{
		// Nothing is drawn until the Window Manager frame exists.
		if (null != Dumpviewer.wm_frame)
		{
			addContentToFrame(Dumpviewer.wm_frame, Dumpviewer.fillWMTree(Dumpviewer.wm_frame));
		}
	}

	public void addContentToFrame(JInternalFrame iframe, Component content)
	{
		findDvifmFrame(iframe).content = content;
		// Clearing the pane first makes the new content replace the old instead of being added
		// beside it.
		iframe.getContentPane().removeAll();
		iframe.getContentPane().add(new JScrollPane(content));
		Dumpviewer.addMouseListener(iframe, content);
		// Only tree content also gets a FormatMouseListener that knows its owning frame.
		if (content instanceof JTree)
		{
			Dumpviewer.FormatMouseListener fml = new Dumpviewer.FormatMouseListener();
			fml.setOwner(iframe);
			content.addMouseListener(fml);
		}
		iframe.validate();
		iframe.repaint();
	}

	public Enumeration getIFrameElements()
	{
		return frames.elements();
	}

	public JTree findTree(JInternalFrame iframe)
	{
		Component content = findDvifmFrame(iframe).content;
		return (content instanceof JTree) ? (JTree)content : null;
	}

	public void setIFrameSelected(JInternalFrame iframe)
	{
		try
		{
			// An iconified frame is restored before it is selected; a veto is ignored, and the
			// frame is still brought to the front.
			iframe.setIcon(false);
			iframe.setSelected(true);
		}
		catch (PropertyVetoException pve) {}
		iframe.toFront();
	}

	public static DvifmFrame findDvifmFrame(JInternalFrame iframe)
	{
		for (int i = 0; i < frames.size(); i++)
		{
			// Frames are matched by identity, not by title, so frames with the same title stay
			// apart.
			if (((DvifmFrame)frames.get(i)).iframe == iframe)
				return (DvifmFrame)frames.get(i);
		}
		return null;
	}

	public static DvifmFrame findDvifmFrame(String title)
	{
		for (int i = 0; i < frames.size(); i++)
		{
			// Returns the first frame with this title, or null when none has it.
			if (((DvifmFrame)frames.get(i)).iframeTitle.equals(title))
				return (DvifmFrame)frames.get(i);
		}
		return null;
	}

	public static JInternalFrame getCurrentJif()
	{
		return Dumpviewer.desktop.getSelectedFrame();
	}

	public static void iconifyAll(boolean iconify)
	{
		for (int i = 0; i < frames.size(); i++)
		{
			JInternalFrame iframe = ((DvifmFrame)frames.get(i)).iframe;
			try
			{
				if (iframe.isIconifiable())
					iframe.setIcon(iconify);
			}
			catch (PropertyVetoException pve) {}
		}
	}

	public static void closeAll()
	{
		// Goes backwards because setClosed fires internalFrameClosed, which removes the entry from
		// frames during the loop; going forwards would skip frames.
		for (int i = frames.size()-1; i >= 0; i--)
		{
			JInternalFrame iframe = ((DvifmFrame)frames.get(i)).iframe;
			try
			{
				if (iframe.isClosable())
					iframe.setClosed(true);
			}
			catch (PropertyVetoException pve) {}
		}
	}

	public void addPluginMenuItem(CommandPlugin plugin)
	{
		DvUtils.writetoTrace("Dvifm:addPluginMenuItem "+plugin.pluginName());
		// The plugin takes commands as soon as it is added, and the menu bar is rebuilt so its
		// menu items appear.
		DvConsole.getCommandPluginVector().add(plugin);
		Dumpviewer.refreshMenuBar();
	}
}
