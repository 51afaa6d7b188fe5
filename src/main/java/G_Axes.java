import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Repere : deux axes passant par une origine, de vecteurs unitaires donnes en pixels, gradues
 * tous les ech unites.
 */
class G_Axes extends G_Element {
  /** les deux axes, droites passant par l'origine */
  G_Droite[] axe=new G_Droite[2];
  /** origine du repere */
  G_Point origine;
  /** points unites (null si les vecteurs sont donnes par des nombres) */
  G_Point p1=null, p2=null;
  /** vecteurs unitaires des deux axes en pixels */
  double[] dx=new double[2], dy=new double[2];
  /** pas des graduations en unites */
  double[] ech={1,1};
  /** langue des nombres des graduations */
  Locale locale=Locale.getDefault();
  /** format des nombres des graduations */
  NumberFormat nf;
  /** ecart minimal en pixels entre deux graduations */
  final static int ecartmin=25;

  /** repere d'origine o et de vecteurs unitaires (x0[i],y0[i]) en pixels */
  public G_Axes(G_Point o, double[] x0, double[] y0) {
    origine=o;
    type="axes";
    couleurElem=Color.black;
    for (int i=0;i<2;i++) {
      dx[i]=x0[i];
      dy[i]=y0[i];
      // The axes are built once here; miseAJour only moves their second point.
      axe[i]=new G_DroiteAvecDirection(o,dx[i],dy[i]);
    }
    // Comme une droite, le repere ne se deplace qu'avec une origine libre.
    if (o.contrainte || !o.deplacable) deplacable=false;
  }

  /** repere d'origine o, les points unites q1 et q2 donnant les vecteurs unitaires */
  public G_Axes(G_Point o, G_Point q1, G_Point q2) {
    this(o,new double[] {q1.x-o.x,q2.x-o.x},new double[] {q1.y-o.y,q2.y-o.y});
    p1=q1;
    p2=q2;
    // Moving unit points also carry the frame, so both must be free as well.
    if (q1.contrainte || !q1.deplacable || q2.contrainte || !q2.deplacable) deplacable=false;
  }

  /** recalcule les vecteurs unitaires, les axes et le pas des graduations */
  public void miseAJour() {
    if (p1!=null) {
      dx[0]=p1.x-origine.x; dy[0]=p1.y-origine.y;
      dx[1]=p2.x-origine.x; dy[1]=p2.y-origine.y;
    }
    // Des vecteurs nuls ou alignes ne font pas un repere.
    utilisable=origine.utilisable && (p1==null || (p1.utilisable && p2.utilisable))
      && Math.abs(dx[0]*dy[1]-dy[0]*dx[1])>0.01;
    // The test is the cross product of the two unit vectors in squared pixels. Aligned or zero
    // vectors fall under 0.01 and leave the frame unusable.
    if (!utilisable) return;
    double[] pas={1,2,5};
    for (int i=0;i<2;i++) {
      // Le second point de l'axe est replace a 100 unites de l'origine.
      G_DroiteAvecDirection d=(G_DroiteAvecDirection) axe[i];
      // Keeping b far from the origin keeps the axis direction accurate after rounding.
      d.b.x=origine.x+100*dx[i];
      d.b.y=origine.y+100*dy[i];
      d.aOldX=origine.x;
      d.aOldY=origine.y;
      d.miseAJour();
      // Plus petit pas 1, 2, 5, 10, 20... laissant ecartmin pixels entre deux graduations.
      double lg=Math.sqrt(dx[i]*dx[i]+dy[i]*dy[i]);
      int n=0;
      ech[i]=1;
      // Example: a 7 pixel unit tries 1*7 and 2*7, then stops at 5*7=35 >= 25, so ech is 5.
      while (ech[i]*lg<ecartmin) {
	n++;
	// n=1,2,3,4,5 gives 2, 5, 10, 20, 50: n%3 picks the mantissa and n/3 the power of ten.
	ech[i]=pas[n%3]*Math.pow(10,n/3);
      }
    }
    nf=NumberFormat.getNumberInstance(locale);
  }

