import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Lieu des positions d'un element quand un point parcourt son objet support. Pour un point, les
 * echantillons se suivent et un debut de morceau a son abscisse augmentee de 2*65536 ; pour une
 * droite ou un cercle, chaque position tient deux echantillons (deux points de la droite, ou le
 * centre et le point du cercle a sa droite).
 */
class G_Lieu extends G_Element {
  /** point qui parcourt son support */
  G_Point point;
  /** element dont on trace les positions */
  G_Element element;
  /** nombre de positions */
  int nbpts;
  /** drapeaux lus dans le fichier (bits 15 et 14 du code) */
  boolean deplace, variable;
  /** echantillons et leur nombre */
  double[] xPoints0, yPoints0;
  int nbptseff=0;
  /** elements a recalculer quand le point bouge, dans l'ordre de la figure */
  Vector dep=new Vector();
  /** marque d'un debut de morceau, ajoutee a l'abscisse */
  final static double debut=2*65536.;

  public G_Lieu(G_Point point, G_Element element, int nbpts, boolean deplace, boolean variable, CabriJava figure) {
    this.point=point;
    this.element=element;
    this.nbpts=nbpts;
    this.deplace=deplace;
    this.variable=variable;
    this.figure=figure;
    type="locus";
    couleurElem=Color.black;
    deplacable=false;
    // A point locus keeps one sample per position; a circle keeps its centre plus a point at
    // radius, and a line keeps a and b.
    int n=(element instanceof G_Point) ? nbpts : 2*nbpts;
    xPoints0=new double[n];
    yPoints0=new double[n];
    // Le lieu n'est pas encore dans la liste : seuls des elements anterieurs sont recalcules.
    figure.addDrag(new Integer(figure.liste.indexOf(point)),dep);
    figure.triSurTas(dep);
  }

  /** abscisse reelle de l'echantillon k */
  double x(int k) {
    // Real abscissae are kept within |x|<=65535, so a marked sample is always above 65535.
    // Example: 100 at a piece start is stored as 131172.
    return (xPoints0[k]>65535) ? xPoints0[k]-debut : xPoints0[k];
  }

  /** ajoute un echantillon */
  void ajoute(double x, double y) {
    xPoints0[nbptseff]=x;
    yPoints0[nbptseff++]=y;
  }

  /** fraction du pied de (x,y) sur la corde [k,k+1], ramenee dans [0,1] */
  double pied(int k, double x, double y) {
    double ux=x(k+1)-x(k), uy=yPoints0[k+1]-yPoints0[k], l2=ux*ux+uy*uy;
    // A zero-length chord puts the foot at its start.
    if (l2==0) return 0;
    return Math.max(0,Math.min(1,((x-x(k))*ux+(y-yPoints0[k])*uy)/l2));
  }

  /** fait parcourir son support au point et releve les positions de l'element */
  public void miseAJour() {
    G_Element support=point.element;
    utilisable=point.contrainte && support.utilisable;
    nbptseff=0;
    if (!utilisable) return;
    // Pourcentages extremes ; un polygone ou un lieu se parcourt cote par cote.
    double p0=0, p1=1;
    int cotes=0;
    // A polygon is closed, so it has as many sides as vertices. A locus has nbptseff-1 chords.
    if (support instanceof G_Polygone) cotes=((G_Polygone) support).point.length;
    else if (support instanceof G_Lieu) cotes=((G_Lieu) support).nbptseff-1;
    else if ((support instanceof G_Axes) ||
	     ((support instanceof G_Droite) && !(support instanceof G_Segment))) {
      // Droite non bornee : on parcourt sa partie visible.
      G_Droite dr=(support instanceof G_Axes) ? ((G_Axes) support).axe[point.numaxe] : (G_Droite) support;
      segment s=new segment(dr.a.x,dr.a.y,dr.b.x,dr.b.y);
      etendDroite(s);
      // A line that misses the window yields no samples.
      if (!coupeLigne(s,new Rectangle(0,0,figure.dim.width,figure.dim.height))) return;
      G_Point q=new G_Point();
      dr.poseContrainte(s.x1-figure.origx,s.y1-figure.origy,q);
      p0=q.pourcentage;
      dr.poseContrainte(s.x2-figure.origx,s.y2-figure.origy,q);
      p1=q.pourcentage;
    }
    double pinit=point.quelPourcentage(), xinit=point.x, yinit=point.y;
    boolean morceau=true;
    for (int k=0;k<nbpts;k++) {
      // t runs from 0 to 1 inclusive. Math.max keeps nbpts=1 from dividing by zero.
      double t=(double) k/Math.max(nbpts-1,1);
      if (cotes>0) {
	// numero du cote au-dessus de 1024, fraction en dessous
	t*=cotes;
	// The clamp sends the last sample (t=cotes) to the end of the last side, with fraction 1,
	// rather than to a side that does not exist. With 4 sides, t=4 gives side 3 at fraction 1.
	int c=Math.min((int) t,cotes-1);
	// Example: side 2 at fraction 0.25 is encoded as 2048.25.
	point.fixePourcentage((c<<10)+t-c);
      }
      else point.fixePourcentage(p0+t*(p1-p0));
      support.positionneSelonContrainte(point);
      figure.deplaceLies(point,dep);
      if (element instanceof G_Point) {
	G_Point e=(G_Point) element;
	// Au-dela de 65535 la marque d'un debut de morceau ne se lirait plus.
	if (e.utilisable && Math.abs(e.x)<=65535) {
	  // After an unusable or out-of-range sample, morceau is true again, so the next kept sample
	  // starts a new piece.
	  ajoute(morceau ? e.x+debut : e.x,e.y);
	  morceau=false;
	}
	else morceau=true;
      }
      else if (element.utilisable && (element instanceof G_Cercle)) {
	G_Cercle e=(G_Cercle) element;
	ajoute(e.centre.x,e.centre.y);
	ajoute(e.centre.x+e.rayon,e.centre.y);
      }
      else if (element.utilisable && (element instanceof G_Droite)) {
	G_Droite e=(G_Droite) element;
	ajoute(e.a.x,e.a.y);
	ajoute(e.b.x,e.b.y);
      }
    }
    // Le point et ce qui en depend reviennent a leur place.
    point.fixePourcentage(pinit);
    // Restoring the percentage alone is not enough: x and y are reset too before the dependents
    // are recomputed.
    point.x=xinit;
    point.y=yinit;
    figure.deplaceLies(point,dep);
  }

