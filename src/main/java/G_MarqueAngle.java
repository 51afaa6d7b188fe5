/*
 * Draws and hit-tests the mark of the angle at vertex b between the rays toward a and c. miseAJour
 * checks the three points and then calls calculMarque, which sets the radius, start angle and
 * signed opening that traceElement and presElement read. An opening of a right angle is drawn as a
 * small square; any other opening is drawn as one or more arcs.
 */
import java.awt.Color;
import java.awt.Graphics;

public class G_MarqueAngle extends G_Element
{	G_Point a, b, c;
	double ratio, rayon, angledep, angledouv, angle;
	/**
	 * Opening from the previous update, kept so calculMarque can keep the sign continuous while
	 * points move.
	 */
	double angledouvprec=0;
	/**
	 * Distance below which a or c counts as coinciding with vertex b, which makes the mark
	 * unusable.
	 */
	final static double delta = 1e-6;

	public G_MarqueAngle(G_Point p1, G_Point p2, G_Point p3)
	{ a=p1; b=p2; c=p3; // b est le sommet de l'angle
		ratio=1; type="angle";
		if (!a.deplacable || !b.deplacable || !c.deplacable || a.contrainte || b.contrainte || c.contrainte) deplacable=false;
		couleurElem=Color.black; epaisseur=1;
		if (!a.utilisable || !b.utilisable || !c.utilisable) utilisable=false;
		else if (a.distance(b.x, b.y)<delta || c.distance(b.x, b.y)<delta) utilisable=false;
	}
	public G_MarqueAngle(G_Point p1, G_Point p2, G_Point p3, double taille)
	{ this(p1, p2, p3); ratio = Math.abs(taille);
	}

	void calculMarque()
	{ double a1 = b.distance(a.x, a.y), a2 = b.distance(c.x, c.y);
		// Radius is a sixth of the shorter arm times ratio, then clamped to [coeff/3, 2*coeff];
		// for example, arms 60 and 90 with ratio 1 give 10 before clamping.
		rayon=Math.abs(ratio*Math.min(a1, a2)/6);
		if (rayon<CabriJava.coeff/3) rayon=CabriJava.coeff/3;
		if (rayon>2*CabriJava.coeff) rayon=2*CabriJava.coeff;
		// y is negated because screen y grows downward, so angledep is the direction of ray ba,
		// counted counterclockwise.
		angledep=-Math.atan2(a.y-b.y, a.x-b.x);
		angledouv=b.angle2(c, a);
		// If the opening jumped upward by more than π since the last update, it is taken 2π lower
		// so the mark does not swap sides.
		if (angledouvprec<angledouv && Math.abs(angledouvprec-angledouv)>Math.PI) angledouv -= 2*Math.PI;
		angledouvprec=angledouv; angle = Math.abs(angledouv);
	}

	public void translation(int x, int y, double destx, double desty)
	{ a.translation(x, y, destx+a.x-x, desty+a.y-y);
		b.translation(x, y, destx+b.x-x, desty+b.y-y);
		c.translation(x, y, destx+c.x-x, desty+c.y-y);
	}
	
