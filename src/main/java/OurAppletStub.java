import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Talon de l'applet hors d'un navigateur : les parametres viennent de la table
 * des attributs, document et code ont pour base le dossier de travail.
 */
class OurAppletStub implements AppletStub {
    private OurAppletContext context;
    private Hashtable attributes;

    public OurAppletStub(OurAppletContext context, Hashtable attributes) {
	this.context = context;
	this.attributes = attributes;
    }

    public boolean isActive() {
	return true;
    }

    public URL getDocumentBase() {
	try {
	    // The working directory as a file URL, so relative names are resolved inside it.
	    return new File(System.getProperty("user.dir")).toURI().toURL();
	} catch (MalformedURLException e) {
	    // A null base is returned if the URL cannot be formed.
	    return null;
	}
    }

    public URL getCodeBase() {
	return getDocumentBase();
    }

    public String getParameter(String name) {
	// An unknown name gives null, as for a missing applet parameter.
	return (String) attributes.get(name);
    }

    public AppletContext getAppletContext() {
	return context;
    }

    /**
     * Resize requests are ignored.
     */
    public void appletResize(int width, int height) {
    }
}
