import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Fenetre non modale de CabriJava.vraiment : comme MsgDialog2, et la figure
 * reprend le focus quand elle se ferme.
 */
public class MsgDialog3 extends MsgDialog2 {
    public MsgDialog3 (Frame parent, String message, int num, final CabriJava figure) {
		super (parent, message, num);
		addWindowListener (new WindowAdapter() {
			// windowClosed comes after dispose, so the figure gets focus back whichever way the
			// dialog closes.
			public void windowClosed (WindowEvent e) {figure.requestFocus();}
		});
	}
}
