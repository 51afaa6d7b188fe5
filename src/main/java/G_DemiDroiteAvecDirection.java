import java.awt.Graphics;

// ***************************************************
// Objet graphique demi-droite parall?le ? une autre
// ***************************************************
class G_DemiDroiteAvecDirection extends G_DroiteAvecDirection {
	// ***************************************************
	// Constructeur (droite)
	// on passe en param?tres le point par lequel passe la droite et
	// un vecteur directeur
	// ***************************************************
	public G_DemiDroiteAvecDirection(G_Point f_a, double f_dx, double f_dy) {
		// The ray starts at a, and b is placed by the parent from the direction.
		super(f_a, f_dx, f_dy);
		
		cs = 1;
		listcs = new G_Element[cs];
		listcs[0] = f_a;

		type = "ray";
	}

	// ***************************************************
	// Affichage
	// ***************************************************
	public void traceElement(Graphics g, boolean avectexte) {
		// Usability is recomputed at every draw from a and b.
		if ((a.utilisable)&&(b.utilisable)) utilisable=true; else utilisable=false;

		if (utilisable) {
			g.setColor(couleurElem);
			
			traceDemiDroite(a.x, a.y, b.x, b.y, epaisseur,  g);
		}
	}
	
	// ***************************************************
	// Cote dune droite
	// ***************************************************
	public boolean memeCote(double x, double y) {
		double vx = b.x-a.x;
		double vy = b.y-a.y;
		
		if (vx==0&&vy==0) return false;
		// Same test as G_DemiDroite: points behind the origin beyond the 0.01 slack are rejected.
		if ((vx*(a.x-x) + vy*(a.y-y))>0.01) return false;
		
		return true;
			
	}
	

	// ***************************************************
	// Proximit?
	// ***************************************************
	public boolean presElement(int xs, int ys, double tolerance) {
		boolean p = super.presElement(xs, ys, tolerance);
		if (p) p=memeCote(xs,ys);
		return p;
	}
	
	// ***************************************************
	// Apres translation du point b(a est accroche)
	// ***************************************************
	public void translation(int ox, int oy, double x, double y) {
		// Dragging turns b about the fixed a by the angle from b to the mouse, so |ab| is kept.
		double teta2=a.angle(b.x,b.y,x,y);
		// Faire dependre la rotation de b de l'angle qu'il fait avec le pt accroch?
			b.rotation(a,Math.cos(teta2),Math.sin(teta2));
	}
	

	// ***************************************************
	// Placement d'un point contraint sur la demi droite
	// ***************************************************
	public void poseContrainte(double x, double y, G_Point pp) {
		if (utilisable) {
			// A point behind the origin snaps to a with fraction 0.
			if (memeCote(x,y)==false) {
				pp.x=a.x;
				pp.y=a.y;
				pp.fixePourcentage(0.);
			}
			else super.poseContrainte(x, y, pp);
		}
	}

}
