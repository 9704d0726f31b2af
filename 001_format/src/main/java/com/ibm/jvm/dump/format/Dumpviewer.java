/*
 * Builds the main window of a dump viewer: a JFrame whose content is a JDesktopPane of internal
 * frames made through a shared Dvifm, with a status line, a window-manager tree and a message
 * frame. Menus are assembled from fixed left and right definitions plus whatever each command
 * plugin returns from guiMenus(). Menu clicks go through a reflective listener that finds the item
 * in fullMenuItems and calls a static one-String method named by the item. Almost all state is
 * static (selfRef, desktop, theIFM, status, fullMenu), so the constructor must run before any
 * static helper touches the desktop, dialogs or status line. It also gathers observed console
 * output, prints the active frame, builds an address-space/process/thread tree from the loaded
 * dump and decodes an architecture bit mask.
 */
package com.ibm.jvm.dump.format;

import com.ibm.jvm.dump.plugins.CommandPlugin;
import com.ibm.jvm.dump.plugins.CommandPluginResponse;
import com.ibm.jvm.dump.plugins.DvBaseCommands;
import com.ibm.jvm.dump.plugins.DvBaseCommandsGui;
import com.ibm.jvm.dump.plugins.DvObjectsCommands;
import com.ibm.jvm.dump.plugins.DvObjectsCommandsGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class is the driver and GUI interface for dumpviewer. It provides utility functions
 * for the other classes.
 */
public class Dumpviewer extends JFrame implements Observer, Printable {

	/**
	 * Shared results vector that the heap-traversal worker in heapsTraversedQuery hands to
	 * displayObjectSummary and then converts for display when it finishes.
	 */
	public static Vector objectStats = new Vector();
	
	/**
	 * Shown in the yes/no dialog of heapsTraversedQuery; answering yes only starts the traversal,
	 * so the command the user picked is not run and has to be chosen again.
	 */
	public static String heapTraverseQuestion = "In order to execute this command the heaps must be\n"+
                                             "traversed. This can take a long time and will be done\n"+
                                             "as a standalone event. When heap traversal is completed\n"+
                                             " you should redo your command\n"+
                                             "              Continue?";
	
	/**
	 * Captured in setupMenuBar by matching item text; their labels later get the file history
	 * appended in parentheses, which is why the reflective listener matches these two by prefix
	 * only.
	 */
	public static JMenuItem savedSetFF = null;
	public static JMenuItem savedWorkDir = null;
		
    public static boolean heapsTraversed = false;
    /**
     * Cleared in update whenever the observed console delivers output.
     */
    public static boolean waitingOnConsoleCommand = false;
    /**
     * Read by doDefaultDoubleClick, which sets verbModifier and calls whatIs on it, so it must be
     * assigned before any double-click address lookup.
     */
    public static DvBaseCommands savedDvbc = null;
    /**
     * Accumulates everything delivered to update; writers lock this vector, so readers should lock
     * it too while iterating.
     */
    public static Vector savedConsoleOutput = new Vector();
	
	/**
	 * Becomes true once the window-manager frame exists, so repeated selection of the menu item
	 * never builds a second one.
	 */
	static boolean bWindowManagerIsGo  = false;
	/**
	 * Created in the constructor after the menus; every static helper that makes or finds internal
	 * frames goes through it.
	 */
	public static Dvifm theIFM=null;
	public static JDesktopPane desktop;
	/**
	 * Assigned in setupMenuBar from the items labelled "Window Manager" and "System.err Trace";
	 * CheckBoxListener tells them apart by comparing the event source to these references.
	 */
	public static JCheckBoxMenuItem wm;
	public static JCheckBoxMenuItem systemErrTrace;
	public static JMenuItem help_menu;
	/**
	 * Registered as the frame's window listener; the Quit menu item calls its doTerminationCode
	 * directly.
	 */
	public static DVExitListener exitListener;
	public static JInternalFrame wm_frame=null;
	static JTree wm_tree;
	static JInternalFrame status_frame=null;
	static JLabel status;
	static JInternalFrame message_frame=null;
	static JTextArea msg_text=null;
	public static String theFileName;
	/**
	 * Handed to the DvConsole constructor, and main joins its entries into the message frame; it
	 * is initialised non-null and not reassigned here, so main always builds that frame.
	 */
	static Vector consoleInitOutput = new Vector(); 
	
	/**
	 * These four flags are only ever set to true, by convertArchitecture, and nothing here clears
	 * them between dumps.
	 */
	public static boolean is32BitDump=false;
	public static boolean is64BitDump=false;
	public static boolean isBigEndDump=false;
	public static boolean isLittleEndDump=false;

	public static int currentAS = 0;

    public static DvConsole dvConsole;
	
	/**
	 * Set first thing in the constructor; static methods use it as the dialog parent, for frame
	 * sizes and as the Printable.
	 */
	public static Dumpviewer selfRef;
	/**
	 * Hold the JavaHelp HelpSet and HelpBroker as plain Object because initHelp loads those
	 * classes by reflection, so this class builds and runs without JavaHelp present.
	 */
	Object mainHS=null;     // Help stuff
	Object mainHB=null;
	
	/**
	 * Guards initHelp: once true, later calls do nothing but trace; while false, each call retries
	 * and shows the failure dialog again.
	 */
	static boolean bHelpInitialised = false;
	/**
	 * Resource path passed to HelpSet.findHelpSet with the class loader.
	 */
	static final String helpsetName = "com/ibm/jvm/dump/format/DvHelp.hs";
	static final String helpsetLabel = "Dumpviewer - Help";

	static boolean file_chosen=false;
	
	public static JMenuBar mainmenubar;
	
	/**
	 * Menu bar order is these left menus, then any menus plugins contribute, then right_menus;
	 * items find their menu by matching the menu name string.
	 */
	private static DvMenu[] left_menus={

        new DvMenu("File",'F',true),
        new DvMenu("Edit",'E',true),
		new DvMenu("System",'S', false),
		new DvMenu("Windows",'W',true),
	};
	
	private static DvMenu[] right_menus={
		new DvMenu("Help",'H',true)
	};
	
	private static String thisName = "com.ibm.jvm.dump.format.Dumpviewer";
	
	/**
	 * Each item names its menu by string. Items with no listener but a method name (doPrintFrame,
	 * actionAllWindows) refer to a public static method of thisName taking the item text; the
	 * three window items share actionAllWindows, which tells them apart by label prefix.
	 */
	private static DvMenuItem[] left_menuItems = {
	    new DvMenuItem("File","System.err Trace", -1,
  				       new CheckBoxListener(),true,null,thisName,null,
  				       null,null,null,false,
  				       "Tick this to start tracing"),
  				       
		new DvMenuItem("File","Print Current Frame", 'P',
					   null,false,"doPrintFrame",thisName,null,
					   null,null,null,false,
					   "Starts print dialog for currently active frame"),
					   
		new DvMenuItem("File","Quit",'Q',
					   new java.awt.event.ActionListener(){
					        // Quit hands off to the shared exit listener so it ends the same way
					        // as closing the main window.
					        public void actionPerformed(java.awt.event.ActionEvent event){
					        	exitListener.doTerminationCode();
					        }
					        },
					   false, null,thisName,null,
					   null,null,null,false,
					   "Bye Bye Dumpviewer..."),
		
		new DvMenuItem("Windows","Window Manager", -1,
					   new CheckBoxListener(),true, null,
					   thisName),
					   
		new DvMenuItem("Windows","Iconify All",-1,null,
					   false,"actionAllWindows",thisName,null,
					   null,null,null,false,
					   "Helps unclutter your screen"),

		new DvMenuItem("Windows","DeIconify All",-1,null,
					   false,"actionAllWindows",
					   thisName,null,null,null,
					   null,false,
	                   "All iconified windows will reapear"),

		new DvMenuItem("Windows","Close All",-1,null,
					   false,"actionAllWindows",
					   thisName,null,null,null,
					   null,false,
	                   "Close all closeable windows")
	    };
		  