  /** trace les morceaux du lieu, ou chaque position de la droite ou du cercle */
  public void traceElement(Graphics g, boolean arg) {
    if (!utilisable) return;
    g.setColor(couleurElem);
    for (int k=1;k<nbptseff;k++) {
      if (element instanceof G_Point) {
	// No segment is drawn into a piece start, which would join two separate pieces.
	if (xPoints0[k]<=65535)
	  traceLigneEpaisse(x(k-1),yPoints0[k-1],x(k),yPoints0[k],epaisseur,true,g);
      }
      else if (k%2==1) {
	// Each position is the pair (k-1, k), so only odd k is handled.
	double ax=xPoints0[k-1], ay=yPoints0[k-1], bx=xPoints0[k], by=yPoints0[k];
	if (element instanceof G_Cercle) {
	  // The second sample was stored at centre.x+rayon, so the x difference is the radius.
	  int r=(int) Math.round(bx-ax);
	  traceOvaleEpaix((int) Math.round(ax)-r,(int) Math.round(ay)-r,2*r,2*r,epaisseur,g);
	}
	else if (element instanceof G_Segment) traceLigneEpaisse(ax,ay,bx,by,epaisseur,true,g);
	else if ((element instanceof G_DemiDroite) || (element instanceof G_DemiDroiteAvecDirection))
	  traceDemiDroite(ax,ay,bx,by,epaisseur,g);
	else traceDroite(ax,ay,bx,by,epaisseur,g);
      }
    }
  }

  /** le point (i,j) est-il pres d'un morceau du lieu ou d'une des positions */
  public boolean presElement(int i, int j, double dist) {
    for (int k=1;k<nbptseff;k++) {
      if (element instanceof G_Point) {
	if (xPoints0[k]>65535) continue;
	double f=pied(k-1,i,j);
	double px=x(k-1)+f*(x(k)-x(k-1)), py=yPoints0[k-1]+f*(yPoints0[k]-yPoints0[k-1]);
	if (Math.sqrt((px-i)*(px-i)+(py-j)*(py-j))<dist) return true;
      }
      else if (k%2==1) {
	double ax=xPoints0[k-1], ay=yPoints0[k-1], bx=xPoints0[k], by=yPoints0[k];
	if ((element instanceof G_Cercle) ?
	    Math.abs(Math.sqrt((i-ax)*(i-ax)+(j-ay)*(j-ay))-(bx-ax))<dist :
	    new G_Droite(new G_Point(ax,ay),new G_Point(bx,by)).distance(i,j)<dist) return true;
      }
    }
    return false;
  }

  /** pose q sur la corde la plus proche ; pourcentage = indice de l'echantillon*1024 + fraction */
  public void poseContrainte(double x, double y, G_Point q) {
    double dmin=Double.MAX_VALUE;
    for (int k=0;k+1<nbptseff;k++) {
      // Skips chords that end at a piece start, since they would bridge two pieces.
      if (xPoints0[k+1]>65535) continue;
      double f=pied(k,x,y);
      double px=x(k)+f*(x(k+1)-x(k)), py=yPoints0[k]+f*(yPoints0[k+1]-yPoints0[k]);
      double d=(px-x)*(px-x)+(py-y)*(py-y);
      if (d<dmin) {
	dmin=d;
	q.x=px;
	q.y=py;
	// Example: chord 3 at fraction 0.5 gives 3072.5.
	q.fixePourcentage((k<<10)+f);
      }
    }
  }

  /** replace q sur sa corde selon son pourcentage */
  public boolean positionneSelonContrainte(G_Point q) {
    double p=q.quelPourcentage();
    // Decodes the chord number from above 1024 and the fraction from below, as set by
    // poseContrainte.
    int k=((int) p)>>10;
    double f=p-(k<<10);
    if (utilisable && k+1<nbptseff) {
      q.x=x(k)+f*(x(k+1)-x(k));
      q.y=yPoints0[k]+f*(yPoints0[k+1]-yPoints0[k]);
    }
    return true;
  }
}
