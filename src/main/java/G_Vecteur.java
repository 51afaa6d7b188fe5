import java.awt.Graphics;

/**
 * Vecteur de a vers b : un segment trace avec une pointe de fleche en b.
 */
class G_Vecteur extends G_Segment {

  /** construit le vecteur de a vers b */
  public G_Vecteur(G_Point arg1, G_Point arg2) {
    super(arg1,arg2);
    type="vector";
  }

  /** trace le segment puis la fleche en b */
  public void traceElement(Graphics g, boolean arg) {
    super.traceElement(g,arg);
    // When a and b coincide, lg is 0, so no arrow is drawn and the division below is never done.
    double lg=a.distance(b.x,b.y);
    if (utilisable && lg>0) {
      // branches de 10 pixels, a 0.4 radian de part et d'autre de ba
      double ux=10*(a.x-b.x)/lg, uy=10*(a.y-b.y)/lg;
      double c=Math.cos(0.4), s=Math.sin(0.4);
      // u points from b back towards a; turning it by +0.4 and then -0.4 radian gives the two
      // barbs.
      traceLigneEpaisse(b.x,b.y,b.x+c*ux-s*uy,b.y+s*ux+c*uy,epaisseur,true,g);
      traceLigneEpaisse(b.x,b.y,b.x+c*ux+s*uy,b.y-s*ux+c*uy,epaisseur,true,g);
    }
  }
}