	/**
	 * The help item names initHelp; setupMenuBar keeps a reference to it as help_menu so initHelp
	 * can attach the JavaHelp listener to it.
	 */
	private static DvMenuItem[] right_menuItems = {
		new DvMenuItem("Help","Help for Dumpviewer", -1, null, false, 
					  "initHelp", thisName,null,
					  null,null,null,false,
					  "This depends on JavaHelp being available!"),

        new DvMenuItem("Help","About...",-1,null,false, "displayAbout",
                       thisName,null,null,null,null,false,
                       "What build level am I?")
	  };	
// End of Menu Items
	
	private static DvMenuItem[] fullMenuItems;
	/**
	 * Rebuilt on every setupMenuBar call with entries in build order; enableMenus, findDvMenuItem
	 * and the reflective listener all read these arrays.
	 */
	private static DvMenu[] fullMenu;
	
	/**
	 * Starts the viewer with tracing off and no dump file, then shows the console's start-up
	 * output in a message frame for five seconds before iconifying it.
	 */
	public static void main(String argv[])
	{

		Dumpviewer dumpviewer = new Dumpviewer(false,null);

		dumpviewer.setVisible(true);
		
		if (null != consoleInitOutput)
		{
			// addIFrameToDesktop takes height before width, so this frame is 200 high and 400
			// wide, placed at x 5 and 330 pixels above the main frame's bottom edge.
			message_frame = theIFM.createNewFrame("Message",theIFM.getDefaultProperties()-2,0);
		    addIFrameToDesktop(message_frame, 200, 400, 5, selfRef.getHeight()-330);
	
			msg_text = new JTextArea ("",8,25);
			msg_text.setEditable(false);
			theIFM.addContentToFrame(message_frame,msg_text);
			// Joins the start-up lines one per line; with two entries "a" and "b" the text is
			// "a\nb\n".
			String initString = "";
			for (int i = 0; i<consoleInitOutput.size(); i++)
			{
				initString = initString + consoleInitOutput.get(i) + "\n";
			}
			showMessage(initString, false);
			// Sleeps on the calling thread so the text stays readable, then iconifies; a vetoed
			// iconify is ignored.
			try {Thread.sleep(5000);} catch (InterruptedException ie) {System.err.println("\nInterruptedException");}  // Wait to be read !
			try {message_frame.setIcon(true);} catch (PropertyVetoException e){}
		}
		
	}
	
    /**
     * Order matters: menus (inside setupDesk) must exist before the trace checkbox and
     * window-manager item are touched, and theIFM must exist before the status line is added. A
     * non-null file name is loaded straight away.
     */
    public Dumpviewer(boolean bShouldTrace, String theFileName) 
    {
        super("Dumpviewer");
        String traceProperty=null; // Trace requested as property
   
        setTitle(DvUtils.getDvProperty("Version"));
        selfRef = this;
        exitListener = new DVExitListener();
        addWindowListener(exitListener);
        
        // The ConsoleTrace property turns on console tracing only when its value is exactly "Y".
        traceProperty=DvUtils.getDvProperty("ConsoleTrace");
        if (null != traceProperty && true == traceProperty.equals("Y"))
        {
        	DvUtils.enableConsoleTrace(true);
        }
        
        traceProperty=null;
        // System.err tracing is on when the argument asks for it, otherwise the EarlyTrace
        // property decides; it is applied later, after setupMenuBar has assigned systemErrTrace.
        if (true == bShouldTrace)
        {
        	traceProperty = "Y";
        }
        else
        {
        	traceProperty=DvUtils.getDvProperty("EarlyTrace");
        }
        
	    addComponentListener(new DvComponentListener());
        
        // The console is built before the desktop and menus, and receives consoleInitOutput to
        // fill with its start-up lines.
        dvConsole = new DvConsole(true, selfRef, consoleInitOutput);
		
	    desktop = new JDesktopPane();
		setupDesk(desktop);
		setContentPane(desktop);
		// Runs after setupDesk because initHelp attaches its listener to help_menu, which
		// setupMenuBar assigns; the argument is ignored by initHelp.
		initHelp("dummy");
		theIFM = new Dvifm();
		theIFM.addPluginMenuItem(dvConsole);
		DvUtils.setTheIFM(theIFM);
        
        if (null != traceProperty && true == traceProperty.equals("Y"))
        {
        	DvConsole.bSystemErrTrace = true;
        	systemErrTrace.setSelected(true);
        }
        
        DvUtils.writetoTrace("DeskTop height/width is "+selfRef.getHeight()+"/"+selfRef.getWidth());
        
        // Needs theIFM, created just above, to make the status frame.
        addStatusLine();
// Window manager is active at startup
		wm.setSelected(true);

        Dumpviewer.theFileName = theFileName;
		if (Dumpviewer.theFileName == null)
		{
			setStatusLine("Awaiting dump identification....");
		}
		else
		{
	    	setStatusLine("Validating dump: "+Dumpviewer.theFileName);
            // With a file name given, loading starts through the base-commands GUI instance
            // instead of waiting for the user to pick a dump.
            DvBaseCommandsGui.selfRef.loadFile(Dumpviewer.theFileName);
		}
    }
    
    private void addStatusLine()
    {
	    // The status frame is 30 high, 10 narrower than the main frame and 80 up from its bottom;
	    // DvComponentListener reapplies the same geometry on every resize.
	    status_frame = theIFM.createNewFrame("Status Line",0,4);
	    addIFrameToDesktop(status_frame, 30, getWidth()-10, 0, getHeight()-80);
	    status = new JLabel("Initializing....");
		status_frame.setBackground(Color.lightGray);
	    status_frame.setBorder(BorderFactory.createLoweredBevelBorder());
	    status_frame.getContentPane().add("West",status);
    	
    }
    
	public static void setupWMFrame()
	{
		DvUtils.writetoTrace("setting up Window Manager");
	    wm_frame = theIFM.createNewFrame("Window Manager",theIFM.getDefaultProperties()-2-8,
	                                     			3);
	    // A 200 by 200 frame placed 210 pixels in from the right edge and 280 up from the bottom
	    // of the main frame.
	    addIFrameToDesktop(wm_frame, 200, 200, selfRef.getWidth()-210, selfRef.getHeight()-280);
	    wm_tree = fillWMTree(wm_frame);		
	    theIFM.addContentToFrame(wm_frame,wm_tree);
	}
	
	/**
	 * Builds a single-selection tree with one leaf per frame known to theIFM, labelled by frame
	 * title. The double-click listener later looks frames up by that title, so titles act as the
	 * keys linking tree rows to frames.
	 */
	public static JTree fillWMTree(JInternalFrame iFrameOwner)
	{
	    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Windows");//Create the nodes.
	    int i = 0;
		Enumeration vals = theIFM.getIFrameElements();
		while (vals.hasMoreElements())
		{
			// Inserting at the running index i appends, so leaves keep the enumeration order.
			root.insert(new DefaultMutableTreeNode(((DvifmFrame)vals.nextElement()).iframeTitle),i);
			i++;
		}
		JTree tree = new JTree(root);//Create a tree that allows one selection at a time.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    // Setting null leaf, open and closed icons stops the renderer drawing its default folder
	    // and file icons.
	    Icon img = null;
		DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
		r.setLeafIcon(img);
		r.setClosedIcon(img);
		r.setOpenIcon(img);
		tree.setCellRenderer(r);
	 	WMMouseListener temp = new WMMouseListener();
	 	temp.setOwner(iFrameOwner);
		tree.addMouseListener(temp);
	    return tree;
	}
	
