import java.awt.Color;
import java.awt.Graphics;

/**
 * Line through a and b, unbounded both ways; dx, dy hold b minus a after the constructor or
 * miseAJour.
 */
class G_Droite extends G_Element {
  /** premier point de la droite */
  G_Point a;
  /** second point de la droite */
  G_Point b;
  double dx, dy;

  /** contruit une  droite, precalcule le "vecteur" directeur */
  public G_Droite(G_Point arg1, G_Point arg2) {
    a=arg1;
    b=arg2;
    dx=b.x-a.x;
    dy=b.y-a.y;
    type= "line";
    couleurElem=Color.black;
    epaisseur=1;
    // The line is unusable as soon as either point is, and not movable if either point is
    // constrained or not movable.
    if ((!a.utilisable) ||(!b.utilisable)) {
      utilisable=false;
    }
    if ((a.contrainte) ||
	(b.contrainte) ||
	(!a.deplacable) ||
	(!b.deplacable)) {
      deplacable=false;
    }
  }

  /** trace la droite */
  public void traceElement(Graphics g, boolean arg) {
    if (utilisable){
      g.setColor(couleurElem);
      traceDroite(a.x,a.y,b.x,b.y,epaisseur,g);
      // The label is anchored at a, rounded to whole pixels.
      if ((etiquette!=null) && arg) {
	etiquette.x=(int) Math.round(a.x);
	etiquette.y=(int) Math.round(a.y);
	etiquette.traceElement(g,true);
      }
    }
  }

  /** renvoie le pied de la perpendiculaire a la droite passant
      par le point (centrex,centrey) */
  public G_Point piedPerpendiculaire(double centrex,
				     double centrey) {
    G_Point center=null;
    double deltax=a.x-b.x;
    double deltay=a.y-b.y;
    // Overwrites the fields with a minus b, the opposite sign to the constructor and miseAJour.
    dx=deltax;
    dy=deltay;
    double det;
    double gamma, delta;
    // Both components above 0.01 use the projection formula; a=(0,0), b=(2,2) and point (2,0) give
    // gamma=0, delta=-4, det=8, foot (1,1).
    if (Math.abs(deltax)>0.01 && Math.abs(deltay)>0.01) { /* cas general */
      /*il faut resoudre 
	[deltay -deltax][x]    [b.x*deltay-b.y*deltax]
	[deltax  deltay][y] == [centrex*deltax+centrey*deltay] */
      // [x y] = [ deltay deltax][gamma]
      //         [-deltax deltay][delta]
      //         *(1/(deltax2+deltay2))
      gamma=b.x*deltay-b.y*deltax;
      delta=centrex*deltax+centrey*deltay;
      det=deltay*deltay+deltax*deltax;
      center=new G_Point(
			 (gamma*deltay+delta*deltax)/det,
			 (delta*deltay-gamma*deltax)/det);
    } else if (Math.abs(deltay)>0.01) { /* droite quasi verticale */
      center=new G_Point(a.x,centrey);
    } else /* droite quasi horizontale */
      center=new G_Point(centrex,a.y);
    if (center==null) { System.out.println("Probleme dans Droite  deltax ="+deltax+" deltay ="+deltay);}
    else {
      if (Double.isNaN(center.x) || Double.isNaN(center.y))
	System.out.println("NaN dans piedPerpendiculaire  deltax ="+deltax+" deltay ="+deltay);}
    return center;
  }

  double distance(double rx, double ry) {
    return Math.abs(distancealg(rx,ry));
  }

  /** distance algebrique du point (rx,ry) a la droite (ab) */
  double distancealg(double rx, double ry) {
    // Positive on one side of ab and negative on the other; for a=(0,0), b=(1,0) the result is ry.
    double xI=a.x-b.x;
    double yI=a.y-b.y;
    // Coincident a and b give infinity, so distance is never under a finite threshold and
    // presElement is false.
    if ((Math.abs(xI)<0.0000001) && (Math.abs(yI)<0.0000001)) return Double.POSITIVE_INFINITY;
    else return ((yI*rx-xI*ry-yI*a.x+xI*a.y)/Math.sqrt(xI*xI+yI*yI));
  }

