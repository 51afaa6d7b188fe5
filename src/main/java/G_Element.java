import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Base of all figure elements; the hooks here draw nothing, refuse a constraint or return false,
 * and subclasses override what applies.
 */
public class G_Element {
  /** figure a laquelle appartient l'element */
  CabriJava figure;
  /** type de l'element */
  String type;
  /** boolean nomspecial= true si l'element a un nom qui differe de la classe d'origine */
  boolean nomspecial =false;
  /** son nom */
  String premcree="";
  /** son type graphique */
  int typegra; 
  /** le nombre d'ancetres */
  int cs=0;
  /** tableau si cs != 0 allocationdynamique */
  G_Element[] listcs;
  /** epaisseur du pinceau */
  int epaisseur; 
  /** couleur */
  Color couleurElem = Color.black;
  /** si rempli, couleur de remplissage */
  Color couleurRempli = Color.white;
  /** si l'element peut etre deplace */
  boolean deplacable=true;
  /** si l'element est punaise */
  boolean punaise=false;
  /** faux s'il manque un des elements ancetres de construction */
  boolean utilisable=true; 
  /** vrai si l'element est affiche a l'ecran */
  boolean visible=true;
  /** si l'element est rempli */
  boolean rempli=false;
  /** si l'element ne peut pas etre efface */
  boolean indelebile =false;  
  /** graphisme de texte si le type le demande */
  G_Texte etiquette = null;


  /** change son type graphique */
  void fixeTypeGra(int arg){typegra=arg;}

  /** change la couleur de l'element */
  void fixeCouleurElem(Color arg) {couleurElem=arg;}

  /** change l'epaisseur */
  void fixeEpaisseur(int arg) {epaisseur=arg;}

  /** remplit le graphisme */
  void rempliElement(Graphics g) {}

  /** trace  cet element */
  void traceElement(Graphics g, boolean avectexte) { }

  /** calculs pour savoir si un point est sur l'element */
  boolean presElement(int i, int j, double dist) {
    return (false);
  }

  /** appelee si le glisse point location  doit avoir une contrainte dans
      le cas ou location est un element determinant. Le resultat va
      dans q. */
  void poseContrainte(double argx, double argy, G_Point q) {}
  
  /** fixe qu'un point est une contrainte de this par son pourcentage */ 
  void fixeContrainte(G_Element argc,long x) {}

  /** this->positionne selon cet argument suivant son  type de contrainte
      a-t-on   le droit  ? sinon false*/
  boolean positionneSelonContrainte(G_Point q) {
    return (false);
  }

  /** translate l'element de vecteur (ox,oy)-> (nx,ny) */
  void translation (int ox, int oy, double nx, double ny) {}

  /** recalcule l'element a partir de ses ancetres */
  void miseAJour() {}

  /** affichage du type de l'objet avec sa couleur a la position (x,y) */
  void affichType(int x, int y, Graphics g, Dimension d, String defcolor) {
    g.setColor(couleurElem);
    // Without a special name, type must be a key of CabriJava.messages.
    if (nomspecial) {traceChaine(premcree,x+5,y-5,g);}
    else {traceChaine(CabriJava.messages.getString(type),x+5,y-5,g);}
  }

  /** affichage d'un objet ambigu avec sa couleur a la position (x,y) */
  void affichType(int x, int y, Graphics g, Dimension d,
		  String defcolor,int ncs) {
    g.setColor(couleurElem);
    traceChaine(CabriJava.messages.getString("confused"),x+5,y-5,g);
  }

  /** fixe un remplissage a l'element*/
  public void fixeRempli(Color col){rempli=true;couleurRempli=col;}

 
  /** trace un arc d'ellipse */
  public void traceArc(int x,int y,int width,int height,int startAngle,int arcAngle,Graphics g) {
    // All drawing adds the figure origin (origx, origy), so callers pass figure coordinates and
    // figure must be set.
    g.drawArc(x+figure.origx, y+figure.origy, width,height,startAngle, arcAngle);
  }