	/**
	 * Builds a tree root, then one node per address space, process and thread, with each Java
	 * thread holding ee/jvmp addresses, registers and native and Java stacks. parentNodes keeps
	 * the most recent node at each depth so the next level can find its parent. Needs
	 * DvConsole.theDump to be loaded.
	 */
	public static JTree createASIDTree()
	{
	    //Create the nodes.
	    DefaultMutableTreeNode dmtnTemp = null;
	    Vector parentNodes = new Vector();    // points to a parent node
	    int    curlevel = 0;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Asid->Process->Threads");
		
		parentNodes.add(root);                // set parent @ level 0
		dmtnTemp = root;
	
		DvAddressSpace[] cNodes = null;
		cNodes=DvConsole.theDump.getAddressSpaces();
		// With no address spaces the tree holds only its root.
		if (null == cNodes)
		{
		    DvUtils.writetoTrace(" No address spaces found");                    
		}
		else
		{
		    DvAddressSpace dAP=(DvAddressSpace)DvUtils.getAPT(DvConsole.theDump,"A");
            cNodes[0].getMemRanges();
    
            for (int i=0, num=cNodes.length; i<num; i++)
		    {
		        dmtnTemp = null;
				curlevel = 1;
				dmtnTemp=(DefaultMutableTreeNode)(parentNodes.get(curlevel-1));
				// Address-space nodes are attached directly to root further down.
				dmtnTemp=new DefaultMutableTreeNode("Address Space "+cNodes[i].id());
				
				// When no slot exists yet at this depth the node is appended, otherwise it
				// replaces the previous one; for the first address space size is 1 and curlevel 1,
				// so it is added at index 1, and later ones overwrite index 1.
				if (parentNodes.size() <= curlevel)  // -1 to allow for level starting at 1, not 0
				{
				    parentNodes.add(dmtnTemp);
				} 
				else
				{
				    parentNodes.set(curlevel,dmtnTemp);
				}
				root.add(dmtnTemp);
				//Create a node child.
 				DvProcess[] procArray=null;
		    	procArray=cNodes[i].getProcesses();
                for (int j=0,jj=procArray.length;j<jj;j++)
                {
                    // Add the process 
                    curlevel = 2;
					// A process's parent is the current address space, held in parentNodes slot 1.
					dmtnTemp=(DefaultMutableTreeNode)(parentNodes.get(curlevel-1));
                    DefaultMutableTreeNode process = new DefaultMutableTreeNode("Process "+procArray[j].id());
                    if (parentNodes.size() <= curlevel)  // -1 to allow for level starting at 1, not 0
    				{
					    parentNodes.add(process);
    				} 
	    			else
		    		{
					    parentNodes.set(curlevel,process);
			    	}
				    // Now add processes under parent (process in this case)
				    dmtnTemp.add(process);
                    
                    curlevel = 3;
					dmtnTemp=(DefaultMutableTreeNode)(parentNodes.get(curlevel-1));

                    DvThread[] threadArray=null;
		            threadArray=procArray[j].getThreads();
                    for (int k=0, kk=threadArray.length; k<kk; k++)
                        {
                        DefaultMutableTreeNode thread = null; 

						curlevel = 3;
						dmtnTemp=(DefaultMutableTreeNode)(parentNodes.get(curlevel-1));
				        // Java threads are labelled with the name DvUtils looks up in this address
				        // space; other threads get a fixed "(non-java)" suffix.
				        if (threadArray[k].isJava())
					        thread=new DefaultMutableTreeNode("Thread "+threadArray[k].id()+" ("+DvUtils.getThreadName(threadArray[k],cNodes[i])+")");
					  	else
					        thread=new DefaultMutableTreeNode("Thread "+threadArray[k].id()+" (non-java)");
					    if (parentNodes.size() <= curlevel)  	// -1 because of offset start at zero
    					{
					      parentNodes.add(thread);
    					} 
	    			    else
		    			{
					      parentNodes.set(curlevel,thread);
			    		}
				    	dmtnTemp.add(thread);

                        // Add details below this thread
                        if (threadArray[k].isJava())
                        {
						    // Both addresses print as lowercase hex with no leading zeros, so an
						    // ee at 0x0001A2B0 shows as "ee: 0x1a2b0".
						    String jvm = Long.toHexString(DvUtils.jvmFromExecenv(cNodes[i],threadArray[k].eeAddress()));
						    String ee  = Long.toHexString(threadArray[k].eeAddress().getAddressAsLong());
						          
						    thread.add(new DefaultMutableTreeNode("ee: 0x"+ee));
						    thread.add(new DefaultMutableTreeNode("jvmp: 0x"+jvm));
						    
							
						    dmtnTemp=thread;
					      //Create a node child.
						    DvRegister[] regArray=null;
		    			    // Each register can give several lines via getStringArray, and all of
		    			    // them go under a single "registers" node; a null array gives one "Not
		    			    // Available" leaf.
		    			    regArray=threadArray[k].getRegisters();
 
 						    if (null != regArray)
 						    {
 						        DefaultMutableTreeNode registers = new DefaultMutableTreeNode("registers");
							    dmtnTemp.add(registers);
							    dmtnTemp=registers;
		    			        
		    			        for (int l=0, ll=regArray.length; l<ll; l++)
		    			        {
									String[] sa = regArray[l].getStringArray();
									for (int m=0, mm=sa.length;m<mm;m++)
									{
								        DefaultMutableTreeNode line = 
								              new DefaultMutableTreeNode(sa[m]);
								        dmtnTemp.add(line);
								       }
		    			        }
		    			    }
		    			    else
		    			    {
							    // Not available
							    dmtnTemp.add(new DefaultMutableTreeNode("registers : Not Available"));
							}


						    DvNativeStack nStack = null;
                            DvJavaStack jStack = null;
                            nStack = threadArray[k].getNativeStack();
                            jStack = threadArray[k].getJavaStack();

                            // Stacks hang directly below the thread
                            dmtnTemp=thread;
                            // A stack with zero frames is shown as not available, the same as a
                            // missing stack.
                            if (null != nStack && 0 < nStack.getNumFrames())
                            {
					    		DefaultMutableTreeNode nativeStack = new DefaultMutableTreeNode("native stack");
					    		dmtnTemp.add(nativeStack);
					    		dmtnTemp = nativeStack;           

								// A null frame still gets a placeholder row, so the row count
								// always matches getNumFrames.
								for (int m=0; m<nStack.getNumFrames(); m++)
								{
									DvNativeFrame thisFrame = nStack.getFrame(m);
									if (null != thisFrame)
									{
										dmtnTemp.add(new DefaultMutableTreeNode(thisFrame.toString()));
											// ... use the frame's formatted output
									}
									else
									{
									    dmtnTemp.add(new DefaultMutableTreeNode(" --- Null frame --"));	
									}
								}
					    	}
					    	else
					    	{
							    // Not available
							    dmtnTemp.add(new DefaultMutableTreeNode("native stack: Not Available"));
							}

							dmtnTemp=thread;
							if (null != jStack && 0 < jStack.getNumFrames())
							{
							    DefaultMutableTreeNode javaStack = new DefaultMutableTreeNode("java stack");
	   			    			dmtnTemp.add(javaStack);
	    			    		dmtnTemp = javaStack;           
    
				    		    for (int m=0; m<jStack.getNumFrames(); m++)
				    			{
								    DvJavaFrame thisFrame = jStack.getFrame(m);
							        DefaultMutableTreeNode mntFrame = null;
							        
						    	    if (null != thisFrame)
						    	    {
							    		// Pseudo-frames get a fixed label instead of their
							    		// toString text.
							    		if (false == thisFrame.isPseudo())
							    		{    
	    							        mntFrame = new DefaultMutableTreeNode(thisFrame.toString());
							        	}
							        	else
							        	{   
								 			mntFrame = new DefaultMutableTreeNode(" --- Pseudo-frame ---");
	    								}  
							    	}    
					    			else
					    			{								 
							    		mntFrame = new DefaultMutableTreeNode(" --- Null-frame ---");
						    		}
	    							
						    		dmtnTemp.add(mntFrame);
				    			}
							}
							else
							{
							    // Not available
							    dmtnTemp.add(new DefaultMutableTreeNode("java stack: Not Available"));
							}

                        }  // .. if isJava
				    } // Print thread components
                }  // Process  
		    }  // Address Space
	   	}    
		
	    //Create a tree that allows one selection at a time.
	    JTree tree = new JTree(root);
		tree.getSelectionModel().setSelectionMode
		        (TreeSelectionModel.SINGLE_TREE_SELECTION);
	    Icon img = null;
		// A monospaced font keeps the columns of register and frame text lined up.
		tree.setFont(new Font(Font.MONOSPACED, Font.PLAIN,12));		            

		DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
		r.setLeafIcon(img);
		r.setClosedIcon(img);
		r.setOpenIcon(img);
		tree.setCellRenderer(r);
	
	    return tree;
	}
	
