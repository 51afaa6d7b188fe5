public class G_Perpendiculaire extends G_DroiteAvecDirection
{	G_Point c, d; //premier point de la droite objet 
	G_Element elem; // element perpendiculaire 
	int nbCote = -1; // si amené par un cote de polygone 
	final static int distmaxpolyg = 5;

	public G_Perpendiculaire(G_Point p1, G_Droite f)
	{ super(p1, f.b.y-f.a.y, f.b.x-f.a.x);
	  c=f.a; d=f.b; // c est le point a 
	  elem=f;
	  double dx=c.x-d.x, dy=c.y-d.y;
	  // b = p1 + (-dy, dx), which is the vector cd turned 90 degrees.
	  b=new G_Point(p1.x-dy, p1.y+dx);
	  deplacable = false;
	  if (!p1.utilisable || !f.utilisable) { b.utilisable=false; utilisable=false; }
	}
	public G_Perpendiculaire(G_Point p1, G_Polygone g, int cote)
// (dans le cas ou l'axe est un cote de polygone) 
	{ super(p1, g.point[1].y-g.point[0].y, g.point[1].x-g.point[0].x);
	  int quelCote = -1;
	  // cote -1 picks the side nearest p1, within 5 pixels; if not, the given side is fixed in
	  // nbCote.
	  if (cote==-1) quelCote = g.quelCote(p1.x, p1.y, distmaxpolyg);
	  else { nbCote = cote; quelCote=nbCote; }
	  c=g.point[quelCote]; d=g.point[(quelCote+1)%g.point.length];
	  elem=g;
	  double dx=c.x-d.x, dy=c.y-d.y;
	  b=new G_Point(p1.x-dy, p1.y+dx);
	  deplacable = false;
	  if (!p1.utilisable || !g.utilisable) { b.utilisable=false; utilisable=false; }
	}
	public G_Perpendiculaire(G_Point p1, G_Axes a, int i)
// (dans le cas où l'axe est un des axes, i indice de l'axe) 
	{ super(p1, a.axe[i].b.y-a.axe[i].a.y, a.axe[i].b.x-a.axe[i].a.x);
	  // Here elem is the axis line itself and not the axes object, so miseAJour takes the G_Droite
	  // branch.
	  c=a.origine;  d=a.axe[i].b; elem = a.axe[i];
	  double dx=c.x-d.x, dy=c.y-d.y;
	  b=new G_Point(p1.x-dy, p1.y+dx);
	  if (!p1.utilisable || !a.utilisable) { b.utilisable=false; utilisable=false; }
      deplacable = false;
	}

	public void miseAJour()
	{ if (elem.utilisable && a.utilisable)
	  { if (elem instanceof G_Droite)
	    { double dx=c.x-d.x, dy=c.y-d.y;
	      b.x=a.x-dy; b.y=a.y+dx;
	    }
	    else // element est un polygone 
	    { int quelCote = -1;
	      if (nbCote==-1) quelCote = ((G_Polygone)elem).quelCote(a.x, a.y, distmaxpolyg);
	      else quelCote=nbCote;
	      c=((G_Polygone)elem).point[quelCote]; 
	      d=((G_Polygone)elem).point[(quelCote+1)%((G_Polygone)elem).point.length];
	      double dx=c.x-d.x, dy=c.y-d.y;
	      b.x=a.x-dy; b.y=a.y+dx;
	    }
	    b.utilisable=true; utilisable=true;
	    if (etiquette!=null)
	    { double angle= a.angle(a.x+1000., a.y , b.x, b.y);
	      etiquette.posx=etiquette.ro*Math.cos(angle)+etiquette.teta*Math.sin(angle);
          etiquette.posy=etiquette.ro*Math.sin(angle)-etiquette.teta*Math.cos(angle);
		}      
	  }
	  else { b.utilisable=false; utilisable=false; }
	}
}
