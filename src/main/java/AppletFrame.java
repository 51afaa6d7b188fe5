/*
 * Runs an Applet inside its own Frame instead of a browser. The by-name overload instantiates the
 * class reflectively and returns null if the class cannot be found or instantiated. Otherwise it
 * passes the applet to the second overload with empty attributes. That overload gives the applet
 * an OurAppletStub wrapping an OurAppletContext, adds it at the center, sizes the frame and places
 * it at (dx,dy), and calls init() then start() before showing it.
 */
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Hashtable;

public class AppletFrame extends Frame {
    static final int dx = 15;
    static final int dy = 15;
    
    // Construction --------------------------------------------------------
    public static AppletFrame startApplet(String appletName, String appletTitle,
										Dimension Taille) 
    {
	Applet applet;
	try {applet = (Applet)Class.forName(appletName).newInstance();} 
	catch (ClassNotFoundException e) {return null;} 
	catch (InstantiationException e) {return null;} 
	catch (IllegalAccessException e) {return null;}
	return startApplet(applet, appletTitle,new Hashtable(), Taille.width,Taille.height);
    }
    
    
    public static AppletFrame startApplet(Applet applet, String appletTitle,
	Hashtable attributes,int width, int height)
    {
	// Set up applet context, stub, and frame
	OurAppletContext appletContext = new OurAppletContext(applet.getToolkit());
	OurAppletStub appletStub = new OurAppletStub(appletContext, attributes);
	// The stub is set before init() so that parameter and context lookups made during init() go
	// through it.
	applet.setStub(appletStub);
	AppletFrame appletFrame = new AppletFrame(appletTitle);
	appletFrame.add("Center", applet);
	appletFrame.pack();
	
	// Set the size
	appletFrame.setSize(width, height);
	appletFrame.setLocation(dx, dy);
	
	// Start applet
	applet.init();
	applet.start();
	
	// Display
	appletFrame.show();
	appletFrame.repaint();
	
	return appletFrame;
    }
    
    /**
     * Constructor
     */
    public AppletFrame(String appletTitle) {
	super(appletTitle);
    }
}