	/**
	 * Default placement: 300 by 300 at the desktop's top-left, offset by 10.
	 */
	public static void addIFrameToDesktop(JInternalFrame iFrame)
	{
		Dumpviewer.addIFrameToDesktop(iFrame,300,300,10,10);
	}
		
	/**
	 * Shows, places and sizes the frame, adds it to the desktop and tries to make it the selected
	 * frame; if a listener vetoes the selection the frame simply stays unselected.
	 */
	public static void addIFrameToDesktop(JInternalFrame iFrame, int height, int width, int x, int y)
	{
		DvUtils.writetoTrace("Adding frame to desktop"+
		                      " h:"+height+" w:"+width+" x: "+x+" y: "+y);
        iFrame.setVisible(true);
    	iFrame.setLocation(x, y);
		iFrame.setSize(width,height);
        iFrame.setBackground(Color.white);
	    desktop.add(iFrame);
	    try {iFrame.setSelected(true);}catch (PropertyVetoException pve) {}
	}

	/**
	 * Replaces the status label with a bordered one added at the desktop's SOUTH position, and
	 * asks the desktop to drag frames as outlines.
	 */
	public void setupStatusLine(JDesktopPane desktop)
    {
        status = new JLabel("Status Line");
        status.setBorder(BorderFactory.createLoweredBevelBorder());
        status.setVisible(true);
        desktop.putClientProperty("JDesktopPane.dragMode", "outline");
    	desktop.add(status,BorderLayout.SOUTH);
    }

	/**
	 * Builds the menu bar, then places the frame at (50,50) and sizes it 100 pixels smaller than
	 * the screen each way; on a 1920 by 1080 screen that gives 1820 by 980.
	 */
	public void setupDesk(JDesktopPane desktop)
	{
	    int x=50;
	    int y=50;
	    
  		setupMenuBar(desktop);
   		  		
 	    Dimension scrnsize  = (Toolkit.getDefaultToolkit().getScreenSize());
		   		  		
 	    Dimension inner = new Dimension(((int)scrnsize.getWidth()-40),((int)scrnsize.getHeight()-40));
 	    
 	    setBounds(x,y,(int)scrnsize.getWidth()-100, (int)scrnsize.getHeight()-100);
	}
	
	/**
	 * Builds, or rebuilds when a bar already exists, the whole menu bar. Menus and items are
	 * collected as left definitions, then plugin contributions, then right definitions, then wired
	 * up, and some items are kept in static fields for later use. Requires plugins to supply items
	 * labelled "Set FormatFile" and "Set WorkDir", because both have their text extended at the
	 * end.
	 */
	public void setupMenuBar(JDesktopPane desktop)
    {	
       	boolean refreshing = false;
		JMenuBar tempmenubar = getJMenuBar();  // Correct way to do menubar
		// A menu bar already present means this is a refresh; its menus are emptied and removed
		// from the last one back to the first before a new bar replaces it.
		if (null != tempmenubar)
		{
			refreshing = true;
	    	int menus = tempmenubar.getMenuCount();
	    	while (menus > 0)
	    	{
	    		JMenu aMenu = tempmenubar.getMenu(menus-1);
	    		int items = aMenu.getItemCount();
	    		while (items > 0)
	    		{
	    			aMenu.removeAll();
	    			aMenu.removeNotify();
	    			items--;
	    		}
				tempmenubar.remove(menus-1);
	    		menus--;
			}
			tempmenubar.removeNotify();
		}

		mainmenubar = new JMenuBar();

		Vector builtmenus = new Vector();
		Vector builtitems = new Vector();
		int i,j,k;

		for (i=0; i<left_menus.length; i++)
		{
			builtmenus.add(left_menus[i]);
		}
		for (i=0; i<left_menuItems.length; i++)
		{
			builtitems.add(left_menuItems[i]);
		}

//	Add in command plugin specific menu items
		Vector vpList = DvConsole.getCommandPluginVector();
		CommandPlugin cp;
 		k=vpList.size();
		Object temp1;

	    DvUtils.writetoTrace("Asking each command plugin what menus it supports ");
		for (i=0; i<k; i++)
		{
            cp = (CommandPlugin)(vpList.get(i));
			Vector v = cp.guiMenus();
			j=v.size();
			if (0 != j)
			{
			    for (int m=0; m<j; m++)
			    {
			        temp1 = v.get(m);
			        if (temp1 instanceof DvMenu)
			        {
		                builtmenus.add(temp1);
					}
			        if (temp1 instanceof DvMenuItem)
			        {
		                builtitems.add(temp1);
					}
				}
		    }
		    else
		    {
		        DvUtils.writetoTrace(" Plugin "+cp.pluginName()+" does not support gui");
			}
		}
			
		for (i=0; i<right_menus.length; i++)
		{
			builtmenus.add(right_menus[i]);
		}
		for (i=0; i<right_menuItems.length; i++)
		{
			builtitems.add(right_menuItems[i]);
		}
//		Construct the actual menus
	    j = builtmenus.size();
		fullMenu = new DvMenu[j];
		for (i=0; i<j; i++)
		{
			temp1 = builtmenus.get(i);
			if ( temp1 instanceof DvMenu)
			{
			    mainmenubar.add((DvMenu)temp1);
			    fullMenu[i]=(DvMenu)temp1;
			}
		}
//		Wire in the actual menu items
	    k = builtitems.size();
		fullMenuItems = new DvMenuItem[k];
		for (i=0; i<k; i++)
		{
			temp1 = builtitems.get(i);
			if ( temp1 instanceof DvMenuItem)
			{
			    // The item joins every menu whose name matches its menu string.
			    addItemToMenu((DvMenuItem)temp1,fullMenu);
			    fullMenuItems[i]=(DvMenuItem)temp1;
			    // Items are captured by their exact visible text; the window manager and trace
			    // items are cast to JCheckBoxMenuItem, so those two must be created as checkboxes.
			    if ( ((DvMenuItem)temp1).theItem instanceof JMenuItem)
			    {
			        JMenuItem temp_jmi = ((DvMenuItem)temp1).theItem;
			        if (temp_jmi.getText().equals("Set FormatFile"))
			        {
	                   savedSetFF = temp_jmi;
			        }
			        if (temp_jmi.getText().equals("Set WorkDir"))
			        {
	                   savedWorkDir = temp_jmi;
			        }
			        if (temp_jmi.getText().equals("Window Manager"))
			        {
	                   wm = (JCheckBoxMenuItem)temp_jmi;
			        }
			        if (temp_jmi.getText().equals("System.err Trace"))
			        {
	                   systemErrTrace = (JCheckBoxMenuItem)temp_jmi;
			        }
			        if (temp_jmi.getText().equals("Help for Dumpviewer"))
			        {
	                   help_menu = temp_jmi;
			        }
			    }  
			}
		}

       	// The format-file history is shown in the item's label, e.g. "Set FormatFile (history)";
       	// refreshing is passed so the helper knows this is a rebuild.
       	String fileHistory = DvBaseCommandsGui.setUpFileHistory("f",refreshing);
		String s = savedSetFF.getText() + " (" + fileHistory + ")";
       	savedSetFF.setText(s);
		
       	// The work-directory history is also stored as the WORKDIR value before being shown in its
       	// label.
       	fileHistory = DvBaseCommandsGui.setUpFileHistory("w",false);
       	DvUtils.setValue("WORKDIR",fileHistory);
		s = savedWorkDir.getText() + " (" + fileHistory + ")";
       	savedWorkDir.setText(s);

		// The new bar is installed and the frame validated so the changed menus are laid out.
		setJMenuBar(mainmenubar);
		validate();
    }
    
