/**
 * Disposes the CabriReader.DialogCouleur given at construction when that window receives a closing
 * request.
 */
final class DialogCouleurWindowListener extends java.awt.event.WindowAdapter {
		    private final CabriReader.DialogCouleur owner;
		    public void windowClosing(java.awt.event.WindowEvent event) {
			owner.dispose();
		    }
		    DialogCouleurWindowListener(CabriReader.DialogCouleur owner) {
			this.owner = owner;
		    }
}