  /** trace une ligne */
  public void traceLigne(int x1,int y1,int x2,int y2,Graphics g) {
    g.drawLine(x1+figure.origx,y1+figure.origy,x2+figure.origx, y2+figure.origy);
  }

  /** trace un ovale */
  public void traceOvale(int x,int y,int width,int height,Graphics g) {
    g.drawOval(x+figure.origx, y+figure.origy, width,height);
  }

  /** trace un rectangle */
  public void traceRect(int x,int y,int width,int height,Graphics g) {
    g.drawRect(x+figure.origx, y+figure.origy, width,height);
  }

  /** trace un chaine de caracteres */
  public void traceChaine(String chaine,int x,int y,Graphics g) {
    g.drawString(chaine,x+figure.origx, y+figure.origy);
  }

  public void rempliOvale(int x,int y,int width,int height,Graphics g) {
    g.fillOval(x+figure.origx, y+figure.origy, width,height);
  }

  public void rempliRect(int x,int y,int width,int height,Graphics g) {
    g.fillRect(x+figure.origx, y+figure.origy, width,height);
  }

  public void rempliPolygone(int[] x,int[] y,int n,Graphics g) {
    // Only the first n vertices are shifted and drawn; x and y need at least n entries.
    int[] newX=new int[n];
    int[] newY=new int[n];
    for (int i=0;i<n;i++) {
      newX[i]=x[i]+figure.origx;
      newY[i]=y[i]+figure.origy;
    }
    g.fillPolygon(newX,newY,n);
  }

  /** coupe le segment par le rectangle r; renvoie faux si le segment
      est entierement hors du rectangle */
  public boolean coupeLigne(segment arg, Rectangle r) {
    // Cohen-Sutherland clipping. r is in screen coordinates, so the ends are shifted by the origin
    // first and written back still shifted.
    int xmin=r.x; int ymin=r.y;
    int xmax=xmin+r.width;
    int ymax=ymin+r.height;
    boolean ajout[]= new boolean[4];
    boolean ajout2[]= new boolean[4];
    boolean tempbl;
    double f,g,h,k,temp;
    boolean ok=false;
    boolean swap;
    // Ends are ordered by x, and swap records this so the result comes back in the caller's order.
    if (arg.x1<=arg.x2) {
      swap=false;
      f=arg.x1+figure.origx;h=arg.x2+figure.origx;
      g=arg.y1+figure.origy;k=arg.y2+figure.origy;}
    else  { swap=true;
      h=arg.x1+figure.origx;f=arg.x2+figure.origx;
      k=arg.y1+figure.origy;g=arg.y2+figure.origy;}
    
    // outcode for both segments
    boolean fini=false;
    do {
      outcodes(f,g,ajout,xmin,ymin,xmax,ymax);
      outcodes(h,k,ajout2,xmin,ymin,xmax,ymax);
      // reject testing
      if (rejectcheck(ajout,ajout2)) fini=true;
      else {
	// completely inside -> accepted and exit
	if (acceptcheck(ajout,ajout2)) {
	  fini=true;ok=true;}
	else {
	  // choose an edge 
	  if (!(ajout[0] | ajout[1] |ajout[2] |ajout[3]))
	    {
	      // if already inside swap the points
	      temp=f;
	      f=h;
	      h=temp;
	      temp=g;
	      g=k;
	      k=temp;
	      for (int ii=0;ii<4;ii++) {
		tempbl=ajout[ii];
		ajout[ii]=ajout2[ii];
		ajout2[ii]=tempbl;
	      }
	    }
	  // replace the outside point by an intersection
	  if (ajout[0]) { f=f+(h-f)*(ymax-g)/(k-g);g=ymax;}
	  // y< ymin : assign y to ymin
	  else      if (ajout[1]) { f=f+(h-f)*(ymin-g)/(k-g);g=ymin;}
	  else if (ajout[2]) { g=g+(k-g)*(xmax-f)/(h-f);f=xmax;}
	  else if (ajout[3]) { g=g+(k-g)*(xmin-f)/(h-f);f=xmin;}
	}
      }
    } while (!fini);
    if (ok) {
      if (!swap) {
	arg.x1=f;arg.x2=h;arg.y1=g;
	arg.y2=k;}
      else { arg.x1=h;arg.x2=f;arg.y1=k;
      arg.y2=g;}
      return true;}
    else return false;
  }

