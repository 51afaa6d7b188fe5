import java.awt.Frame;

/**
 * Fenetre d'avertissement non modale (CabriJava.avertis) : comme MsgDialog1, le message sur num
 * lignes et un bouton qui la ferme.
 */
public class MsgDialog2 extends MsgDialog1 {
    public MsgDialog2 (Frame parent, String message, int num) {
		// Same layout and behaviour as MsgDialog1; only the type differs.
		super (parent, message, num);
	}
}
