/**
 * Keeps the midpoint of a and b, which can come from two points, a segment or a polygon side;
 * miseAJour recomputes its position and usability from the ends.
 */
class G_Milieu extends G_Point
{ G_Point a, b;
	G_Segment seg=null;
  G_Polygone polyg=null;
 
	public G_Milieu(G_Point p1, G_Point p2)
	{ super((p1.x+p2.x)/2., (p1.y+p2.y)/2.);
		a=p1; // premier point 
    b=p2; // deuxieme 
	  if (!a.utilisable || !b.utilisable) utilisable=false;
	}  
	public G_Milieu(G_Segment s)
	{ this(s.a, s.b);
	  seg = s;
	}
   
	public G_Milieu(G_Polygone g, int c)
	{ this(g.point[c], g.point[(c+1)%g.point.length]);
		polyg=g;
	}

	public void translation(int x, int y, double destx, double desty)
	{ a.translation(x, y, destx+a.x-x, desty+a.y-y);
	  b.translation(x, y, destx+b.x-x, desty+b.y-y);
	}
	
	public void miseAJour()
	{ if (a.utilisable && b.utilisable)
		{ utilisable=true;
		  // Only a midpoint of two free, unconstrained points with cabrimac set can be dragged.
		  deplacable = (seg==null && polyg==null && figure.cabrimac && a.deplacable && b.deplacable && !a.contrainte && !b.contrainte);
		}
	  else { utilisable=false; deplacable=false; }
	  // The coordinates are refreshed even when an end is unusable.
	  x=(a.x+b.x)/2.;  y=(a.y+b.y)/2.;
	}
}
