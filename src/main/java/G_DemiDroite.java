/*
 * Ray from origin a through b, built on the line class. memeCote rejects points behind a.
 * Proximity tests, perpendicular feet and constrained placement all apply that rule, so nothing
 * falls on the opposite half-line.
 */
import java.awt.Graphics;

// ***************************************************
// Objet graphique demi-droite
// ***************************************************
class G_DemiDroite extends G_Droite {
	// ***************************************************
	// Constructeur (demi-droite)
	// on passe en param?tres l'origine et un second point
	// ***************************************************
	public G_DemiDroite(G_Point f_a, G_Point f_b) {
		super(f_a,f_b);

		cs = 1;
		// cs counts one dependency, the origin f_a, which is placed first.
		listcs = new G_Element[cs+1];
		listcs[0] = f_a;

		type = "ray";
	}

	// ***************************************************
	// Affichage
	// ***************************************************
	public void traceElement(Graphics g, boolean avectexte) {
		if (utilisable) {
			g.setColor(couleurElem);
			
			traceDemiDroite(a.x, a.y, b.x, b.y, epaisseur, g);
		}
	}
	
	// ***************************************************
	// Cote dune droite
	// ***************************************************
	public boolean memeCote(double x, double y) {
		double vx = b.x-a.x;
		double vy = b.y-a.y;
		
		if (vx==0&&vy==0) return false;
		// Positive dot product of direction and (a − p) means p is behind a; with a=(0,0),
		// b=(1,0), p=(−2,0) it gives 2, so false, while p=(3,0) gives −3, so true.
		if ((vx*(a.x-x) + vy*(a.y-y))>0.01) return false;
		
		return true;
			
	}
	
	// ***************************************************
	// Pied de la perpendiculaire d'un point sur une droite
	// ***************************************************
	public G_Point piedPerpendiculaire(double x,double y){
		G_Point g=super.piedPerpendiculaire(x,y);
		// The foot is kept only if it is not behind a along the dominant inherited direction
		// component, with a 0.01 margin; a near-zero direction gives null.
		if (dx <-0.01 ){if (a.x-g.x<0.01) return g; else return null;}
		else if (Math.abs(dx)>0.01){if (g.x-a.x<0.01) return g; else return null;}
		else if (dy <-0.01 ){if (a.y-g.y<0.01) return g; else return null;}
		else if (Math.abs(dy)>0.01){if (g.y-a.y<0.01) return g; else return null;}
		else return null;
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
	// Placement d'un point contraint sur la demi droite
	// ***************************************************
	public void poseContrainte(double x, double y, G_Point pp) {
		if (utilisable) {
			// A mouse position behind the origin clamps the point to a, with percentage 0.
			if (memeCote(x,y)==false) {
				pp.x=a.x;
				pp.y=a.y;
				pp.fixePourcentage(0.);
			}
			else super.poseContrainte(x, y, pp);
		}
	}

}
