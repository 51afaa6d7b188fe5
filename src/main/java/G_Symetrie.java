/** Classe du point symetrique d'un point par rapport a un point (symetrie centrale)
 *  ou a une droite, un cote de polygone ou un axe (symetrie axiale)
 */
class G_Symetrie extends G_Point {

    /** le point dont on veut l'image */
    G_Point p;

    /** le centre de symetrie, ou l'element qui porte l'axe */
    G_Point centre=null;
    G_Element axe;

    /** le cote du polygone ou le numero de l'axe du repere */
    int indice;

    /** symetrique de p par rapport au point c */
    public G_Symetrie(G_Point p,G_Point c) {
	super(0,0);
	this.deplacable=false;
	this.p=p;
	this.centre=c;
	// axe also refers to the centre, so the axe.utilisable test in miseAJour covers central
	// symmetry.
	this.axe=c;
    }

    /** symetrique de p par rapport a la droite d */
    public G_Symetrie(G_Point p,G_Droite d) {
	this(p,d,0);
    }

    /** symetrique de p par rapport au cote i du polygone d */
    public G_Symetrie(G_Point p,G_Polygone d,int i) {
	this(p,(G_Element)d,i);
    }

    /** symetrique de p par rapport a l'axe i du repere d */
    public G_Symetrie(G_Point p,G_Axes d,int i) {
	this(p,(G_Element)d,i);
    }

    private G_Symetrie(G_Point p,G_Element d,int i) {
	super(0,0);
	this.deplacable=false;
	this.p=p;
	this.axe=d;
	this.indice=i;
    }

    /** calcul du point image */
    public void calculsymetrie() {
	if (centre!=null) {
	    x=2*centre.x-p.x;
	    y=2*centre.y-p.y;
	    return;
	}
	G_Point a,b;
	if (axe instanceof G_Polygone) {
	    G_Point[] s=((G_Polygone)axe).point;
	    // Side i runs from vertex i to the next one; the last side wraps back to vertex 0.
	    a=s[indice]; b=s[(indice+1)%s.length];
	}
	else {
	    // For a frame, indice selects which of its two axes is used.
	    G_Droite d=(axe instanceof G_Axes) ? ((G_Axes)axe).axe[indice] : (G_Droite)axe;
	    a=d.a; b=d.b;
	}
	// pied h de la perpendiculaire abaissee de p sur (ab), l'image est 2h-p
	double ux=b.x-a.x, uy=b.y-a.y;
	// t is the fraction of ab at the foot of the perpendicular from p.
	double t=((p.x-a.x)*ux+(p.y-a.y)*uy)/(ux*ux+uy*uy);
	x=2*(a.x+t*ux)-p.x;
	y=2*(a.y+t*uy)-p.y;
    }

    /** ordre de reevaluation */
    public void miseAJour() {
	if (p.utilisable && axe.utilisable) {
	    utilisable=true;
	    calculsymetrie();
	}
	else utilisable=false;
    }
}