    /**
     * Decodes a bit mask of architecture flags by scanning powers of two from 16384 down,
     * subtracting each one present and concatenating its description with no separator. For 5, the
     * 4 bit adds ARCH_DESCRIPTIONS[2] and sets isBigEndDump, leaving 1, then the 1 bit adds
     * ARCH_DESCRIPTIONS[0] and sets is32BitDump. Zero, or any value of 32768 or more, gives
     * "Architecture unknown".
     */
    static public String convertArchitecture(int architectureId)
    {
        int[] architectureLevel = 
                            {1,2,4,8,16,32,64,128,256,512,1024,2048,4096,8192,16384}; 
        int workid=architectureId;
        boolean architectureKnown = false;
        String architecture = "";
        
        if (workid < 32768)
        {
            for (int i=(architectureLevel.length)-1;i>-1;i--)
            {
				if (workid >= architectureLevel[i])
          		{
         		    // If ARCH_DESCRIPTIONS is shorter than the level index, the description and
         		    // flag are skipped but the bit is still subtracted below, so it does not
         		    // disturb lower bits.
         		    try
		            {
          		        architecture = architecture + DvConstants.ARCH_DESCRIPTIONS[i];
  	          			architectureKnown = true;
    				    if (architectureLevel[i]==1) is32BitDump=true;
      				    if (architectureLevel[i]==2) is64BitDump=true;
      				    if (architectureLevel[i]==4) isBigEndDump=true;
         			    if (architectureLevel[i]==8) isLittleEndDump=true;
          			}
        			catch (ArrayIndexOutOfBoundsException e) {}
        			workid = workid - architectureLevel[i];
         		}
     		} // for
    	} // if
		if (true == architectureKnown)
			return architecture;
    	else
        	return "Architecture unknown";
    }
    
 	/**
 	 * Observer callback for console output: clears the waiting flag, then appends a Vector's
 	 * elements one by one, a copy of a String, or any other object as it is. The observable is
 	 * locked first and savedConsoleOutput second.
 	 */
 	public void update(Observable o, Object arg)
	{
		synchronized(o)
        {
            Dumpviewer.waitingOnConsoleCommand = false;
            
            synchronized(savedConsoleOutput)
            {
                if ((arg instanceof Vector))
                {
                    for (int i = 0; i<((Vector)arg).size(); i++)
                    {
                        savedConsoleOutput.add(((Vector)arg).get(i));
                    }
				 }
				 else
				 {
	              	if (arg instanceof String) 
					{
					    savedConsoleOutput.add(new String((String)arg));
				    }
				    else
    				{
               			savedConsoleOutput.add(arg);
				    }        
			     }
           }
       }
   }
	
	/**
	 * Matches the item's menu string against each menu's name; a tooltip is set only when the item
	 * has one.
	 */
	public static void addItemToMenu(DvMenuItem newItem, DvMenu[] theMenu)
	{
	    for (int i =0; i < theMenu.length; i++)
	    {
	        if (newItem.menu.equals(theMenu[i].name))
	    	{
	    		theMenu[i].add(newItem.theItem);
	    		if (null != newItem.tooltip)
	    		{
	                newItem.theItem.setToolTipText(newItem.tooltip);
	
	            }
	        }
	    }    
	}


	public static Object createGenericListener()
	{
	    return new GenericMMBActionListener();
	}
	
	/**
	 * Routes menu clicks by reflection: finds the first fullMenuItems entry whose itemName equals
	 * the action command, checks the heap-traversal gate, then calls the public static method
	 * methodName(String) on className with the menu text. For "Iconify All" this calls
	 * Dumpviewer.actionAllWindows("Iconify All").
	 */
	private static  class GenericMMBActionListener implements java.awt.event.ActionListener
	{
	    public void actionPerformed(java.awt.event.ActionEvent ae)
	    {
	        Class clazz = null;
	        Method method = null;
	        String methodName = null;
	        String className = null;
	        boolean isAlive;

		    if (ae.getSource() instanceof JMenuItem)
		    {
				String menuSelection = ((JMenuItem)ae.getSource()).getActionCommand();
                DvUtils.writetoTrace("Menu bar action detected: "+menuSelection);
                // These labels carry a history suffix added in setupMenuBar, so "Set FormatFile
                // (x)" is cut back to "Set FormatFile" before the name lookup.
                if (menuSelection.startsWith("Set FormatFile"))
                	menuSelection = "Set FormatFile";
                if (menuSelection.startsWith("Set WorkDir"))
                	menuSelection = "Set WorkDir";
				isAlive = false;
				for (int i=0; i<fullMenuItems.length; i++)
				{
				    if (fullMenuItems[i].itemName.equals(menuSelection))
			        {
			            methodName = fullMenuItems[i].methodName;
			            className  = fullMenuItems[i].className;
			            
			            // An item gated on heap traversal runs only once the heaps are traversed;
			            // before that the user is asked to start traversal, or told one is already
			            // running, and nothing is invoked this time.
			            if (true == fullMenuItems[i].bOnlyAfterHeapTraversal)
                        {
					         if (false == DvObjectsCommands.heapsAlreadyTraversed())
					         {
						         if (false == DvConsole.bHeapTraversalInprogress)	
							     {
						             heapsTraversedQuery(true);
                                 }
 								 else
                                 {
						              heapTraversalOngoing();
						         }
	                         }
				             else
				             {
	                               isAlive = true;
				             } 
    					}
    					else
    					{
	                          isAlive = true; 
    					}
             			// Setting i to the array length stops the search at the first match.
             			i = fullMenuItems.length;
            		}
		        }
			    // Nothing is invoked when no item matched, the item had no class or method name,
			    // or the heap gate blocked it.
			    if (null != methodName && null != className && true == isAlive)
   			    {     	
                    DvUtils.writetoTrace(" Class/Method to be invoked = "
       	                               +className+":"+methodName+"(\""+menuSelection+"\")");

			        try
			        {
					    DvUtils.writetoTrace("  Trying to drive: "+className+"("+methodName+")");

			            clazz=Class.forName(className);
			            Class[] paramTypes = new Class[1]; 
			            paramTypes[0] = String.class;
			            method=clazz.getMethod(methodName,paramTypes);
			            Object[] arglist = new Object[1];
			            arglist[0] = menuSelection;
			            // The receiver is null, so only static methods with a single String
			            // parameter can be targets.
			            method.invoke(null,arglist);
			        }  
                    catch (ClassNotFoundException e)
                    {
                        DvUtils.writetoTrace(" ... ClassNotFoundException for "+className);
	                }
                    catch (NoSuchMethodException e)
                    {
                        DvUtils.writetoTrace(" ... NoSuchMethodException for "+methodName);
                    }
                    catch (IllegalAccessException e)
                    {
                        DvUtils.writetoTrace(" ... IllegalAccessException for "+methodName);
                    }
                    catch (InvocationTargetException e)
                    {
                        DvUtils.writetoTrace(" ... InvocationTargetException for "+methodName);
						e.getTargetException().printStackTrace();
                    }
			    }
   			    else
   			    {
			       DvUtils.writetoTrace(" Class/Method to be invoked is invalid !!!!!!");
			    }
			}
	    }
	}
			
	
	/**
	 * Chooses by label prefix; "DeIconify All" does not start with "Icon", so only the de-iconify
	 * branch runs for it.
	 */
	public static void actionAllWindows(String menuSelection)
	{
	 DvUtils.writetoTrace(" actionAllWindows entry: "+menuSelection);
	    if (menuSelection.startsWith("Icon"))
	    {
	    	Dvifm.iconifyAll(true);
	    }
	    if (menuSelection.startsWith("DeIcon"))
	    {
	    	Dvifm.iconifyAll(false);
	    }
	    if (menuSelection.startsWith("Close"))
	    {
	    	Dvifm.closeAll();	
	    }	    			    	
	    DvUtils.writetoTrace(" actionAllWindows exit");
	}

