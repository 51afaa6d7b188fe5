/*
 * Shows a non-modal dialog with a message, a list filled from the given names with the first entry
 * preselected, and a button that only disposes the dialog. Picking a list entry stores that
 * entry's index in choix and immediately calls cab.choixApplet with this dialog. Each selection
 * change is therefore reported while the dialog stays open.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletChoice extends Dialog  implements ItemListener{
	private Button ok;
	int choix=0;
	CabriReader cab;
	public AppletChoice(CabriReader cab,Frame fenetre,String texte,String bouton,String[]liste){
	super (fenetre, "", false);
	this.cab=cab;
	
	String os = System.getProperty ("os.name");
	String dialog_font = "";
	if (os.indexOf ("Mac") == -1 && os.indexOf ("Win") == -1) { dialog_font = "Serif";}
					else {dialog_font = "Dialog";}
	//------Panel pour le texte-----
	
	Panel p0 = new Panel (new FlowLayout());
		
	Label l0 = new Label(texte, Label.CENTER);
	l0.setFont (new Font (dialog_font, Font.PLAIN,12));
	l0.setForeground(Color.black);
	p0.add(l0);
	//------panneau pour liste des applets-----
	Panel p1 = new Panel (new FlowLayout());
	int i;
	List liste_choix= new List();
	for (i=0;i<liste.length; i++) liste_choix.add(liste[i]);
	// A programmatic select() fires no item event, so choix stays 0 until the user picks an entry.
	liste_choix.select(0);
	p1.add(liste_choix,  BorderLayout.SOUTH);
	
	//------Panel pour le bouton OK-----
	Panel p2 = new Panel (new FlowLayout());
	p2.add (ok = new Button(bouton));
	
	add (p0,  BorderLayout.NORTH);
	add (p1,  BorderLayout.CENTER);
	add (p2,  BorderLayout.SOUTH);
	
	
	ok.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e){dispose();}
		});

		
	liste_choix.addItemListener(this);
		
	addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose();}});
	
		
	pack();
	// Because the dialog is non-modal, show() returns at once; toFront() then raises the dialog
	// above its parent.
	show();
	this.toFront();
	}
	
	  public void itemStateChanged (ItemEvent e){
		// For a java.awt.List the event item is the Integer index of the entry, not its text; for
		// example, picking the third name sets choix to 2.
		choix =  ((Integer)e.getItem()).intValue();
		cab.choixApplet(this);
	}
}
