import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * Canevas qui affiche le logo du lecteur (logo.gif, 48x48) dans AboutBox.
 */
public class LogoCanvas extends Canvas {
    static final int largLogo = 48, hautLogo = 48;
    private Image logo;

    public LogoCanvas () {
		// getResource looks for logo.gif next to this class; getImage returns at once and the
		// image loads later.
		logo = Toolkit.getDefaultToolkit().getImage (getClass().getResource ("logo.gif"));
	}

    /** taille du logo, pour le FlowLayout de AboutBox */
    public Dimension getPreferredSize () {
		return new Dimension (largLogo, hautLogo);
	}

    public void paint (Graphics g) {
		// this est l'observateur : le canevas se redessine quand l'image est chargee
		g.drawImage (logo, 0, 0, this);
	}
}