    /**
     * Single-page Printable: for page 0 it moves the origin to the imageable area and paints the
     * current internal frame's components; every other index returns NO_SUCH_PAGE, which ends the
     * job after one page.
     */
    public int print(Graphics g, PageFormat pf, int index) throws PrinterException
    {
        
        int response = NO_SUCH_PAGE; 
        
        DvUtils.writetoTrace(" printing page index:"+index);
        
        if (index == 0)
        {
 			JInternalFrame curFrame = Dvifm.getCurrentJif();
        	g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
        	g.setColor(Color.black);
        	curFrame.printComponents(g);
         	
        	response = PAGE_EXISTS;
        }
        
        return (response);
    }
    
	/**
	 * Printing runs on a new thread so the print dialog and job do not hold up the thread that
	 * delivered the menu event.
	 */
	public static void doPrintFrame(String menuSelection)
    {
	 DvUtils.writetoTrace(" doPrintFrame entry");
        
       	(new Thread() { public void run() {printData();} }).start();
 
     DvUtils.writetoTrace(" doPrintFrame exit");
   }
   
    /**
     * Asks the user for print settings with this frame as the Printable; cancelling only traces,
     * otherwise the job runs and a dialog reports success or the PrinterException text.
     */
    public static void printData()
    {
	 DvUtils.writetoTrace(" printData entry");

        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPrintable(selfRef);                
    
        if (pj.printDialog() == false)
        {
        	DvUtils.writetoTrace(" printDialog failure");
    	}
        else
        {
    	try
        {
        	pj.print(); 
        	JOptionPane.showMessageDialog(selfRef,
   			    "Printing completed successfully", 
   			    "Dumpviewer", 
   			    JOptionPane.INFORMATION_MESSAGE);
        }
        catch (PrinterException pe)
        {
            DvUtils.writetoTrace(" PrinterException caught "+pe.toString());
            JOptionPane.showMessageDialog(selfRef,
   			    "Printing failed "+pe.toString(), 
   			    "Dumpviewer", 
   			    JOptionPane.INFORMATION_MESSAGE);
    	}
        }
    	DvUtils.writetoTrace(" printData exit");
    }

    /**
     * Loads JavaHelp by reflection: finds the help-set URL, builds a HelpSet, gets its HelpBroker,
     * and registers a CSH.DisplayHelpFromSource built on that broker as an extra listener on
     * help_menu. Any failure is traced and leaves bHelpInitialised false, so the notice dialog
     * appears on every call until loading succeeds.
     */
    public static void initHelp(String menuSelection) 
	{
        DvUtils.writetoTrace(" initHelp entry");

        if (false == bHelpInitialised)
    	{ 
        	try
        	{

			// ************** START Help stuff
 
        	ClassLoader cl = Dumpviewer.class.getClassLoader();
          	// A null loader means this class came from the bootstrap loader, so the system loader
          	// is used to look for JavaHelp instead.
          	if (null == cl)
          	    cl = ClassLoader.getSystemClassLoader();

           	try 
           	{
           		Object fileURL = null;
 
                                        Class clHelpSet = cl.loadClass("javax.help.HelpSet");
				 
           	                Method mFindHS = clHelpSet.getMethod("findHelpSet",
				 ClassLoader.class,
				 String.class);
                            Constructor cnstHS = clHelpSet.getConstructor(ClassLoader.class,
				 java.net.URL.class
				 );
		 	        // findHelpSet is static, so the object passed as receiver is ignored; the
		 	        // returned URL feeds the HelpSet constructor.
		 	        fileURL = mFindHS.invoke(clHelpSet,cl, helpsetName);
 					selfRef.mainHS = cnstHS.newInstance(new Object[]{cl,fileURL});

				 	Method mCreateHB = clHelpSet.getMethod("createHelpBroker",null);
					selfRef.mainHB =  mCreateHB.invoke(selfRef.mainHS,null);

           	                            Class clHelpBroker = cl.loadClass("javax.help.HelpBroker");
				Class clHelpEnabler = cl.loadClass("javax.help.CSH$DisplayHelpFromSource");
				 	Constructor cnstHE = clHelpEnabler.getConstructor(new Class[]{clHelpBroker});
					ActionListener hl = (ActionListener)cnstHE.newInstance(new Object[]{selfRef.mainHB});
					help_menu.addActionListener(hl);

				// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
				// ALL HELP SUPPORT IS CONTROLLED BY THIS FLAG : bHelpInitialised
				// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
					bHelpInitialised = true;
				}
				catch (ClassNotFoundException e)
				{	
				 	DvUtils.writetoTrace("Failure initialising help: "+e.toString());
				}
 				catch (Exception e)
  				{
 					DvUtils.writetoTrace("Failure initialising help: "+e.toString());
   			    }
         	}
        	catch (Exception e)
		 	{
             DvUtils.writetoTrace("Help Set "+helpsetName+" not found? "+e.toString());
		 	}
                            // ************** END Help stuff
          }

         if (false == bHelpInitialised)
		 {
             JOptionPane.showMessageDialog(selfRef,
                                           new String[]{"Help initialization failed",
                                                        "Is jhall.jar from JavaHelp on bootclasspath/classpath? ",
                                                        "######################################################",
                                                        "Help will be unavailable for this session"},
										   "Dumpviewer", 
										   JOptionPane.INFORMATION_MESSAGE);
		     DvUtils.writetoTrace("Help initialization failed (jhall.jar on classpath?) ");
         } 


        DvUtils.writetoTrace(" initHelp exit");
    }
    
	public static void displayAbout(String menuSelection)
    {
		DvUtils.writetoTrace(" displayAbout entry");
		// Shows a fixed identification string in an information dialog.
		JOptionPane.showMessageDialog(null, "@(#)src/classes/sov/com/ibm/jvm/dump/format/Dumpviewer.java, ras, hs142, 20050917 1.35", "Dumpviewer", JOptionPane.INFORMATION_MESSAGE);
    	DvUtils.writetoTrace(" displayAbout exit");
	}
	
    /**
     * Appends msg to the message text area and de-iconifies the message frame; it does nothing
     * until selfRef is set. Once the old text is over 10000 characters its first 5000 are dropped,
     * so 12000 characters become the last 7000 before msg is added.
     */
    public static void showMessage(String msg, boolean modal)
    {
        
        if (null != selfRef)
        {
            try
            {
                if (null == msg_text)
                {
                    msg_text = new JTextArea();
                }
              	String oldmsg = msg_text.getText();
            	if (oldmsg.length() > 10000)
            	{
            	    oldmsg = oldmsg.substring(5000);
            	}
            	String newmsg = oldmsg+msg;
             	// Without a message frame the text is still set, and the resulting
             	// NullPointerException is traced and ignored.
             	try
         		{
             	   msg_text.setText(newmsg);
                   message_frame.setIcon(false);
             	}
             	catch (NullPointerException npe)
             	{
             	   DvUtils.writetoTrace(" NullPointerException trapped and ignored in showMessage !!!");
             	}
            }
            catch (PropertyVetoException pve) {}
        }
    }     
    
    /**
     * Enables every menu built by the last setupMenuBar; refreshMenuBar calls it only when a dump
     * is loaded.
     */
    public static void enableMenus()
    {
    	for (int i=0;i<fullMenu.length;i++)
    	{
    		fullMenu[i].setEnabled(true);
    	}
    	return;
	}   
	
