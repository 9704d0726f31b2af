/*
 * Starts Dumpviewer once through its main method, then drives it the way a user would: clicking
 * menu items, double-clicking tree nodes, typing console commands and answering input dialogs, and
 * checks the text of the status line, trees, text areas and console replies. Most tests reload the
 * sample dump first, because loading replaces the current dump and clears the heap statistics, and
 * JUnit does not fix the order of tests. Helpers find a frame's content by title, flatten a tree
 * into its node texts and run the "whatis" command. Menus, frames and the loaded dump are static
 * and shared, so each test reads state that earlier tests may have changed.
 */
package com.ibm.jvm.dump.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jvm.dump.plugins.CommandPluginResponse;
import com.ibm.jvm.dump.plugins.DvBaseCommandsGui;
import com.ibm.jvm.dump.plugins.DvObjectsCommands;
import com.ibm.jvm.dump.plugins.DvObjectsCommandsGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dumpviewer's jobs, driven through its menus, windows and plugins as the program joins them.
 */
public class DumpviewerTest
{
	/**
	 * Both paths resolve against the process working directory, so the tests must run from the
	 * module directory that holds example/.
	 */
	static final String DUMP = new File("example/sample.dump").getAbsolutePath();
	static final String FORMAT = new File("example/sample.fmt").getAbsolutePath();
	static boolean systemEnabledAtStart;
	static String statusAtStart;

	/**
	 * The System menu's enabled state and the status text are captured here, before any test can
	 * load a dump and change them.
	 */
	@BeforeClass
	public static void start()
	{
		Dumpviewer.main(new String[0]);
		systemEnabledAtStart = Dumpviewer.mainmenubar.getMenu(2).isEnabled();
		statusAtStart = Dumpviewer.status.getText();
	}

	static void click(String itemName)
	{
		// doClick fires the item's listeners on the calling thread, so the item's work is done
		// when this returns.
		Dumpviewer.findDvMenuItem(itemName).theItem.doClick();
	}

	// The content of the newest frame of that title
	static Component content(String title)
	{
		Component found = null;
		// Every match overwrites found, so when several frames share a title the one enumerated
		// last is returned.
		for (Enumeration e = Dumpviewer.theIFM.getIFrameElements(); e.hasMoreElements();)
		{
			DvifmFrame f = (DvifmFrame)e.nextElement();
			if (f.iframeTitle.equals(title))
				found = f.content;
		}
		return found;
	}

