import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * Fenetre d'erreur non modale (CabriJava.messageOk) : le message sur num lignes et un bouton
 * qui la ferme. CabriJava.affichFenetre lui donne son titre, la place et l'affiche.
 */
public class MsgDialog1 extends Dialog {
    public MsgDialog1 (Frame parent, String message, int num) {
		// false makes the dialog non-modal, so the caller goes on while it is shown.
		super (parent, false);
		//------une ligne du message par label-----
		Panel p1 = new Panel (new GridLayout (num, 1));
		// Consecutive newlines give no empty label, so a blank line in the message takes no row of
		// the grid.
		StringTokenizer st = new StringTokenizer (message, "\n");
		while (st.hasMoreTokens()) p1.add (new Label (st.nextToken()));
		//------Panel pour le bouton OK-----
		Panel p2 = new Panel (new FlowLayout());
		Button ok = new Button ("OK");
		p2.add (ok);
		add (p1, BorderLayout.CENTER);
		add (p2, BorderLayout.SOUTH);
		ok.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {dispose();}
		});
		// The button and the window's close box both dispose of the dialog.
		addWindowListener (new WindowAdapter() {
			public void windowClosing (WindowEvent e) {dispose();}
		});
	}
}
