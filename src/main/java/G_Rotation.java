/** Classe du point image d'un point par une rotation de centre un point
 *  et d'angle donne par un nombre
 */
class G_Rotation extends G_Point {

    /** le point dont on veut l'image, le centre */
    G_Point p,centre;

    /** le nombre qui donne l'angle */
    G_Texte mesure;

    public G_Rotation(G_Point p,G_Point centre,G_Texte mesure) {
	super(0,0);
	this.deplacable=false;
	this.p=p;
	this.centre=centre;
	this.mesure=mesure;
    }

    /** calcul du point image */
    public void calculrotation() {
	// un angle est en radians, un nombre sans unite d'angle est lu en degres
	double angle=mesure.valeur;
	// AngVal values and the listed angle units already hold radians in valeur, as G_Texte stores
	// base units.
	if (!mesure.typval.equals("AngVal") && !mesure.unite.equals("\u00b0") && !mesure.unite.equals("deg")
	    && !mesure.unite.equals("gr") && !mesure.unite.equals("rd"))
	    angle=angle*Math.PI/180.;
	// Starts from p, then rotates about the centre.
	x=p.x;
	y=p.y;
	// sens direct a l'ecran, ou l'axe des y est vers le bas
	rotation(centre,Math.cos(angle),-Math.sin(angle));
    }

    /** ordre de reevaluation */
    public void miseAJour() {
	if (centre.utilisable && p.utilisable && mesure.utilisable) {
	    utilisable=true;
	    calculrotation();
	}
	else utilisable=false;
    }
}
