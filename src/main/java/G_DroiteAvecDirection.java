/*
 * Keeps a line through point a with a fixed direction: b is placed 100 direction vectors from a,
 * and each miseAJour moves b by a's shift since the previous call, so the direction holds while
 * translation turns b about a. Points constrained to the line store a signed distance from a, not
 * the parent's fraction of ab.
 */
import java.awt.Color;

/** droite dont le point b bouge avec le a */
class G_DroiteAvecDirection extends G_Droite {

  /** ancien a x y*/
  double aOldX,aOldY;

  /** constructeur:
      @param a point a
      @param dx abscisse du vecteur direction
      @param dy ordonnee du vecteur direction */
  public G_DroiteAvecDirection(G_Point a,double dx, double dy) {
    super(a,new G_Point(a.x+100*dx,a.y+100*dy));
    couleurElem=Color.black;
    aOldX=a.x;
    aOldY=a.y;
    epaisseur=1;    
  }

  public void translation (int ox, int oy, double nx, double ny) {
    // temp=autre cote ?
    G_DemiDroite temp=new G_DemiDroite(a,b);
    // When memeCote puts the target on b's other side, the angle is shifted by pi; c and s then
    // rotate b about a and the label offset alike.
    double anglefin=a.angle(b.x,b.y,nx,ny);
    if (!temp.memeCote(nx,ny))
      if (anglefin<=0) anglefin+=Math.PI;
      else anglefin+=-Math.PI;
    double c=Math.cos(anglefin);
    double s=Math.sin(anglefin);
    b.rotation(a,c,s);
    if (etiquette!=null) {
      double ancx=etiquette.posx;
      etiquette.posx=c*ancx-s*etiquette.posy;
      etiquette.posy=s*ancx+c*etiquette.posy;
    }
  }

  public boolean positionneSelonContrainte (G_Point q) {
    if (utilisable) {
      q.utilisable=true;
      if (a!=b) {
	double dx=a.x;
	double dy=a.y;
	double dxm=b.x;
	double dym=b.y;
	// The percentage is used as a signed distance from a: with a=(0,0), b=(100,0) and alpha 5,
	// dx-dxm is -100, so q becomes (5,0).
	double alpha=q.quelPourcentage();
	if (!Double.isNaN(alpha)) {
	  dx-=dxm;
	  dy-=dym;
	  if (dy==0) {
	    if (dx<=0)  q.x=(alpha);
	    else q.x=(-alpha);
	    q.y=0;
	  } else if (dx==0) {
	    q.x=0;
	    if (dy<0) q.y=alpha;
	    else q.y=(-alpha);
	  } 
	  else {
	    double temp=dy/dx;
	    //  cos(atan( temp)) 
	    double lgdx=alpha/Math.sqrt(1+temp*temp);
	    if (dx<=0) q.x=(lgdx);
	    else q.x=(-lgdx);
	    q.y=(temp*q.x);
	  }
	  q.x+=a.x;
	  q.y+=a.y;
	} else return(false);
      }
      else {
	q.x=(a.x);
	q.y=(a.y);
      }
    }
    return true;
  }

  public void poseContrainte(double argx, double argy, G_Point q) {
    if (utilisable) {
      G_Point dans=piedPerpendiculaire(argx,argy); 
      if (dans==null || (Double.isNaN(dans.x)) || (Double.isNaN(dans.y))) {
	System.out.println("piedperp dans getcontrainte G_DroiteAvecDirection inexistant: point="+
			   argx+" "+argy+" Droite="+a.x+" "+a.y+" "+ b.x+" "+b.y);
      }
      else { q.x=(dans.x);
      q.y=(dans.y);  }
      
      double temp=a.distance(q.x,q.y);
      
      G_DemiDroite test=new G_DemiDroite(a,b);
      
      if (test.memeCote(argx,argy)) q.fixePourcentage(temp);
      else q.fixePourcentage(-temp);
    }
  }

  /** recalcule l'equation de la droite */
  public void miseAJour() {
    // b must be shifted before super.miseAJour recomputes dx and dy from a and b.
    double deltax=a.x-aOldX;
    double deltay=a.y-aOldY;
    b.x+=deltax;
    b.y+=deltay;
    aOldX=a.x;
    aOldY=a.y;
    super.miseAJour();
  }
}
