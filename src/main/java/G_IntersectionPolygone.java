class G_IntersectionPolygone extends G_Intersection {

    /** les 2 polygones */
    G_Polygone p1,p2;
    /** les numeros des cotes qui se croisent */
    int i1,i2;

    /** Constructeur
     */
    public G_IntersectionPolygone(G_Polygone p1,G_Polygone p2,int i1,int i2) {
	deplacable=false;
	this.p1=p1;
	this.p2=p2;
	this.i1=i1;
	this.i2=i2;
	// Side i runs from vertex i to vertex i+1, and the modulo closes the polygon by joining the
	// last vertex back to vertex 0.
	d1=new G_Segment(p1.point[i1],p1.point[(i1+1)%p1.point.length]);
	d2=new G_Segment(p2.point[i2],p2.point[(i2+1)%p2.point.length]);
    }

    /** ordre de reevaluation
     */
    public void miseAJour() {

	if (p1.utilisable && p2.utilisable) {
	    // Being usable is set before the intersection is computed, so intersectionDeDroite can
	    // still clear it when the two sides do not cross.
	    utilisable=true;
	    //mise a jour des intersections(il ne peut y avoir qu'une seule intersection)
	    intersectionDeDroite();
	}
	else utilisable=false;
    }
}
