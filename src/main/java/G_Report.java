/** Classe du point obtenu par report d'une mesure (en cm) : a partir d'un point
 *  dans une direction, sur un cercle, sur un axe d'un repere ou sur une droite,
 *  une demi-droite ou un vecteur depuis son origine
 */
class G_Report extends G_Point {

    /** l'element sur lequel la mesure est reportee */
    G_Element support;

    /** le point du cercle d'ou part le report */
    G_Point depart=null;

    /** la mesure reportee */
    G_Texte mesure;

    /** numero de l'axe du repere */
    int indice;

    /** direction du report a partir d'un point (en radians, a l'ecran) */
    double angle;

    /** report sur le cercle c a partir de son point p */
    public G_Report(G_Cercle c,G_Point p,G_Texte mesure) {
	this(c,mesure);
	depart=p;
    }

    /** report sur l'axe i du repere a */
    public G_Report(G_Axes a,int i,G_Texte mesure) {
	this(a,mesure);
	indice=i;
    }

    /** report a partir du point p dans la direction angle */
    public G_Report(G_Point p,G_Texte mesure,double angle) {
	this(p,mesure);
	this.angle=angle;
    }

    /** report sur une droite, une demi-droite ou un vecteur depuis son origine */
    public G_Report(G_Element e,G_Texte mesure) {
	super(0,0);
	this.deplacable=false;
	this.support=e;
	this.mesure=mesure;
    }

    /** calcul du point reporte */
    public void calculreport() {
	// valeur is in cm; CabriJava.coeff converts it to pixels.
	double d=mesure.valeur*CabriJava.coeff; // longueur en pixels
	if (support instanceof G_Cercle) {
	    // arc de longueur d parcouru dans le sens direct
	    G_Cercle c=(G_Cercle)support;
	    x=depart.x;
	    y=depart.y;
	    // Arc length over radius gives the turn in radians. The sine is negated for the
	    // screen-direct sense with y pointing down.
	    rotation(c.centre,Math.cos(d/c.rayon),-Math.sin(d/c.rayon));
	}
	else if (support instanceof G_Axes) {
	    // le point de coordonnee la mesure sur l'axe
	    G_Axes a=(G_Axes)support;
	    // On an axis the measure counts axis units, so it scales the unit vector rather than using
	    // coeff.
	    x=a.origine.x+mesure.valeur*a.dx[indice];
	    y=a.origine.y+mesure.valeur*a.dy[indice];
	}
	else if (support instanceof G_Point) {
	    x=((G_Point)support).x+d*Math.cos(angle);
	    y=((G_Point)support).y+d*Math.sin(angle);
	}
	else {
	    G_Droite dr=(G_Droite)support;
	    // The distance d is measured from a along the unit direction from a to b, so a vector or
	    // half-line starts from its origin.
	    double lg=dr.a.distance(dr.b.x,dr.b.y);
	    x=dr.a.x+d*(dr.b.x-dr.a.x)/lg;
	    y=dr.a.y+d*(dr.b.y-dr.a.y)/lg;
	}
    }

    /** ordre de reevaluation */
    public void miseAJour() {
	// depart is set only for a circle report; otherwise it stays null and passes this check.
	if (support.utilisable && mesure.utilisable && (depart==null || depart.utilisable)) {
	    utilisable=true;
	    calculreport();
	}
	else utilisable=false;
    }
}
