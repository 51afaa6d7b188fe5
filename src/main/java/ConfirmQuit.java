/*
 * Asks for confirmation in a modal dialog centered over the parent. The message sits above a row
 * that holds the cancel button and then the confirm button, each labeled with the given text.
 * Cancel only disposes the dialog; confirm calls CabriReader.saveParameters() and then disposes
 * it. Because the dialog is modal, show() in the constructor blocks the caller until the dialog is
 * disposed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConfirmQuit extends Dialog  {
    private LogoCanvas Canvas01 = null;
    private Button ok,cancel;
    private String msglabel,oknom,cancelnom;

    public ConfirmQuit (Frame parent,String msg,String cancelText,String okText) {
		super (parent, true);
		setResizable(false);
		msglabel=msg;
		oknom=okText;
		cancelnom=cancelText;
		
		String os = System.getProperty ("os.name");
		String dialog_font = "";
		if (os.indexOf ("Mac") == -1 && os.indexOf ("Win") == -1) { dialog_font = "Serif";}
						else {dialog_font = "Dialog";}
		
		//------Phrase de confirmation-----
		Panel p01 = new Panel (new FlowLayout());
				  
		Label l1 = new Label(msglabel, Label.CENTER);
		l1.setFont (new Font (dialog_font, Font.PLAIN,12));
		p01.add(l1);
	
		//------Panel pour les deux boutons-----
		Panel p02 = new Panel (new FlowLayout());
		p02.add(cancel=new Button(cancelnom)); 
		p02.add (ok = new Button(oknom));
		
		add (p01,  BorderLayout.NORTH);
		add (p02,  BorderLayout.CENTER);
		
		
		
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e){dispose();}
		});
		
		ok.addActionListener(new ActionListener() {
			// The parameters are saved before dispose(), so the caller blocked in show() resumes
			// only after the save has returned.
			public void actionPerformed (ActionEvent e){CabriReader.saveParameters();dispose();}
		});

		pack();
		Dimension d = parent.getSize();
		Point p = parent.getLocationOnScreen();
		setLocation (p.x+(d.width-getPreferredSize().width)/2, p.y+(d.height-getPreferredSize().height)/2);
		show();
		}
}
