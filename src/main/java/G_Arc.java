import java.awt.Color;
import java.awt.Graphics;

/**
 * Arc de cercle de centre centre, partant de point1 (qui donne le rayon) et tournant dans le sens
 * direct a l'ecran jusqu'a la demi-droite [centre point2).
 */
class G_Arc extends G_Element {
  G_Point centre, point1, point2;
  double rayon;
  /** ouverture de l'arc en radians, de 0 a 2 pi */
  double angle;

  /** construit l'arc */
  public G_Arc(G_Point centre, G_Point point1, G_Point point2) {
    this.centre=centre;
    this.point1=point1;
    this.point2=point2;
    type="arc";
    couleurElem=Color.black;
    epaisseur=1;
    if (centre.contrainte || point1.contrainte || point2.contrainte ||
	!centre.deplacable || !point1.deplacable || !point2.deplacable) deplacable=false;
    miseAJour();
  }

  /** vrai si le point (x,y) est dans le secteur angulaire de l'arc */
  boolean surArc(double x, double y) {
    // angle2 tourne dans le sens inverse de l'ecran (y vers le bas) : on le prend de (x,y) a
    // point1 pour compter l'angle depuis point1 dans le sens direct a l'ecran.
    return centre.angle2(x,y,point1.x,point1.y)<=angle;
  }

  /** remplit le secteur */
  public void rempliElement(Graphics g) {
    if (utilisable && rempli) {
      g.setColor(couleurRempli);
      int r=(int) Math.round(rayon);
      g.fillArc((int) Math.round(centre.x)-r+figure.origx,(int) Math.round(centre.y)-r+figure.origy,
		2*r,2*r,depart(),(int) Math.round(Math.toDegrees(angle)));
    }
  }

  /** trace l'arc, d'epaisseur epaisseur comme les cercles */
  public void traceElement(Graphics g, boolean avectexte) {
    if (utilisable) {
      g.setColor(couleurElem);
      int x=(int) Math.round(centre.x), y=(int) Math.round(centre.y), r=(int) Math.round(rayon);
      // Offsets from 1-epaisseur to epaisseur-1 draw concentric arcs. Width 2 draws radii r-1, r
      // and r+1.
      for (int i=1-epaisseur;i<epaisseur;i++)
	traceArc(x-r-i,y-r-i,2*(r+i),2*(r+i),depart(),(int) Math.round(Math.toDegrees(angle)),g);
      if (etiquette!=null && avectexte) {
	etiquette.x=x;
	etiquette.y=y;
	etiquette.traceElement(g,true);
      }
    }
  }

  /** angle de depart en degres, celui de point1 a l'ecran */
  int depart() {
    // Screen y points down, so centre.y-point1.y flips it before atan2. This gives the
    // counterclockwise degrees that fillArc and drawArc expect: point1 straight above centre gives
    // 90.
    return (int) Math.round(Math.toDegrees(Math.atan2(centre.y-point1.y,point1.x-centre.x)));
  }

  /** calculs pour savoir si un point est sur l'arc */
  public boolean presElement(int xs, int ys, double tolerance) {
    double dist=centre.distance(xs,ys);
    // Keeps a ring of width 2*tolerance around the radius, then applies the angular test.
    return utilisable && dist<=rayon+tolerance && dist>=rayon-tolerance && surArc(xs,ys);
  }

  /** l'arc entier est deplace avec ses trois points */
  public void translation(int ox, int oy, double x, double y) {
    centre.translation(ox,oy,centre.x+x-ox,centre.y+y-oy);
    point1.translation(ox,oy,point1.x+x-ox,point1.y+y-oy);
    point2.translation(ox,oy,point2.x+x-ox,point2.y+y-oy);
  }

  /** pose le point q sur l'arc au plus pres de (x,y) ; son pourcentage est la fraction de l'arc
      comptee depuis point1 (0 en point1, 1 au bout) */
  public void poseContrainte(double x, double y, G_Point q) {
    if (utilisable) {
      double t=centre.angle2(x,y,point1.x,point1.y);
      // hors de l'arc : a l'extremite la plus proche en angle
      if (t>angle) t=(t-angle<2*Math.PI-t)?angle:0;
      q.fixePourcentage(t/angle);
      positionneSelonContrainte(q);
    }
  }

  /** positionne q sur l'arc selon son pourcentage */
  public boolean positionneSelonContrainte(G_Point q) {
    if (q.utilisable && utilisable) {
      double t=q.quelPourcentage()*angle;
      q.x=point1.x;
      q.y=point1.y;
      // The sine is negated so the turn goes the same way surArc measures, and percentage 1 lands
      // on the ray towards point2.
      q.rotation(centre,Math.cos(t),-Math.sin(t));
    }
    return true;
  }

  /** recalcule le rayon et l'ouverture */
  public void miseAJour() {
    if (centre.utilisable && point1.utilisable && point2.utilisable) {
      utilisable=true;
      rayon=centre.distance(point1.x,point1.y);
      // Same argument order as surArc, so a point on the ray towards point2 tests exactly equal to
      // angle.
      angle=centre.angle2(point2.x,point2.y,point1.x,point1.y);
    }
    else utilisable=false;
  }
}
