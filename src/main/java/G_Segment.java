import java.awt.Graphics;

/**
 * Segment [ab] : droite limitee a ses deux extremites, qui sont ses deux ancetres.
 */
class G_Segment extends G_Droite {

  /** construit le segment [ab] */
  public G_Segment(G_Point arg1, G_Point arg2) {
    super(arg1,arg2);
    type="segment";
    // Les macros prennent les extremites d'un segment dans listcs.
    cs=2;
    listcs=new G_Element[cs];
    listcs[0]=arg1;
    listcs[1]=arg2;
  }

  /** trace le segment entre ses extremites */
  public void traceElement(Graphics g, boolean arg) {
    if (utilisable) {
      g.setColor(couleurElem);
      traceLigneEpaisse(a.x,a.y,b.x,b.y,epaisseur,true,g);
      if ((etiquette!=null) && arg) {
	etiquette.x=(int) Math.round(a.x);
	etiquette.y=(int) Math.round(a.y);
	etiquette.traceElement(g,true);
      }
    }
  }

  /** vrai si la projection du point (x,y) sur (ab) tombe entre a et b */
  public boolean memeCote(double x, double y) {
    double vx=b.x-a.x;
    double vy=b.y-a.y;
    // The projection stays between a and b when pscal lies between 0 and |ab|^2. The 0.01 slack is
    // in squared pixels.
    double pscal=vx*(x-a.x)+vy*(y-a.y);
    // Meme tolerance de 0.01 que la demi-droite, a chaque bout.
    return (pscal>=-0.01) && (pscal<=vx*vx+vy*vy+0.01);
  }

  /** pied de la perpendiculaire, null s'il tombe hors du segment */
  public G_Point piedPerpendiculaire(double x, double y) {
    G_Point p=super.piedPerpendiculaire(x,y);
    if (memeCote(p.x,p.y)) return p;
    else return null;
  }

  /** calculs pour savoir si un point est sur le segment */
  public boolean presElement(int xs, int ys, double tolerance) {
    // The point must be both within the band around the line and between the two ends.
    return super.presElement(xs,ys,tolerance) && memeCote(xs,ys);
  }

  /** pose le point q sur le segment au plus pres de (x,y),
      a l'extremite la plus proche si sa projection tombe dehors */
  public void poseContrainte(double x, double y, G_Point q) {
    if (utilisable) {
      // A projection outside the segment snaps to the nearer end, with percentage 0 or 1.
      if (memeCote(x,y)) super.poseContrainte(x,y,q);
      else if (a.distance(x,y)<b.distance(x,y)) {
	q.x=a.x; q.y=a.y; q.fixePourcentage(0.);
      } else {
	q.x=b.x; q.y=b.y; q.fixePourcentage(1.);
      }
    }
  }

  /** positionne q selon son pourcentage (fraction de [ab] depuis a) ;
      un point de cote de polygone porte en plus le numero du cote au-dessus de 1024 */
  public boolean positionneSelonContrainte(G_Point q) {
    if (utilisable) {
      double p=q.quelPourcentage();
      // Strips the side number: 2048.25 becomes 0.25.
      p-=((int) p>>10)<<10;
      // q is marked usable here, since its position is now set from this segment.
      q.utilisable=true;
      q.x=a.x+p*(b.x-a.x);
      q.y=a.y+p*(b.y-a.y);
    }
    return true;
  }
}
