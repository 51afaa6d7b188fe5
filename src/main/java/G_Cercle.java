import java.awt.Color;
import java.awt.Graphics;

/**
 * Circle defined by a centre point and a radius; the centre is its only parent in listcs, so its
 * usability follows the centre's alone.
 */
class G_Cercle extends G_Element {
	G_Point centre;	// centre
	double rayon;	// rayon
	
	// ***************************************************
	// Constructeur
	// ***************************************************
	public G_Cercle(G_Point f_Centre, double f_Rayon) {
		centre = f_Centre;

		rayon    = f_Rayon;

		// Only the centre is recorded as a parent; the radius is a plain number and does not link
		// this circle to any other element.
		cs = 1;
		listcs = new G_Element[cs];
		listcs[0] = f_Centre;

		type = "circle";
		couleurElem = Color.black;
		
		// A circle built on an unusable centre starts unusable; miseAJour recomputes this flag
		// later from the centre.
		if (f_Centre.utilisable == false) utilisable = false;
	}
	
	// ***************************************************
	// Constructeur `bis'
	//    rayon donne par un point du cercle
	// ***************************************************
	public G_Cercle(G_Point f_Centre, G_Point f_SurCercle) {
		// Delegates with radius 0 so the parent list and defaults are set once, then the radius is
		// replaced by the distance to the second point. That point is not stored, so later moves
		// of it do not change the circle.
		this(f_Centre, 0.);
		
		rayon = f_Centre.distance(f_SurCercle.x,f_SurCercle.y);

	}
	
	// ***************************************************
	// Remplissage formes
	// ***************************************************
	public void rempliElement(Graphics g) {
	    if (utilisable) {
			// Bounding square side is the rounded diameter, e.g. radius 10.4 gives 21.
			int rmb2 = (int) java.lang.Math.round(2 * rayon);
			if (rempli) {
				g.setColor(couleurRempli);		
				// The top-left corner is the centre minus the radius on each axis, rounded
				// separately from the side.
				rempliOvale((int)Math.round(centre.x - rayon), (int)Math.round(centre.y - rayon), rmb2, rmb2, g);
			}
		}
    }
	
	// ***************************************************
	// Affichage formes
	// ***************************************************
	public void traceElement(Graphics g, boolean avectexte) {
		if (utilisable) {
			g.setColor(couleurElem);
		
			// diametre
			int rmb2 = (int) java.lang.Math.round(2 * rayon);

			g.setColor(couleurElem);
			traceOvaleEpaix((int) java.lang.Math.round(centre.x - rayon), (int) java.lang.Math.round(centre.y - rayon), rmb2, rmb2, epaisseur, g);
			
			// The label is drawn at the centre only when avectexte is true.
			if (etiquette != null && avectexte) {		
				etiquette.x = (int) java.lang.Math.round(centre.x); 
				etiquette.y = (int) java.lang.Math.round(centre.y);
				
				etiquette.traceElement(g, true);
			}
		}
	}
	
	// ***************************************************
	// Pr?oximit?
	// ***************************************************
	public boolean presElement(int xs, int ys, double tolerance) {
		// Distance entre le point et le centre
		double dist = centre.distance(xs, ys);

		// Le point est il pr?s du cercle (a tolerance pres)
		return (dist <= rayon + tolerance && dist >= rayon - tolerance);
	}

	// ***************************************************
	// Pose en suivant un point
	// ***************************************************
	public void translation(int ox, int oy, double x, double y) {
		// Le rayon est modifi?
		rayon=centre.distance(x,y);
		// Keeps the label at a fixed offset ro beyond the new radius, along its stored angle teta.
		if(etiquette!=null) {	
			etiquette.posx = (etiquette.ro+rayon)*Math.cos(etiquette.teta);
			etiquette.posy = (etiquette.ro+rayon)*Math.sin(etiquette.teta);
		}
	}
	
	// ***************************************************
	// Calcul de la position pour poser le point sur le cercle
	// ***************************************************
	public void RepositionnePoint(G_Point point){
		// Projects the point radially onto the circle. xn and yn stay 0 when the radius is about
		// 0, which puts the point on the centre.
		double xn=0., yn=0.;
		double DistXCentrePoint = centre.x-point.x;
		double DistYCentrePoint = centre.y-point.y;
		// This may divide by zero when the point is straight above or below the centre; that case
		// is handled by the branch below, so tga is used only when both offsets are nonzero.
		double tga=DistYCentrePoint/DistXCentrePoint;
		
		// Si le rayon est nul, le point est place au centre
	    if (rayon > 1e-5){
			// Point plac? ? gauche ou ? droite
			if (DistYCentrePoint==0){
				// Point at the same height: it goes to the side of the centre it was already on,
				// and a point on the centre goes to the right.
				if (DistXCentrePoint<=0) xn = rayon; else xn = -rayon;
				yn=0.; 
			} // Point plac? en haut ou en bas
			else if (DistXCentrePoint==0) {
				xn = 0.;
				if (DistYCentrePoint<0) yn=rayon; else yn=-rayon; 
			}// Point ailleurs
			else{
				// The vertical offset is tga times xn, so xn squared times (1+tga squared) must
				// equal rayon squared. For example rayon 5 and tga 0.75 give xn 4 and yn 3.
				xn = Math.sqrt(rayon*rayon/(1+tga*tga)); 
				// The sign puts the result on the same side of the centre as the original point.
				if (DistXCentrePoint>0) xn=-xn;
				yn = tga*xn;
			}
		}

		 point.x=centre.x+xn;
		 point.y=centre.y+yn;
	}	

	// ***************************************************
	// Placement d'un point contraint sur le cercle
	// ***************************************************
	public void poseContrainte(double x, double y, G_Point point) {
		// Projects the point first, then turns it by the angle toward the mouse position. The
		// stored fraction is measured from the ray going right from the centre (centre.x+1000).
		if (utilisable) {
			RepositionnePoint(point);
		
			// Angle entre le point projete et le point souris
			double angles = centre.angle(point.x, point.y, x, y);
			
			// Sens de parcours du cercle
			point.rotation(centre, Math.cos(angles), Math.sin(angles));
		
			// Calcul pour sauvegarder le pourcentage (angle / 2 pi)
			point.fixePourcentage(centre.angle2(point.x, point.y, centre.x+1000., centre.y)/(2 * Math.PI));
		}
	}
	
	// ***************************************************
	// Positionnement d'un point contraint sur le cercle selon sa contrainte
	// ***************************************************
	public boolean positionneSelonContrainte(G_Point point) {
		// The return value is always true, even when nothing is moved.
		if (point.utilisable && utilisable) {
			// Sens de parcours du cercle
			double pourc=-point.quelPourcentage();

			// R?cup?re le valeur en radian
			double angles=pourc*2*Math.PI;

			// Point de depart a droite du centre
			point.x=centre.x+rayon;
			// The start is at angle 0 to the right of the centre. The fraction is negated so the
			// rotation matches the direction used when it was saved.
			point.y=centre.y;

			// Rotation autour du centre selon l'angle
			point.rotation(centre, Math.cos(angles), Math.sin(angles));
		}
		
		return true;
	}

	// ***************************************************
	// Mise a jour du cercle
	// ***************************************************
	public void miseAJour() {
		// Le cercle est-il utilisable
		if (centre.utilisable) {
			// Only the centre decides usability; the radius is never checked here.
			utilisable=true;
		}
		else {
			utilisable=false;
		}
	}
}
