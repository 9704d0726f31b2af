package com.ibm.jvm.dump.format;

import java.awt.Component;

import javax.swing.JInternalFrame;

/**
 * What the internal frame manager keeps of one internal frame.
 */
public class DvifmFrame
{
	public JInternalFrame iframe;
	public String iframeTitle;
	public DvMouseListener mouseListener;
	public Component content;

	public DvifmFrame(JInternalFrame iframe, String iframeTitle, DvMouseListener mouseListener)
	{
		this.iframe = iframe;
		this.iframeTitle = iframeTitle;
		this.mouseListener = mouseListener;
	}
}