  /** trace les deux axes, leurs graduations et leurs nombres */
  public void traceElement(Graphics g, boolean arg) {
    if (!utilisable) return;
    g.setColor(couleurElem);
    FontMetrics fm=g.getFontMetrics();
    Rectangle r=g.getClipBounds();
    for (int i=0;i<2;i++) {
      traceDroite(origine.x,origine.y,axe[i].b.x,axe[i].b.y,epaisseur,g);
      // Squared length, used both to project the corners and, through its root, to normalise the
      // normal.
      double lg2=dx[i]*dx[i]+dy[i]*dy[i];
      double lg=Math.sqrt(lg2);
      // Normale unitaire : sous l'axe des abscisses, a gauche de l'axe des ordonnees.
      double nx=(i==0 ? -dy[i] : dy[i])/lg, ny=(i==0 ? dx[i] : -dx[i])/lg;
      // Graduations visibles : projections des coins de la zone de dessin sur l'axe.
      double kmin=Double.MAX_VALUE, kmax=-Double.MAX_VALUE;
      for (int c=0;c<4;c++) {
	// c%2 and c/2 pick each of the four clip corners, shifted from screen to figure coordinates by
	// origx and origy.
	double cx=r.x-figure.origx+(c%2)*r.width-origine.x;
	double cy=r.y-figure.origy+(c/2)*r.height-origine.y;
	// Projection over |u|^2 and the step counts graduations: k=3 means 3*ech units from the
	// origin.
	double k=(cx*dx[i]+cy*dy[i])/lg2/ech[i];
	kmin=Math.min(kmin,k);
	kmax=Math.max(kmax,k);
      }
      // k=0 is skipped so the origin gets neither a tick nor a number.
      for (long k=(long) Math.floor(kmin);k<=kmax;k++) {
	if (k==0) continue;
	double px=origine.x+k*ech[i]*dx[i], py=origine.y+k*ech[i]*dy[i];
	traceLigne((int) Math.round(px-3*nx),(int) Math.round(py-3*ny),
		   (int) Math.round(px+3*nx),(int) Math.round(py+3*ny),g);
	String s=nf.format(k*ech[i]);
	int w=fm.stringWidth(s), h=fm.getAscent();
	// The label sits 5 pixels plus half its extent along the normal. A vertical axis clears the
	// text width, a horizontal one its height.
	double ecart=5+(Math.abs(nx)*w+Math.abs(ny)*h)/2;
	// Adding h/2 turns the centre into the baseline traceChaine draws from.
	traceChaine(s,(int) Math.round(px+ecart*nx-w/2.),(int) Math.round(py+ecart*ny+h/2.),g);
      }
    }
  }

  /** le point est-il sur l'un des axes */
  public boolean presElement(int i, int j, double dist) {
    return axe[0].presElement(i,j,dist) || axe[1].presElement(i,j,dist);
  }

  /** deplace l'origine et les points unites */
  public void translation(int ox, int oy, double nx, double ny) {
    double deltax=nx-ox, deltay=ny-oy;
    origine.translation(ox,oy,origine.x+deltax,origine.y+deltay);
    if (p1!=null) {
      p1.translation(ox,oy,p1.x+deltax,p1.y+deltay);
      p2.translation(ox,oy,p2.x+deltax,p2.y+deltay);
    }
  }

  /** un point sur le repere est sur l'axe numaxe, son pourcentage est une distance a l'origine */
  public void poseContrainte(double x, double y, G_Point q) {
    if (utilisable) axe[q.numaxe].poseContrainte(x,y,q);
  }

  public boolean positionneSelonContrainte(G_Point q) {
    return axe[q.numaxe].positionneSelonContrainte(q);
  }
}
