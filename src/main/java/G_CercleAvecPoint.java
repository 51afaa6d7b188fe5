/**
 * Circle through a stored point: the radius is always recomputed from the centre and that point.
 */
class G_CercleAvecPoint extends G_Cercle {
	G_Point point; // Point pour definir le cercle
	
	// ***************************************************
	// Constructeur
	// ***************************************************
	public G_CercleAvecPoint(G_Point f_Centre, G_Point f_surcercle) {
		// Calls the radius-only constructor, then adds the second point. Note that listcs holds
		// only the centre.
		super(f_Centre, 0.);
		point = f_surcercle;
		rayon=f_Centre.distance(f_surcercle.x,f_surcercle.y);
		
		if (f_Centre.utilisable == false||f_surcercle.utilisable == false) utilisable = false;
		// The whole circle can be dragged only when both points are free, unconstrained and not
		// derived, meaning not a G_Milieu and, for the point, not part of a regular polygon.
		if (f_Centre.deplacable == false||f_Centre.contrainte ||f_surcercle.deplacable == false||f_surcercle.contrainte ||f_surcercle.polreg!=null||f_surcercle instanceof G_Milieu||f_Centre instanceof G_Milieu) deplacable = false;
	}
	
	// ***************************************************
	// Pose en suivant un point
	//  le cercle entier est deplace
	// ***************************************************
	public void translation(int ox, int oy, double x, double y) {
		double dx=x-ox;
		double dy=y-oy;
		
		// Moves both defining points by the same offset (x-ox, y-oy), so the radius
		// stays the same. The radius is updated later by miseAJour.
		point.translation(ox,oy,point.x+x-ox,point.y+y-oy);
		centre.translation(ox,oy,centre.x+x-ox,centre.y+y-oy);
	}
	

	
	// ***************************************************
	// Placement d'un point contraint sur le cercle
	// ***************************************************
	public void poseContrainte(double x, double y, G_Point pp) {
		if (utilisable) {
			RepositionnePoint(pp);
		
			// Angle entre le point projete et le point souris
			double angles = centre.angle(pp.x, pp.y, x, y);
			
			// Sens de parcours du cercle
			pp.rotation(centre, Math.cos(angles), Math.sin(angles));
		
			// Calcul pour sauvegarder le pourcentage
			// value /6.28 mais equivaut a un/2 pi
			pp.fixePourcentage(centre.angle2(pp.x, pp.y, point.x, point.y)/(2 * Math.PI));
			

		}
	}
	
	// ***************************************************
	// Positionnement d'un point contraint sur le cercle selon sa contrainte
	// ***************************************************
	public boolean positionneSelonContrainte(G_Point pp) {
		if ((pp.utilisable)&&(utilisable))  {
			// Sens de parcours du cercle
			double pourc=-pp.quelPourcentage();

			// R?cup?re le valeur en radian
			double angles=pourc*2*Math.PI;

			// Point de depart sur le point definissant le cercle
			pp.x=point.x;
			// Starts at the defining point, which matches the reference used in poseContrainte.
			pp.y=point.y;
			
			// Rotation autour du centre selon l'angle
			pp.rotation(centre, Math.cos(angles), Math.sin(angles));
		}

		
		return true;
	}
	


	// ***************************************************
	// Mise a jour du cercle, selon l'un ou l'autre des deux
	// points le d?finissant
	// ***************************************************
	public void miseAJour() {
		// Le cercle est-il utilisable
		if (centre.utilisable && point.utilisable) {
				// The radius follows whichever defining point moved, and the label offset is
				// refreshed to match.
				rayon=centre.distance(point.x,point.y);
				utilisable=true;
				if(etiquette!=null){
					etiquette.posx = (etiquette.ro+rayon)*Math.cos(etiquette.teta);
					etiquette.posy = (etiquette.ro+rayon)*Math.sin(etiquette.teta);
				}
			}
		
		else {
				utilisable=false;
			}
		
		
	}

}
