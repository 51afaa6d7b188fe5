public class G_Parallele extends G_DroiteAvecDirection
// nbCote = -1 si cote non defini
{	G_Point c, d; // points donnant la direction 
	G_Element elem; // element pour lequel c et d sont le premier et deuxieme point
	int nbCote = -1; // si amené par un cote de polygone 
	final static int distmaxpolyg = 5;
 
	public G_Parallele(G_Point p1, G_Droite f)
// direction parallele a direction d droite 	
	{ super(p1, f.b.x-f.a.x, f.b.y-f.a.y);
	  // For a segment the points are taken in reverse order, c=b and d=a; b is then placed at d +
	  // (p1 - c).
	  if (f instanceof G_Segment) //droite=segment
	  { c=f.b; d=f.a; } 
	    else { c=f.a; d=f.b; }
	  elem=f;
	  double dx=p1.x-c.x, dy=p1.y-c.y;
	  b=new G_Point(d.x+dx, d.y+dy);
	  if (!p1.utilisable || !f.utilisable) { b.utilisable=false; utilisable=false; }
      deplacable=false; // ne gere pas les déplacements du point
	}
	public G_Parallele(G_Point p1, G_Polygone g, int cote)
// creation parallele (dans le cas ou l'axe est un polygone) 
	{ super(p1, g.point[0].x-g.point[1].x, g.point[0].y-g.point[1].y);
	  int quelCote = -1;
	  // cote -1 means the side is the one nearest p1, within 5 pixels; if not, the given side is
	  // fixed in nbCote.
	  if (cote==-1) quelCote = g.quelCote(p1.x, p1.y, distmaxpolyg);
	  else { nbCote = cote; quelCote=nbCote; }
	  // Here d is the vertex and c is the next one, the reverse of the perpendicular's order.
	  d=g.point[quelCote]; c=g.point[(quelCote+1)%g.point.length];
	  elem=g;
	  double dx=p1.x-c.x, dy=p1.y-c.y;
	  b=new G_Point(d.x+dx, d.y+dy);
	  deplacable = false;
	  if (!p1.utilisable || !g.utilisable) { b.utilisable=false; utilisable=false; }
	}
	public G_Parallele(G_Point p1, G_Axes a, int i)
// (dans le cas où l'axe est un des axes) 
	{ super(p1, a.axe[i].b.x-a.axe[i].a.x, a.axe[i].b.y-a.axe[i].a.y);
	  c=a.origine;  d=a.axe[i].b; elem = a;
	  b=new G_Point(p1.x+a.axe[i].b.x-a.axe[i].a.x,
	   		        p1.y+a.axe[i].b.y-a.axe[i].a.y);
	  if (!p1.utilisable || !a.utilisable) { b.utilisable=false; utilisable=false; }
      deplacable = false;
	}

	public void miseAJour()
	{ if (a.utilisable && elem.utilisable)
	  { if (Math.abs(c.x-d.x)<=.01 && Math.abs(c.y-d.y)<=.01)
	    { b.utilisable=false; utilisable=false; return; }
	    else if (elem instanceof G_Polygone)
	    { int quelCote = -1;
	      // With no fixed side, the side is chosen again on each update from the position of a.
	      if (nbCote==-1) quelCote = ((G_Polygone)elem).quelCote(a.x, a.y, distmaxpolyg);
	      else quelCote=nbCote;
	      d=((G_Polygone)elem).point[quelCote];
	      c=((G_Polygone)elem).point[(quelCote+1)%((G_Polygone)elem).point.length];
	    }
	    // b = d + (a - c), so the vector ab equals cd and the line stays parallel.
	    double dx=a.x-c.x, dy=a.y-c.y; // vecteur de la droite
	    b.x=d.x+dx; b.y=d.y+dy;
	    b.utilisable=true; utilisable=true;
	    if (etiquette!=null)
	    { double angle = a.angle(a.x+1000., a.y , b.x, b.y);
	      etiquette.posx=etiquette.ro*Math.cos(angle)+etiquette.teta*Math.sin(angle);
	      etiquette.posy=etiquette.ro*Math.sin(angle)-etiquette.teta*Math.cos(angle);
	    }
	  }
	  else { b.utilisable=false; utilisable=false; }
	} 
}
