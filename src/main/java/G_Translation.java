/** Classe du point image d'un point par la translation d'un vecteur
 */
class G_Translation extends G_Point {

    /** le point dont on veut l'image */
    G_Point p;

    /** le segment ou vecteur de a vers b qui donne la translation */
    G_Segment vecteur;

    public G_Translation(G_Point p,G_Segment vecteur) {
	super(0,0);
	this.deplacable=false;
	this.p=p;
	this.vecteur=vecteur;
    }

    /** ordre de reevaluation */
    public void miseAJour() {
	// If either p or the vector is unusable, the image is unusable too, and x and y keep their
	// last values.
	if (p.utilisable && vecteur.utilisable) {
	    utilisable=true;
	    // The image is p moved by b minus a. Example: p (1,2) with a (0,0) and b (3,1) gives
	    // (4,3).
	    x=p.x+vecteur.b.x-vecteur.a.x;
	    y=p.y+vecteur.b.y-vecteur.a.y;
	}
	else utilisable=false;
    }
}
