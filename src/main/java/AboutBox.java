/*
 * Builds and shows a modal, non-resizable about dialog entirely from its constructor. The top row
 * holds a LogoCanvas and a large red title, the middle holds three right-aligned red text lines,
 * and the bottom holds an OK button. Both the OK button and the window's close request dispose the
 * dialog. After packing, the dialog is centered over its parent and shown; because it is modal,
 * show() does not return until the dialog is disposed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;


public class AboutBox extends Dialog {
    private Image logo = null;
    private LogoCanvas Canvas = null;
    private Button ok;

    public AboutBox (Frame parent) {
		super (parent, "", true);
		setResizable(false);
		setBackground(new Color(240,240,240));
		
		String os = System.getProperty ("os.name");
		String dialog_font = "";
		// The font family depends on a case-sensitive match in os.name: "Windows 98" or "Mac OS X"
		// give "Dialog", and anything else, such as "Linux", gives "Serif".
		if (os.indexOf ("Mac") == -1 && os.indexOf ("Win") == -1) { dialog_font = "Serif";}
						else {dialog_font = "Dialog";}
		//------panneau pour affichage du logo de l'applet-----
		
		Panel p1 = new Panel (new FlowLayout());
		Canvas = new LogoCanvas();
		p1.add(Canvas);
		
		//------label pour affichage du nom-----
     
        Label rlabel = new Label ("CabriJava Reader", Label.CENTER);
        rlabel.setFont (new Font (dialog_font, Font.PLAIN, 28));
        rlabel.setForeground (Color.red);
        p1.add (rlabel);
		
		
		//------Panel pour affichage du titre-----
		Panel p2 = new Panel (new BorderLayout());
		
		Label Legende1 = new Label("author@mail.example ", Label.RIGHT);
		Legende1.setFont (new Font (dialog_font, Font.PLAIN, 12));
		Legende1.setForeground(new Color(204,0,0));
		p2.add(Legende1, BorderLayout.NORTH);
		
		Label Legende2;
		Legende2 = new Label ("http://www.geometry.example/reader ", Label.RIGHT);
		Legende2.setFont (new Font (dialog_font, Font.PLAIN, 12));
		Legende2.setForeground(new Color (204,0,0));
		p2.add (Legende2, BorderLayout.CENTER);
		
		
		
		Label Legende3;
		Legende3 = new Label ("version 1.O beta 4 - October 2000 ", Label.RIGHT);
		Legende3.setFont (new Font (dialog_font, Font.PLAIN, 12));
		Legende3.setForeground (new Color (204,0,0));
		p2.add (Legende3, BorderLayout.SOUTH);
		
		//------Panel pour le bouton OK-----
		Panel p0 = new Panel (new FlowLayout());
		p0.add (ok = new Button("OK"));
		
		add (p1,  BorderLayout.NORTH);
		add (p2,  BorderLayout.CENTER);
		add (p0,  BorderLayout.SOUTH);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e){dispose();}
		});
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose();
			}
		});

		// pack() must run first so that getPreferredSize() below reflects the laid-out content.
		// The parent must already be on screen, because getLocationOnScreen() throws otherwise.
		pack();
		Dimension d = parent.getSize();
		Point p = parent.getLocationOnScreen();
		// Centers the dialog on the parent: a 600x400 parent at (100,50) with a 300x200 dialog
		// gives (250,150).
		setLocation (p.x+(d.width-getPreferredSize().width)/2, p.y+(d.height-getPreferredSize().height)/2);
		show();
		}
}