  /** trace un segment d'epaisseur epaiss, coupe par la zone de dessin si coupe */
  public void traceLigneEpaisse(double arg1, double arg2,double arg3, double arg4,int epaiss,boolean coupe,Graphics g){
    if (coupe) {
      segment seg1=new segment(arg1,arg2,arg3,arg4);
      Rectangle r=new Rectangle();
      r=g.getClipBounds();
      if (!coupeLigne(seg1,r)) return;
      // Clipping returns screen coordinates; the origin is taken off because traceLigne adds it
      // again.
      arg1 = seg1.x1-figure.origx;
      arg3 = seg1.x2-figure.origx;
      arg2 = seg1.y1-figure.origy;
      arg4 = seg1.y2-figure.origy;
    }
    traceLigne((int) Math.round(arg1),
	       (int) Math.round(arg2),
	       (int) Math.round(arg3),
	       (int) Math.round( arg4),g);
    if (epaiss>1) {
      int int1=0;
      int int2=0;
      int pente;
      // pente is ten times the absolute slope, a vertical line counting as 100; up to slope 1 the
      // extra strokes shift vertically, steeper ones horizontally. A slope of 0.5 gives 5.
      if (Math.abs(arg3-arg1)<0.00001)  pente=100;
      else pente=(int) Math.abs(Math.round(10*(arg4-arg2)/(arg3-arg1)));
      if (pente<=10) {int1=0;int2=1;}
      else {int1=1;int2=0;}

      // Width 2 adds strokes at ±1 pixel, width 3 at ±1 and ±2; other widths draw only the base
      // stroke.
      switch (epaiss) {
      case 2: traceLigne((int) Math.round(arg1)+int1,(int) Math.round(arg2)+int2,(int) Math.round(arg3)+int1,(int) Math.round( arg4)+int2,g);
	traceLigne((int) Math.round(arg1)-int1,(int) Math.round(arg2)-int2,(int) Math.round(arg3)-int1,(int) Math.round( arg4)-int2,g);
	break;
      case 3:  traceLigne((int) Math.round(arg1)+2*int1,(int) Math.round(arg2)+2*int2,(int) Math.round(arg3)+2*int1,(int) Math.round( arg4)+2*int2,g);
	traceLigne((int) Math.round(arg1)-2*int1,(int) Math.round(arg2)-2*int2,(int) Math.round(arg3)-2*int1,(int) Math.round( arg4)-2*int2,g);
	traceLigne((int) Math.round(arg1)+int1,(int) Math.round(arg2)+int2,(int) Math.round(arg3)+int1,(int) Math.round( arg4)+int2,g);
	traceLigne((int) Math.round(arg1)-int1,(int) Math.round(arg2)-int2,(int) Math.round(arg3)-int1,(int) Math.round( arg4)-int2,g);
	break;
      }
    }
  }

  /** trace un ovale d'epaisseur epaiss */
  public void traceOvaleEpaix(int arg1,int arg2,int arg3,int arg4,int epaiss,Graphics g) {
    traceOvale(arg1,arg2,arg3,arg4,g);
    // The extra outlines are concentric, one and two pixels inside and outside.
    if (epaiss>1) {
      traceOvale(arg1+1,arg2+1,arg3-2,arg4-2,g);
      traceOvale(arg1-1,arg2-1,arg3+2,arg4+2,g);
    }
    if (epaiss>2) {
      traceOvale(arg1+2,arg2+2,arg3-4,arg4-4,g);
      traceOvale(arg1-2,arg2-2,arg3+4,arg4+4,g);
    }
  }

