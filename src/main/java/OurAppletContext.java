/*
 * Provides an applet context for running outside a browser. Images come from the supplied toolkit
 * and audio from Applet.newAudioClip. Document requests go to showStatus and are printed on
 * standard output. No other applet is ever found. Streams are kept in a table by key.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Contexte de l'applet hors d'un navigateur : les images passent par le toolkit,
 * les documents ne sont pas affiches, le statut va sur la sortie standard.
 */
class OurAppletContext implements AppletContext {
    private Toolkit toolkit;
    /**
     * Streams by key. A Hashtable rejects null values, so setStream removes the key when given
     * null instead of storing it.
     */
    private Hashtable flux = new Hashtable();

    public OurAppletContext(Toolkit toolkit) {
	this.toolkit = toolkit;
    }

    public AudioClip getAudioClip(URL url) {
	return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
	return toolkit.getImage(url);
    }

    public Applet getApplet(String name) {
	// No applet is known here, so every name lookup returns null.
	return null;
    }

    public Enumeration getApplets() {
	return new Vector().elements();
    }

    public void showDocument(URL url) {
	// The document is not opened; its URL is only printed.
	showStatus(url.toString());
    }

    public void showDocument(URL url, String target) {
	showDocument(url);
    }

    public void showStatus(String status) {
	System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
	if (stream == null) flux.remove(key);
	else flux.put(key, stream);
    }

    public InputStream getStream(String key) {
	return (InputStream) flux.get(key);
    }

    public Iterator getStreamKeys() {
	return flux.keySet().iterator();
    }
}