	/**
	 * Returns the first item whose name equals the text exactly, or null; unlike the action
	 * listener it does not trim history suffixes.
	 */
	public static DvMenuItem findDvMenuItem(String menuItemText)
	{
	    DvMenuItem temp = null;
	    for (int i=0; i<fullMenuItems.length; i++)
	    {
	        // Compare against the DvMenuItem item name
	        if (fullMenuItems[i].itemName.equals(menuItemText) )
	        {
	            temp = fullMenuItems[i];
	            i = fullMenuItems.length;
	        }
	    }
	    return temp;
	}

	/**
	 * Needs status, which addStatusLine creates during construction.
	 */
	public static void setStatusLine(String text)
	{
		status.setText(text);
	}
	
	public static JInternalFrame getInternalFrame(String frameTitle, int properties, int frameStyle)
	{
		return theIFM.createNewFrame(frameTitle,properties,frameStyle);
	}

	public static JInternalFrame getInternalFrame(String frameTitle, int properties, int frameStyle, String associate)
	{
		return theIFM.createNewFrame(frameTitle,properties,frameStyle,associate);
	}

	/**
	 * Attaches the mouse listener stored for the given internal frame to the object when it is a
	 * Component, and returns that listener; returns null when the object is not a Component or the
	 * frame has no listener.
	 */
	public static DvMouseListener addMouseListener(JInternalFrame aIframe, Object aObject)
	{
		DvUtils.writetoTrace("Dumpviewer:addMouseListener entry");
		DvifmFrame temp_iframe = null;
		DvMouseListener temp_listener = null;
		if (aObject instanceof Component)
		{
			temp_iframe = Dvifm.findDvifmFrame(aIframe);
			temp_listener = temp_iframe.mouseListener;
			if (null != temp_listener)
			{
				((Component)aObject).addMouseListener(temp_listener);
			}
			else DvUtils.writetoTrace("... mouse listener not found (null)");
		}
		DvUtils.writetoTrace("Dumpviewer:addMouseListener exit");
		return temp_listener;
	}

	/**
	 * Asks whether to traverse the heaps and returns true when the user says yes, whether or not a
	 * traversal is started; with spawnTraversal it starts a worker that opens a "Heap Traversal"
	 * frame showing the object summary.
	 */
	public static boolean heapsTraversedQuery(boolean spawnTraversal)
	{
		boolean bHTQ = false;
		if ( JOptionPane.showConfirmDialog(selfRef,
		                                   heapTraverseQuestion,
		                                   "Dumpviewer",
		                                   JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
		{
			if (true == spawnTraversal)
			{
				new SwingWorker()
				{																
	 				 Vector response;
	 				 public JTextArea jText;
					 public Object construct()
	 				 {			
						  response = new Vector();	 				 
	 				 	Object theResult = null;
	                    // A new response wrapper around a fresh vector is given to the objects
	                    // command plugin before the summary is displayed.
	                    DvObjectsCommands.that.cpr = new CommandPluginResponse(response); 

					 	JInternalFrame tempIframe = theIFM.createNewFrame("Heap Traversal", theIFM.getDefaultProperties(), 0);
						// A 430 high, 450 wide frame at x 5, 530 pixels above the main frame's
						// bottom.
						addIFrameToDesktop(tempIframe, 430, 450, 5, selfRef.getHeight()-530); 
		    	        jText = new JTextArea ("",8,25);
	 				 	jText.setEditable(false);
						theIFM.addContentToFrame(tempIframe,jText);
	 					DvObjectsCommandsGui.displayObjectSummary(objectStats, jText);
	 					
	 					return theResult;
	 				 }
	 				 public void finished() 
					 {
						// When the worker completes, the collected objectStats are converted to
						// text and appended below the summary.
						String textToDisplay = DvUtils.convertResponse(objectStats, false);
						jText.append(textToDisplay);
					 }
	 			}.start();
	        }
			bHTQ = true;
		}

	    return bHTQ;
	}
	
	public static void heapTraversalOngoing()
	{
		JOptionPane.showMessageDialog(selfRef,
		                              "Unable to execute this command until heap traversal finishes",
		                              "Dumpviewer",
		                              JOptionPane.INFORMATION_MESSAGE );
	}
	
	public static void genericInfoMessage(String msg)
	{
		JOptionPane.showMessageDialog(selfRef,
		                              msg,
		                              "Dumpviewer",
		                              JOptionPane.INFORMATION_MESSAGE );
	}

	/**
	 * Cuts the text down to its leading run of hex digits, so "1a2b (obj)" becomes "1a2b", asks
	 * the saved base commands what lies there, then offers memory, format or object actions. Only
	 * a choice starting with "F" opens a frame here, a "Format As" input frame for the address.
	 */
	public static void doDefaultDoubleClick(String address)
	{
		Vector foundDetails = new Vector();
		address = address.split("[^0-9a-fA-F]", 2)[0];
		savedDvbc.verbModifier = address;
		savedDvbc.whatIs(foundDetails);
		String forDisplay = DvUtils.convertResponse(foundDetails, false);

		String[] options = {"Memory @ 0x"+address,
							"Format 0x"+address,
							"Display object"};
		try
		{
			Object response = JOptionPane.showInputDialog(null,
					 forDisplay+"\n\nChoose one",
					 "Input", JOptionPane.INFORMATION_MESSAGE,
					 null, options, options[0] );
			// Parsing doubles as a check that a hex address is present; for text with no leading
			// hex digits the empty string fails to parse and the exception is swallowed, so
			// nothing opens.
			long targetaddress = Long.parseLong(address,16);
			if (null != response && true == ((String)response).startsWith("F"))
			{
				JInternalFrame jifTemp = theIFM.createNewFrame("Format As input", theIFM.getDefaultProperties(), 6);
				addIFrameToDesktop(jifTemp, 270, 320, 350, 200);
				DvFormatAs formatAsTemp = new DvFormatAs(jifTemp,dvConsole,address);
			}
		}
		catch (java.lang.NumberFormatException nfe){}
	}

	/**
	 * Only text areas are handled: the text after the first "0x" or "0X" in the selection goes to
	 * the string form of this method, and a selection without one is ignored.
	 */
	public static void doDefaultDoubleClick(MouseEvent me)
	{
		Object source = me.getSource();
		if (source instanceof String)   {}
		if (source instanceof JTree)  {}
		if (source instanceof JTable)  {}
		if (source instanceof JTextArea)
		{
			String localString = ((JTextArea)source).getSelectedText();
			int spot = (localString.toUpperCase()).indexOf("0X");
			if ( -1 != spot )
			doDefaultDoubleClick(localString.substring(spot+2));
		}
	}

	/**
	 * Returns the index of the option the user picked, or -1 when the dialog is cancelled; options
	 * must hold at least one entry because the first is the default.
	 */
	public static int chooseAValue(String options[], String prompt)
	{
		int response = -1;
		Object theResponse = JOptionPane.showInputDialog(null,
				 prompt,
				 "Input", JOptionPane.INFORMATION_MESSAGE,
				 null, options, options[0] );	
		if (null != theResponse)
		{
			for (int i=0; i<options.length; i++)
			{
				if (((String)theResponse).equals(options[i]))
				{
					response = i;
					i=options.length;
				}
			}		
		}
		return response;
	}
	
	/**
	 * Rebuilds the whole menu bar, for instance after plugins change, and re-enables the menus if
	 * a dump is already loaded.
	 */
	public static void refreshMenuBar()
	{
        selfRef.setupMenuBar(desktop);
	    if (null != DvConsole.theDump)
	    {
			enableMenus();
	    }
	}
	
	// Inner classes
	class DvComponentListener implements ComponentListener
	{
		public DvComponentListener()
		{
			;
		}

		public void componentHidden(ComponentEvent arg0) {}

		public void componentMoved(ComponentEvent arg0) {}

		/**
		 * Keeps the status frame pinned to the bottom with the same geometry addStatusLine uses,
		 * once it exists.
		 */
		public void componentResized(ComponentEvent arg0)
		{
			if (null != status_frame)
				status_frame.reshape(0,getHeight()-80,getWidth()-10,30);
		}

		public void componentShown(ComponentEvent arg0) {}
	}

	/**
	 * Handles both checkbox items. The window-manager item cannot be turned off: a deselect
	 * selects it again, and the selected branch builds the frame only the first time. The trace
	 * item switches System.err tracing and verbose output together.
	 */
	static class CheckBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			Object source = e.getItemSelectable();
	
			boolean selected = true;
			if (e.getStateChange() == ItemEvent.DESELECTED)
			{
				selected = false;
			}
	
			if (source == wm)
			{
				if (!selected)
				{
					wm.setSelected(true);
				}
				else if(false == Dumpviewer.bWindowManagerIsGo)
					{
						setupWMFrame();
						Dumpviewer.bWindowManagerIsGo = true;
					}
			}
			else if (source == systemErrTrace)
			{
				DvConsole.bSystemErrTrace = selected;
				DvUtils.setVerbose(DvConsole.bSystemErrTrace);
			}
		}
	}

