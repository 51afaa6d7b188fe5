/**
 * Keeps the perpendicular bisector of c and d, which can come from two points, a segment or a
 * polygon side: a is the midpoint and b is a shifted by the vector d→c turned a quarter, so
 * c=(4,0) and d=(0,0) give a=(2,0) and b=(2,4).
 */
public class G_Mediatrice extends G_DroiteAvecDirection
{	G_Point c, d; // extremites du segment dont c'est la mediatrice 
	G_Segment seg=null; // segment dont c'est la mediatrice 
	G_Polygone polyg = null; // polygone si c'est la mediatrice d'un de ses cotes
 
	public G_Mediatrice(G_Point p1, G_Point p2)
	{ super(p1, p1.x-p2.x, p1.y-p2.y);
		c=p1; d=p2;
		double mx=(c.x+d.x)/2., my=(c.y+d.y)/2.;
		a=new G_Point(mx, my);
		double dx=c.x-d.x, dy=c.y-d.y;
		b=new G_Point(a.x-dy, a.y+dx);
		// Coincident ends make the line and both of its points unusable.
		if (!c.utilisable || !d.utilisable || (dx==0 && dy==0)) { a.utilisable=false; b.utilisable=false; utilisable=false; }
	}
	
	public G_Mediatrice(G_Segment s)
	{ this(s.a, s.b);
		seg = s;
	}
	public G_Mediatrice(G_Polygone g, int c)
	{ this(g.point[c], g.point[(c+1)%g.point.length]);
		polyg=g;
		if (!polyg.utilisable) utilisable=false;
	}
  
	public void translation(int x, int y, double destx, double desty)
	{ c.translation(x, y, destx+c.x-x, desty+c.y-y);
		d.translation(x,y,destx+d.x-x, desty+d.y-y);
	}

	public void miseAJour()
	{ if (c.utilisable && d.utilisable && (polyg==null || polyg.utilisable))
		{ a.x=(c.x+d.x)/2.; a.y=(c.y+d.y)/2.;
		  double dx=c.x-d.x, dy=c.y-d.y; // vecteur du segment
		  // Ends closer than 0.1 on both axes count as coincident, a looser test than the
		  // constructor's exact one.
		  if (Math.abs(dx)<=.1 && Math.abs(dy)<=.1)
		  { a.utilisable=false; b.utilisable=false; utilisable=false; }
		  else
		  { b.x=a.x-dy; b.y=a.y+dx;
			a.utilisable=true; b.utilisable=true; utilisable=true;
			// The label offset (ro, teta) is rotated by the line's angle so the label stays beside
			// the line.
			if (etiquette!=null)
			{ double angle = a.angle(a.x+1000, a.y , b.x, b.y);
			  etiquette.posx=etiquette.ro*Math.cos(angle)+etiquette.teta*Math.sin(angle);
 		      etiquette.posy=etiquette.ro*Math.sin(angle)-etiquette.teta*Math.cos(angle); 
			}
		  }
		  // The line is movable only when built from two free, unconstrained points with cabrimac
		  // set.
		  deplacable = (seg==null && polyg==null && figure.cabrimac && c.deplacable && d.deplacable && !c.contrainte && !d.contrainte);
		}
	    else
	    { deplacable=false; a.utilisable=false; b.utilisable=false; utilisable=false; }
    }
}
