/** Classe du point image par l'inversion
 */
class G_Inversion extends G_Point {

    /** le point dont on veut l'image */
    G_Point a;

    /** le cercle d'inversion, ou eventuellement l'arc de cercle */
    G_Cercle cercle;
    G_Arc arc=null;

    /** Constructeur qui cree un point image par inversion
     */
    public G_Inversion(G_Point a,G_Cercle cercle) {
	super(0,0);
	this.deplacable=false; //le point est une variable et n'est pas deplacable
	this.a=a;
	this.cercle=cercle;
    }

    /** idem que ci-dessus,mais avec un arc */
    public G_Inversion(G_Point a,G_Arc arc) {
	super(0,0);
	this.deplacable=false; //le point est une variable et n'est pas deplacable
	this.a=a;
	this.arc=arc;
    }


    /** calcul du point image
     */
    public void calculinversion() {
	G_Point p1;
	double xa,ya;
	double distpuis;
	// When an arc is set it takes precedence over the circle, and only its centre and radius are
	// used.
	if (arc!=null) {
	    xa=arc.centre.x;ya=arc.centre.y;distpuis=arc.rayon;p1=arc.centre;
	}
	else {
	    xa=cercle.centre.x;ya=cercle.centre.y;distpuis=cercle.rayon;p1=cercle.centre;
	}
	deplacable=false;
	double xn1=a.x-xa;
	double yn1=a.y-ya;
	// A point within 0.01 of the centre has no finite image, so the point is marked unusable and
	// its coordinates are left unchanged.
	if (Math.abs(xn1)<0.01 && Math.abs(yn1)<0.01) {
	    utilisable=false;
	    return;
	}
	double ddc=p1.distance(a.x,a.y);
	double dist;
	if (Math.abs(xn1)>0.01) {
	    // dist² divided by xn1 equals r²·xn1/|PA|². For example, with r=2 and A-O=(1,0), x=4+xa.
	    dist=distpuis*Math.abs(xa-a.x)/ddc;
	    x=dist*dist/xn1+xa;
	}
	else x=xa;
	if (Math.abs(yn1)>0.01) {
	    dist=distpuis*Math.abs(ya-a.y)/ddc;
	    y=dist*dist/yn1+ya;
	}
	else y=ya;
    }

    /** ordre de reevaluation
     */
    public void miseAJour() {
	G_Element e=null;
	if (arc!=null) e=arc;else e=cercle;
	if (e.utilisable && a.utilisable) {
	    utilisable=true;
	    calculinversion();
	}
	else utilisable=false;
    }
}