  /** calculs pour savoir si un point est sur la droite */
  public boolean presElement(int rx, int ry, double seuil) {
    if (utilisable) {
      return (distance(rx,ry)<seuil);
    }
    else return(false);
  }


  /** translate la droite de vecteur (ox,oy)-> (nx,ny) */
  public void translation (int ox, int oy, double nx, double ny) {
    double deltax=nx-ox;
    double deltay=ny-oy;
    // Both points move by the same vector, so the direction is kept.
    a.translation(ox,oy,a.x+deltax,a.y+deltay);
    b.translation(ox,oy,b.x+deltax,b.y+deltay);
  }


  /** une droite n'a pas de cote privilegie : toujours vrai */
  public boolean memeCote(double perx, double pery) {
    return true;
  }


  /** positionne le point q sur la droite selon son pourcentage
      (fraction de la longueur [ab] comptee depuis a) */
  public boolean positionneSelonContrainte (G_Point q) {
    // The percentage is a fraction of |ab| measured from a towards b, negative values going past
    // a; a=(0,0), b=(3,4) with 0.5 give q=(1.5, 2). Always returns true, and leaves q untouched
    // when the line is unusable.
    if (utilisable) {
      q.utilisable=true;
      if (a!=b) {
	double dx=a.x;
	double dy=a.y;
	double dxm=b.x;
	double dym=b.y;
	double lg=a.distance(dxm,dym);
	double alpha=lg*q.quelPourcentage();
	dx-=dxm;
	dy-=dym;
	if (dy==0) {
	  if (dx<=0)  q.x=a.x+alpha;
	  else  q.x=a.x-alpha;
	  q.y=a.y;
	} else if (dx==0) {
	  q.x=a.x;
	  if (dy<0)  q.y=a.y+alpha;
	  else  q.y=a.y-alpha;
	} else {
	  double temp=dy/dx;
	  //  cos(atan( temp)) 
	  double lgdx=alpha/Math.sqrt(1+temp*temp);
	  // When b lies left of a the step is negated so it still heads towards b.
	  if (dx>0) lgdx=-lgdx;
	  q.x=a.x+lgdx;
	  q.y=a.y+temp*lgdx;
	}
      }
      else {
	q.x=a.x;
	q.y=a.y;
      }
    }
    return true;
  }

  /** appelee si le glisse point doit avoir une contrainte dans le cas ou
       l'intersection devient un element determinant */
  public void poseContrainte(double argx, double argy, G_Point q) {
    if (utilisable) {
      double temp=0;
      double templ=0;
      // If no foot is found, q keeps its previous position and the percentage is taken from it.
      G_Point dans=piedPerpendiculaire(argx,argy); 
      if (dans==null || (Double.isNaN(dans.x)) || (Double.isNaN(dans.y))) {
	System.out.println("piedperp dans getcontrainte G_Droite inexistant: point="+
			   argx+" "+argy+" Droite="+a.x+" "+a.y+" "+ b.x+" "+b.y);
      }
      else { q.x=dans.x;
      q.y=dans.y;  }
      
      G_DemiDroite test=new G_DemiDroite(a,b);
      temp=q.distance(a.x,a.y);
      templ=a.distance(b.x,b.y);
      
      // The percentage is negative when the point is not on the side of half-line ab; templ is
      // zero when a and b coincide, giving an infinite or NaN ratio.
      if (!test.memeCote(argx,argy)) temp =-temp;
      
      q.fixePourcentage(temp/templ);
    }
  }

  /** recalcule l'equation de la droite */
  public void miseAJour() {
    if (a.utilisable &&
	b.utilisable) {
      dx=b.x-a.x;
      dy=b.y-a.y;
      utilisable=true; 
      if (etiquette!=null) {
	// The label offset (ro, teta) is turned by the angle of ab: ro along the line, teta across it.
	double anglefin=a.angle(a.x+1000,a.y,b.x,b.y);
	double temp=etiquette.ro*Math.cos(anglefin)+ etiquette.teta*Math.sin(anglefin);
	etiquette.posy=etiquette.ro*Math.sin(anglefin)- etiquette.teta*Math.cos(anglefin);
	etiquette.posx=temp;
      }
    }
    else{
      utilisable=false;
    }
  }
}