	/**
	 * A double-click on a window-manager tree row uses the row's title to find the matching frame
	 * and select it; single clicks and any lookup failure, such as no selection, are ignored.
	 */
	static class WMMouseListener implements MouseListener
	{
		private JInternalFrame whatIframe = null;
	
		public void setOwner(JInternalFrame aIframe)
		{
			whatIframe = aIframe;
			return;
		}
	
	    public void mouseClicked(MouseEvent e)
	    {
			int clickCount = e.getClickCount();

			DvUtils.writetoTrace("Mouse click in the Window Manager - count "+clickCount);
			    	             		
			if (clickCount > 1)
			{
			    try
			    {
			        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
			               theIFM.findTree(whatIframe).getLastSelectedPathComponent();
			        if (node != null)
			        {
			            DvifmFrame tempFrame = Dvifm.
			  		               findDvifmFrame((String)node.getUserObject());
			            theIFM.setIFrameSelected(tempFrame.iframe);
			        }
			    }
			    catch (Exception npe) {}
			}
		}
	
		public void mousePressed(MouseEvent e) {}

		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {} 
	}


	/**
	 * Handles right-button double-clicks on a tree row inside the frame given to setOwner, which
	 * must be called before any click arrives. In a "Class Summary" frame the row text opens a
	 * class-details window; elsewhere the hex after "0x" in the row text goes to
	 * doDefaultDoubleClick.
	 */
	static class FormatMouseListener implements MouseListener
	{
		private JInternalFrame whatIframe;
		private JTree whatJTree;
	
		public FormatMouseListener() {}

		
		public void setOwner(JInternalFrame aIframe)
		{
			whatIframe = aIframe;
			return;
		}
	
		public void mouseClicked(MouseEvent e)
		{
			int clickCount = e.getClickCount();
			whatJTree = (JTree)e.getSource();
		    DvUtils.writetoTrace("Mouse click in Format Mouse Listener - count "+clickCount);
		    boolean bClassSummary = false; 
		    DvUtils.writetoTrace(" Window title is - "+whatIframe.getTitle());
		    if (whatIframe.getTitle().equals("Class Summary"))
		    {
					bClassSummary = true;
		    }        
			// Any click without the right button, and any single right click, only traces.
			if ( (( e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK))
			{
				DvUtils.writetoTrace(" .... its the right mouse button");
				if (clickCount > 1)  // Really, if right mouse !!
				{
					DvUtils.writetoTrace(" .... and a double click");
					
					// -1 means the click missed every row, and then nothing is selected or opened.
					int selRow = whatJTree.getRowForLocation(e.getX(), e.getY());
        			if(selRow != -1)
        			{
            			whatJTree.setSelectionRow(selRow);
    				    String address = ((DefaultMutableTreeNode)
                                		  whatJTree.getLastSelectedPathComponent()).getUserObject().toString();
                   		if (false == bClassSummary)
                   		{
	   					    int spot = (address.toUpperCase()).indexOf("0X");
							if ( -1 != spot )
							Dumpviewer.doDefaultDoubleClick(address.substring(spot+2));
              	    	}
                   		else
                   		{
							DvUtils.writetoTrace("Will launch new window for "+address);
							JInternalFrame classDetailsWindow = theIFM.createNewFrame(address+" details", theIFM.getDefaultProperties(), 6);
							addIFrameToDesktop(classDetailsWindow, 400, 420, 250, 150);
							DvUtils.setTheIFM(theIFM);
							DvClassDetailsDisplay cdd = new DvClassDetailsDisplay(classDetailsWindow, Dumpviewer.dvConsole, address, null);
                        }   
        			}
				}
				else
				{
					DvUtils.writetoTrace(" .... just a single click");
				}
			}
			else
			{
				DvUtils.writetoTrace(" .... its the left mouse button");
			}

		}
	
		public void mousePressed(MouseEvent e) {}

		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {} 
	}
	
	/**
	 * Read-only table model. Built without value arrays, every cell is Integer 0; with arrays,
	 * columns 0 to 2 come from the three long arrays and any further column is Long 0. Column
	 * names default to "C1".."C6", and each instance has its own names array.
	 */
	static class AsidTableModel extends AbstractTableModel
	{
		boolean valsgiven = false;
			
		long col1_vals[];
		long col2_vals[];	
		long col3_vals[];	
			
	    String[] columnNames = {"C1",
	                            "C2",
	                            "C3",
	                            "C4",
	                            "C5",
	                            "C6",
	                            };
	                            
		int nRows;
		int nColumns;
    
    	public int getColumnCount() {
    	    return nColumns;
    	}
    
    	public String getColumnName(int col) 
    	{
	        return columnNames[col];
    	}
	
		public int getRowCount() 
		{
        	return nRows;
    	}
    
    	public Object getValueAt(int row, int col) 
    	{
    		if (false == valsgiven)
    			return new Integer(0);

			if (col == 0)
			{
        		return new Long(col1_vals[row]);
            }
			if (col == 1)
			{
        		return new Long(col2_vals[row]);
            }
			if (col == 2)
			{
        		return new Long(col3_vals[row]);
            }
            return new Long(0);

   		}
    
    	/**
    	 * Edits are discarded; the model never changes after construction.
    	 */
    	public void setValueAt(Object value, int row, int col)
    	{
    	}
    
        /**
         * Copies up to six names in order; a shorter array stops at its end through the caught
         * exception, so three names leave "C4" to "C6" in place.
         */
        public AsidTableModel(int rows, int cols, String[] columns)
        {
  			nRows = rows;
  			nColumns = cols;
		
			try
	  		{
     			columnNames[0] = columns[0];
     			columnNames[1] = columns[1];
  	      		columnNames[2] = columns[2];
         	    columnNames[3] = columns[3];
        	    columnNames[4] = columns[4];
            	columnNames[5] = columns[5];
			}
    	    catch (ArrayIndexOutOfBoundsException e) {}
		}

		/**
		 * The column count comes from the names array, so with more than six names getColumnName
		 * fails past index 5; each value array must hold at least rows entries.
		 */
		public AsidTableModel(long col1[], long col2[], long col3[], int rows, String[] columns)
		{
 			valsgiven = true;
 			
 			nRows = rows;
 	        nColumns = columns.length;
 		    col1_vals = col1;
 		    col2_vals = col2;
 		    col3_vals = col3;	
		
			try
	  		{
     			columnNames[0] = columns[0];
     			columnNames[1] = columns[1];
  	      		columnNames[2] = columns[2];
         	    columnNames[3] = columns[3];
        	    columnNames[4] = columns[4];
            	columnNames[5] = columns[5];
			}
    	    catch (ArrayIndexOutOfBoundsException e)
    	    {
    	
    	    }
		};
	}// nested class
	
}