  /** trace l'intersection avec le rectangle d'une demi droite
      partant de (fromx,fromy) et passant par (passeparx,passepary).
      @see traceDroite*/
  public void traceDemiDroite(double fromx,double fromy,double passeparx, double passepary, int epaiss,Graphics g) {
    double infini=Integer.MAX_VALUE;
    double t;
    double dx = fromx-passeparx;
    double dy= fromy-passepary;
    // The far end is passepar plus t times (passepar minus from). A near axis-parallel direction
    // uses the full Integer.MAX_VALUE; the result is still finite as a double and is clipped
    // before rounding.
    if ((Math.abs(dx)<=0.01) ||(Math.abs(dy)<=0.01)) t=infini;
    else
      t=Math.min((infini-passeparx)/(Math.abs(dx)),(infini-passepary)/(Math.abs(dy)));
    traceLigneEpaisse(fromx,fromy, passeparx-t*dx, passepary-t*dy,  epaiss, true, g);
  }

  /** etend la droite donnee par les deux points de lsegment
      tres loin dans les deux sens.
      @param lsegment est modifie pour pouvoir etre redessine*/
  public void etendDroite(segment lsegment) {
    double infx=Integer.MAX_VALUE;
    double t;
    double dx = lsegment.x1-lsegment.x2;
    double dy= lsegment.y1-lsegment.y2;
    // Near axis-parallel directions use t=Integer.MAX_VALUE; otherwise t is the smallest ratio, so
    // (0,0),(10,5) give t=(MAX_VALUE-10)/10 and ends at about ±2.1e9 in x. Coincident points stay
    // put since dx and dy are zero.
    if ((Math.abs(dx)<=0.01) ||(Math.abs(dy)<=0.01)) t=infx;
    else {
      t=Math.min((infx-lsegment.x1)/(Math.abs(dx)),(infx-lsegment.y1)/(Math.abs(dy)));
      t=Math.min(t,(infx-lsegment.x2)/(Math.abs(dx)));
      t=Math.min(t,(infx-lsegment.y2)/(Math.abs(dy)));
    }
    lsegment.x1+=t*dx;
    lsegment.y1+=t*dy;
    lsegment.x2-=t*dx;
    lsegment.y2-=t*dy;
  }

  /** trace l'intersection avec le rectangle d'une droite
      passant par (fromx,fromy) et passant par (passeparx,passepary),
      d'epaisseur epaiss.

      @see traceDemiDroite
  */
  public void traceDroite(double fromx,double fromy,double passeparx, double passepary, int epaiss,Graphics g) {
    segment lsegment=new segment(fromx, fromy,passeparx, passepary);
    etendDroite(lsegment);
    traceLigneEpaisse(lsegment.x1,lsegment.y1, lsegment.x2, lsegment.y2, epaiss, true, g);
  }

  /**
   * Outcode bits: 0 above ymax, 1 below ymin, 2 right of xmax, 3 left of xmin; x and y each set at
   * most one.
   */
  public static void outcodes(double xa, double ya, boolean tab[],int xmin,int ymin,int xmax,int ymax) {
    for (int ii=0;ii<4;ii++) tab[ii]=false;
    if (xa< xmin) tab[3]=true;
    else if (xa> xmax) tab[2]=true;
    if (ya< ymin) tab[1]=true;
    else if (ya> ymax) tab[0]=true;
  }

  /**
   * Both ends outside the same edge means the segment misses the rectangle.
   */
  public static boolean rejectcheck(boolean tab1[],boolean tab2[]) {
    boolean ok=false;
    for (int ii=0;ii<4;ii++) if (tab1[ii]&& tab2[ii]) ok=true;
    return(ok);
  }

  /**
   * Accepted only when neither end has any bit set.
   */
  public static boolean acceptcheck(boolean tab1[],boolean tab2[]) {
    boolean ok=true;
    for (int ii=0;ii<4;ii++) if (tab1[ii]|| tab2[ii]) ok=false;
    return(ok);
  }
}