	static Vector nodes(JTree tree)
	{
		Vector all = new Vector();
		// Preorder puts the root first, then each node before its children, which is why the tests
		// skip index 0 and read node texts in display order.
		for (Enumeration e = ((DefaultMutableTreeNode)tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();)
			all.add(((DefaultMutableTreeNode)e.nextElement()).getUserObject().toString());
		return all;
	}

	static Vector whatIs(String address)
	{
		Vector found = new Vector();
		// whatIs reads its argument from verbModifier rather than taking a parameter, so the
		// address is set on the shared command object first.
		Dumpviewer.savedDvbc.verbModifier = address;
		Dumpviewer.savedDvbc.whatIs(found);
		return found;
	}

	// The mouse press selects the node, then a double click
	static void doubleClick(JTree tree, String node, int button)
	{
		Enumeration e = ((DefaultMutableTreeNode)tree.getModel().getRoot()).preorderEnumeration();
		DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
		// The node text must be present; if it is not, nextElement throws NoSuchElementException
		// and the test fails there.
		while (!n.getUserObject().equals(node))
			n = (DefaultMutableTreeNode)e.nextElement();
		TreePath path = new TreePath(n.getPath());
		tree.makeVisible(path);
		tree.setSelectionPath(path);
		Rectangle r = tree.getPathBounds(path);
		// The event is dispatched directly with a click count of 2; BUTTON3 selects the
		// right-button actions used by the tree views, such as Format As and class details.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0,
		                                  3 == button ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK,
		                                  r.x+5, r.y+r.height/2, 2, false, button));
	}

	@Test
	public void startShowsTitleMenusStatusAndWindows()
	{
		assertEquals("Dumpviewer 1.35 (hs142, 20050917)", Dumpviewer.selfRef.getTitle());
		String[] menus = new String[Dumpviewer.mainmenubar.getMenuCount()];
		for (int i = 0; i < menus.length; i++)
			menus[i] = Dumpviewer.mainmenubar.getMenu(i).getText();
		assertEquals(Arrays.asList("File", "Edit", "System", "Windows", "Help"), Arrays.asList(menus));
		// The value captured in start() is used, because later tests load a dump, which enables
		// the System menu.
		assertFalse(systemEnabledAtStart);
		assertEquals("Awaiting dump identification....", statusAtStart);
		assertEquals("Windows", Dumpviewer.findDvMenuItem("Console").menu);
		assertEquals("File", Dumpviewer.findDvMenuItem("Open Dump").menu);
		assertTrue(nodes(Dumpviewer.theIFM.findTree(Dumpviewer.wm_frame)).containsAll(
		           Arrays.asList("Status Line", "Window Manager", "Message")));
		assertTrue(Dumpviewer.msg_text.getText().contains("Command plugin loaded: DvBaseCommands"));
		assertTrue(Dumpviewer.bHelpInitialised);
	}

	@Test
	public void systemErrTraceTurnsTraceOnAndOff()
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Trace written through System.err during the try block goes into out; the original stream
		// is put back even if a click throws.
		System.setErr(new PrintStream(out, true));
		try
		{
			Dumpviewer.systemErrTrace.doClick();
			DvUtils.writetoTrace("traced");
			Dumpviewer.systemErrTrace.doClick();
			DvUtils.writetoTrace("untraced");
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(out.toString().contains("traced"));
		// The contains("traced") check alone would also match "untraced", so this check proves
		// that the second click turned tracing off.
		assertFalse(out.toString().contains("untraced"));
	}

	@Test
	public void windowManagerListsFramesAndBringsOneToFront() throws Exception
	{
		JInternalFrame probe = Dumpviewer.getInternalFrame("Probe", Dumpviewer.theIFM.getDefaultProperties(), 0);
		Dumpviewer.addIFrameToDesktop(probe);
		Dumpviewer.addIFrameToDesktop(Dumpviewer.getInternalFrame("Other", Dumpviewer.theIFM.getDefaultProperties(), 0));
		// Adding the frame "Other" after "Probe" leaves Probe unselected, so the check at 894 can
		// only pass through the Window Manager's double click.
		assertFalse(probe.isSelected());
		doubleClick(Dumpviewer.theIFM.findTree(Dumpviewer.wm_frame), "Probe", MouseEvent.BUTTON1);
		assertTrue(probe.isSelected());
		probe.setClosed(true);
		assertFalse(nodes(Dumpviewer.theIFM.findTree(Dumpviewer.wm_frame)).contains("Probe"));
	}

	@Test
	public void windowsMenuActsOnTheFramesAllowedTo()
	{
		JInternalFrame probe = Dumpviewer.getInternalFrame("Closable", Dumpviewer.theIFM.getDefaultProperties(), 0);
		Dumpviewer.addIFrameToDesktop(probe);
		click("Iconify All");
		assertTrue(probe.isIcon());
		// The Window Manager frame is expected to stay open when all frames are iconified.
		assertFalse(Dumpviewer.wm_frame.isIcon());
		click("DeIconify All");
		assertFalse(probe.isIcon());
		click("Close All");
		assertTrue(probe.isClosed());
		// Close All is expected to spare the Status Line, Window Manager and Message frames, which
		// exist from start-up.
		assertNotNull(Dvifm.findDvifmFrame("Status Line"));
		assertNotNull(Dvifm.findDvifmFrame("Window Manager"));
		assertNotNull(Dvifm.findDvifmFrame("Message"));
	}

	@Test
	public void helpOpensTheHelpPage()
	{
		Dumpviewer.help_menu.doClick();
		Frame[] frames = Frame.getFrames();
		boolean shown = false;
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i].isShowing() && frames[i].getTitle().equals("Dumpviewer - Help"))
			{
				shown = true;
				frames[i].dispose();
			}
		}
		assertTrue(shown);
	}

	@Test
	public void printDrawsTheSelectedFrame() throws Exception
	{
		Dumpviewer.addIFrameToDesktop(Dumpviewer.getInternalFrame("Printed", Dumpviewer.theIFM.getDefaultProperties(), 0));
		BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		// The selected frame prints as a single page: page 0 exists and page 1 does not.
		assertEquals(Printable.PAGE_EXISTS, Dumpviewer.selfRef.print(page.getGraphics(), new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, Dumpviewer.selfRef.print(page.getGraphics(), new PageFormat(), 1));
	}

	@Test
	public void quitAndTheCloseBoxEndTheProgram()
	{
		// DVExitListener ends the program with System.exit(0); this manager turns that exit into a
		// SecurityException that carries the status, and it allows every other permission so that
		// it can be removed in the finally block.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p) {}
			public void checkExit(int status)
			{
				throw new SecurityException("exit "+status);
			}
		});
		try
		{
			try
			{
				click("Quit");
				fail("Quit did not end the program");
			}
			catch (SecurityException e)
			{
				assertEquals("exit 0", e.getMessage());
			}
			try
			{
				// Dispatching WINDOW_CLOSING reaches windowClosing, which runs the same
				// termination code as Quit.
				Dumpviewer.selfRef.dispatchEvent(new WindowEvent(Dumpviewer.selfRef, WindowEvent.WINDOW_CLOSING));
				fail("closing the window did not end the program");
			}
			catch (SecurityException e)
			{
				assertEquals("exit 0", e.getMessage());
			}
		}
		finally
		{
			System.setSecurityManager(null);
		}
	}

	@Test
	public void openDumpNamesItAndItsArchitectureOrSaysWhyNot()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		assertEquals("Dump: "+DUMP+" (Linux little endian 32 bit)", Dumpviewer.status.getText());
		assertTrue(Dumpviewer.mainmenubar.getMenu(2).isEnabled());
		assertTrue(0 < Dumpviewer.mainmenubar.getHeight());
		DvDump loaded = DvConsole.theDump;
		// A failed load must leave the previous dump in place; the identity check at 993 confirms
		// that.
		DvBaseCommandsGui.selfRef.loadFile("missing.dump");
		assertTrue(Dumpviewer.status.getText().startsWith("Could not load missing.dump"));
		DvBaseCommandsGui.selfRef.loadFile("pom.xml");
		assertEquals("Could not load pom.xml: line 1: unknown record <?xml", Dumpviewer.status.getText());
		assertTrue(Dumpviewer.msg_text.getText().contains("Could not load pom.xml"));
		assertTrue(loaded == DvConsole.theDump);
	}

	@Test
	public void formatFileAndWorkDirShowInTheMenuAndAreKept()
	{
		DvBaseCommandsGui.storeChoice("f", FORMAT);
		DvBaseCommandsGui.storeChoice("w", "/tmp");
		assertEquals("Set FormatFile ("+FORMAT+")", Dumpviewer.savedSetFF.getText());
		assertEquals("Set WorkDir (/tmp)", Dumpviewer.savedWorkDir.getText());
		assertEquals("/tmp", DvUtils.getValue("WORKDIR"));
		// The format file choice is also written to the Java Preferences user node for the
		// package, so it outlives the program.
		assertEquals(FORMAT, java.util.prefs.Preferences.userNodeForPackage(DvBaseCommandsGui.class).get("f", null));
	}

	@Test
	public void addressSpacesShowThreadsRegistersAndStacks()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		click("Address Spaces");
		Vector nodes = nodes((JTree)content("Address Spaces"));
		// Index 0 is the root. Thread 2 has no execenv address, so it is shown as non-java and has
		// no ee or jvmp nodes.
		assertEquals(Arrays.asList("Address Space 0", "Process 4d2", "Thread 1 (main)", "ee: 0x1000", "jvmp: 0x2000",
		                           "registers", "eip: 0x401000", "esp: 0xbfff0000", "native stack",
		                           "0x401000 libjvm.so:run+0x10", "0x402000 libc.so:start+0x4", "java stack",
		                           "java/lang/Thread.run(Thread.java:100)", " --- Pseudo-frame ---",
		                           "Example.main(Example.java:5)", "Thread 2 (non-java)"), nodes.subList(1, 17));
		// A thread with no registers, native frames or Java frames gets a "Not Available" node for
		// each; DvThread.getRegisters returns null when there are no registers.
		assertEquals(Arrays.asList("Thread 5 (worker)", "ee: 0x8000", "jvmp: 0x9000", "registers : Not Available",
		                           "native stack: Not Available", "java stack: Not Available"),
		             nodes.subList(nodes.size()-6, nodes.size()));
	}

	@Test
	public void execenvWordFollowsTheDumpsWidthAndByteOrder() throws Exception
	{
		File dump = File.createTempFile("bigend", ".dump");
		dump.deleteOnExit();
		FileWriter w = new FileWriter(dump);
		// Architecture 6 sets bits 1 and 2, "64 bit" and "big endian" in
		// DvConstants.ARCH_DESCRIPTIONS. jvmFromExecenv then reads 8 bytes at 0x1000, and
		// big-endian order turns 00 00 00 00 00 00 20 00 into 0x2000. A 4-byte read would give 0,
		// and a little-endian read would give 0x20000000000000.
		w.write("arch 6\nas 0\nmem 1000 0000000000002000\nprocess 1\nthread 1 1000 t\n");
		w.close();
		DvBaseCommandsGui.selfRef.loadFile(dump.getPath());
		assertTrue(nodes(Dumpviewer.createASIDTree()).contains("jvmp: 0x2000"));
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		// Reloading the 32-bit little-endian sample dump must give the same jvmp from its own
		// bytes, which shows that the width and byte order are re-derived on each load.
		assertTrue(nodes(Dumpviewer.createASIDTree()).contains("jvmp: 0x2000"));
	}

	@Test
	public void whatIsSaysWhatAnAddressIs()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		assertEquals(Arrays.asList("0x1000 in Address Space 0: memory range 0x1000-0x1010",
		                           "0x1000 in Address Space 0: execenv of Thread 1 (main) of Process 4d2"), whatIs("1000"));
		// 0x3008 is reported both as inside the range 0x3000-0x3018 and inside the 24-byte object
		// at 0x3000, since 0x3000+24 = 0x3018 and the end is excluded.
		assertEquals(Arrays.asList("0x3008 in Address Space 0: memory range 0x3000-0x3018",
		                           "0x3008 in Address Space 0: object 0x3000 of class java/lang/String, 24 bytes"), whatIs("3008"));
		assertEquals(Arrays.asList("0x9000 in Address Space 1: class java/lang/String"), whatIs("9000"));
		assertEquals(Arrays.asList("0xffff is not in the dump"), whatIs("ffff"));
		assertEquals(Arrays.asList("'xyz' is not a hex address"), whatIs("xyz"));
		// With no dump, whatis answers with one line; the sample dump is reloaded afterwards so
		// that later tests find it.
		DvConsole.theDump = null;
		assertEquals(Arrays.asList("No dump loaded"), whatIs("1000"));
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
	}

	static String formatAs(String address)
	{
		JInternalFrame frame = Dumpviewer.getInternalFrame("Format As input", Dumpviewer.theIFM.getDefaultProperties(), 6);
		DvFormatAs format = new DvFormatAs(frame, Dumpviewer.dvConsole, address);
		// "object" is selected only when the list offers a choice; with a single structure, that
		// structure is already shown.
		if (1 < format.structures.getItemCount())
			format.structures.setSelectedItem("object");
		return format.fields.getText();
	}

	// Answers the next "Input" dialog with that choice
	static void answer(final String choice)
	{
		// The Input dialog is modal and blocks the thread that opens it, so the answer comes from
		// a timer that polls every 100 ms. It must be started before the action that opens the
		// dialog.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
				{
					if (windows[i].isShowing() && windows[i] instanceof JDialog && ((JDialog)windows[i]).getTitle().equals("Input"))
					{
						JOptionPane pane = (JOptionPane)((JDialog)windows[i]).getContentPane().getComponent(0);
						pane.setInputValue(choice);
						// Setting the value on the JOptionPane closes its dialog; stopping the
						// timer keeps it from answering later dialogs.
						pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
						timer.stop();
					}
				}
			}
		});
		timer.start();
	}

	@Test
	public void formatAsReadsTheFieldsOrSaysWhyNot()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		DvBaseCommandsGui.storeChoice("f", FORMAT);
		click("Address Spaces");
		answer("Format 0x401000");
		doubleClick((JTree)content("Address Spaces"), "0x401000 libjvm.so:run+0x10", MouseEvent.BUTTON3);
		assertEquals("0x401000 is outside the dump", ((JTextArea)((Container)content("Format As input")).getComponent(1)).getText());
		assertEquals("object at 0x3000\n  class (+0) = 0x2000\n  size (+4) = 0x18\n  data (+8) = 0x44434241\n", formatAs("3000"));
		// The data field at +8 of 0x3010 is at 0x3018, which is the excluded end of the range
		// 0x3000-0x3018, so that field cannot be read while the fields before it can.
		assertEquals("object at 0x3010\n  class (+0) = 0x2000\n  size (+4) = 0x18\n  data (+8) = outside the dump\n", formatAs("3010"));
		assertEquals("0xffff0 is outside the dump", formatAs("ffff0"));
		DvBaseCommandsGui.storeChoice("f", "none");
		assertTrue(formatAs("1000").startsWith("No format file: choose one with File > Set FormatFile"));
	}

	@Test
	public void consoleRunsTypedCommandsAndTellsDumpviewer()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		click("Console");
		JPanel console = (JPanel)content("Console");
		JTextArea output = (JTextArea)((JScrollPane)console.getComponent(0)).getViewport().getView();
		JTextField command = (JTextField)console.getComponent(1);
		command.setText("whatis 3000");
		command.postActionEvent();
		assertTrue(output.getText().contains(whatIs("3000").get(1)+"\n"));
		assertTrue(Dumpviewer.savedConsoleOutput.containsAll(whatIs("3000")));
		command.setText("frobnicate 1");
		command.postActionEvent();
		// An unknown verb is echoed after "> " and answered with one error line.
		assertTrue(output.getText().endsWith("> frobnicate 1\nUnknown command: frobnicate\n"));
		// A blank command yields no response lines.
		assertEquals(0, Dumpviewer.dvConsole.runCommand("  ").size());
	}

	static final Vector STATS = new Vector(Arrays.asList("Address Space 0",
	                                                     "0x2000 java/lang/String: 2 objects, 48 bytes",
	                                                     "0x2100 java/lang/Object: 1 objects, 8 bytes",
	                                                     "Address Space 1",
	                                                     "0x9000 java/lang/String: 1 objects, 32 bytes",
	                                                     "0x9100 java/util/Vector: 2 objects, 80 bytes"));

	static void traverse()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		assertFalse(DvObjectsCommands.heapsAlreadyTraversed());
		// A fresh response object means the first line after traversal is the traversal summary,
		// and the throwaway text area keeps the summary out of any window.
		DvObjectsCommands.that.cpr = new CommandPluginResponse(new Vector());
		DvObjectsCommandsGui.displayObjectSummary(Dumpviewer.objectStats, new JTextArea());
	}

	@Test
	public void heapTraversalCountsObjectsByClassUntilAnotherDumpIsLoaded()
	{
		traverse();
		assertEquals(STATS, Dumpviewer.objectStats);
		// 6 is the sum of the counts in STATS: 2+1 objects in address space 0 and 1+2 in address
		// space 1. 48 bytes for java/lang/String is 24+24, matching the details at 1156.
		assertEquals("Heaps traversed: 6 objects in 2 address spaces", DvObjectsCommands.that.cpr.lines.get(0));
		assertTrue(DvObjectsCommands.heapsAlreadyTraversed());
		assertFalse(DvConsole.bHeapTraversalInprogress);
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		assertFalse(DvObjectsCommands.heapsAlreadyTraversed());
		assertTrue(Dumpviewer.objectStats.isEmpty());
	}

	@Test
	public void classSummaryAndClassDetails()
	{
		traverse();
		click("Class Summary");
		JTree summary = (JTree)content("Class Summary");
		assertEquals(STATS, new Vector(nodes(summary).subList(1, 7)));
		doubleClick(summary, "0x2000 java/lang/String: 2 objects, 48 bytes", MouseEvent.BUTTON3);
		assertEquals("Class java/lang/String at 0x2000 in Address Space 0\n  0x3000 24 bytes\n  0x3018 24 bytes\n"
		             +"2 instances, 48 bytes\n",
		             ((JTextArea)content("0x2000 java/lang/String: 2 objects, 48 bytes details")).getText());
		doubleClick(summary, "Address Space 1", MouseEvent.BUTTON3);
		// An address-space node has no class address, so its details frame says so rather than
		// listing instances.
		assertEquals("Address Space 1 holds no class address\n", ((JTextArea)content("Address Space 1 details")).getText());
		new DvClassDetailsDisplay(Dumpviewer.getInternalFrame("x", Dumpviewer.theIFM.getDefaultProperties(), 6), Dumpviewer.dvConsole, "0x3000", null);
		assertEquals("0x3000 is not a class\n", ((JTextArea)content("x")).getText());
	}

	@Test
	public void consoleObjectsAnswersTheClassSummary()
	{
		DvBaseCommandsGui.selfRef.loadFile(DUMP);
		// The dump was just reloaded, so heaps are not yet traversed and "objects" must traverse
		// them before it answers.
		Vector response = Dumpviewer.dvConsole.runCommand("objects");
		assertEquals("Heaps traversed: 6 objects in 2 address spaces", response.get(0));
		assertEquals(STATS, new Vector(response.subList(1, 7)));
	}
}