	public void traceElement(Graphics g, boolean affichageReduit)
	{ if (!utilisable) return;
	  double degdouv, deg = angledep*180/Math.PI;
	  int deg1, deg2;
	  degdouv = angledouv*180/Math.PI;
	  // Angles become whole degrees: for a positive opening the start is floored and the rounding
	  // offset is removed before the span is ceiled, so start 30.4° and opening 45° give 30 and
	  // ceil(44.6)=45; a negative opening uses the reverse rounding.
	  if (angledouv<0) deg1=(int)Math.ceil(deg);
	  else deg1=(int)Math.floor(deg);
	  double delta = Math.abs(deg1 - deg);
	  if (angledouv<0) deg2=(int)Math.floor(degdouv+delta);
	  else deg2 = (int)Math.ceil(degdouv-delta);
	
	  g.setColor(couleurElem);
	  // An opening within 1e-5 rad of a right angle takes the square mark of the else branch.
	  if (Math.abs(Math.abs(angledouv)-Math.PI/2)>0.00001)
	  { int nbtraits = typegra&3, dec = epaisseur+2;
		double r2 = rayon-(epaisseur-1), r3 = 2*r2; 
	    for(int i=0;i<=nbtraits;i++)
	    { switch(epaisseur)
	      { case 3 : traceArc((int)Math.round(b.x-r2+2-dec*i), (int)Math.round(b.y-r2+2-dec*i), (int)(r3-4+2*dec*i), (int)(r3-4+2*dec*i), deg1, deg2,g);
	      			 traceArc((int)Math.round(b.x-r2-2-dec*i), (int)Math.round(b.y-r2-2-dec*i), (int)(r3+4+2*dec*i), (int)(r3+4+2*dec*i), deg1, deg2,g);
	      case 2 : traceArc((int)Math.round(b.x-r2+1-dec*i), (int)Math.round(b.y-r2+1-dec*i), (int)(r3-2+2*dec*i), (int)(r3-2+2*dec*i), deg1, deg2,g);
	      			 traceArc((int)Math.round(b.x-r2-1-dec*i), (int)Math.round(b.y-r2-1-dec*i), (int)(r3+2+2*dec*i), (int)(r3+2+2*dec*i), deg1, deg2,g);
	      		default : traceArc((int)Math.round(b.x-r2-dec*i), (int)Math.round(b.y-r2-dec*i), (int)(r3+2*dec*i), (int)(r3+2*dec*i), deg1, deg2,g); 
	      }
	    }
		// When bit 8 of typegra is set, a tick is drawn across the bisector just outside the arc;
		// its length grows with typegra%4 and the thickness.
		if (typegra%16>=8)
		{ int longlat=typegra%4+3+epaisseur;
		  double sine=Math.sin(angledep+angledouv/2), cose = Math.cos(angledep+angledouv/2); int dx1, dy1, dx2, dy2;
		  dx1=(int)Math.round(b.x+(rayon+2*(typegra%4))*cose);
		  dy1=(int)Math.round(b.y-(rayon+2*(typegra%4))*sine);
		  dx2=(int)Math.round(longlat*sine); dy2=(int) Math.round(longlat*cose);
		  traceLigneEpaisse(dx1-dy2, dy1+dx2, dx1+dy2, dy1-dx2, 1, true,g);
		}
	  }
	  else
	  { double ra = rayon*Math.sin(angledep), rb = rayon*Math.cos(angledep),xt=rb,yt=-ra,xp=ra,yp=rb;
	    G_Point pir = new G_Point(b.x+xt, b.y+yt);
	    G_DemiDroite demi = new G_DemiDroite(b, pir);
	    if (!demi.memeCote(a.x, a.y)) xt=-xt;
	    pir.x = b.x+xp; pir.y = b.y+yp;
	    if (!demi.memeCote(c.x, c.y)) { xp=-xp; yp=-yp; }
		// The two segments join each leg point to the far corner b+xt+xp.
		traceLigneEpaisse(b.x+xt, b.y+yt, b.x+xt+xp, b.y+yt+yp, epaisseur, true,g);
		traceLigneEpaisse(b.x+xp, b.y+yp, b.x+xt+xp, b.y+yt+yp, epaisseur, true,g);
	  }
	}
	
	/**
	 * A click hits the mark when it lies within d of the arc's circle and its angle from ray ba
	 * falls inside the opening; a negative opening is compared after subtracting 2π.
	 */
	public boolean presElement(int x, int y, double d)
	{ double di = b.distance(x, y); boolean bi=false;
	  double a2=b.angle2(x, y, a.x, a.y);
	  if (angledouv>0) { if (a2<angledouv) bi=true; }
	  else if (a2-2*Math.PI>angledouv) bi=true;
	  
	  return di<=rayon+d && di>=rayon-d && bi;
	}

	/**
	 * The mark is unusable when an arm point is unusable or lies within delta of b; otherwise its
	 * geometry is recomputed.
	 */
	public void miseAJour()
	{ if (a.distance(b.x, b.y)<=delta || c.distance(b.x, b.y)<=delta || !a.utilisable || !b.utilisable || !c.utilisable) utilisable=false;
		else { utilisable = true; calculMarque(); }
	}
}
