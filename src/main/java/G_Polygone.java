import java.awt.Graphics;

// Classe des polygones
// ce sont des polygones arbitraires.
// les polygones r√©guliers sont des cas particuliers
// les polygones sont constitu√©s de points

class G_Polygone extends G_Element
{
	G_Point[] point;
	int[] xPoints;
	int[] yPoints;

	public G_Polygone()
	{
		type="polygon";
	}

	// constructeur par un tableau de points
	public G_Polygone(G_Point[] p)
	{
		this(); // constructeur par defaut
		point=new G_Point[p.length];
		// One extra slot repeats vertex 0 so the filled outline closes.
		xPoints=new int[p.length+1];
		yPoints=new int[p.length+1];
		cs=p.length;
		// Vertices are registered as the elements this polygon depends on.
		listcs=new G_Element[cs];

		for(int i=0; i<p.length; i++)
		{
			point[i]=p[i];
			listcs[i]=p[i];
			xPoints[i]=(int)Math.round(p[i].x);
			yPoints[i]=(int)Math.round(p[i].y);
			if(!p[i].utilisable) utilisable=false;
			if(p[i].contrainte ||!p[i].deplacable) deplacable=false;
		}
		// le premier point est ajout√© en bout de chaine des points
		// pour avoir le tra√ßage ferm√© du ploygone
		xPoints[p.length]=(int)Math.round(p[0].x);
		yPoints[p.length]=(int)Math.round(p[0].y);

	}

	// la m√©thode rempliElement remplie le polygone
	public void rempliElement(Graphics g)
	{
		if(utilisable && rempli)
		{
			g.setColor(couleurRempli);
			rempliPolygone(xPoints, yPoints, xPoints.length, g);
		}
	}

	// la m√©thode traceElement trace le polygone un point poss√®de une ordonnee et une abscisse
	public void traceElement(Graphics g,boolean etiq)
	{
		if(!utilisable) return;
		g.setColor(couleurElem);
		for(int i=0; i<point.length; i++)
			traceLigneEpaisse(point[i].x, point[i].y,
					point[ (i+1) % point.length ].x,
					point[ (i+1) % point.length ].y, epaisseur, true,g);
	}



	double distance(double px, double py)
	{
		G_Point pointminimum;
		// Large start value kept when no side has a perpendicular foot, e.g. a point beyond both
		// ends of every side.
		double distanceminimum=1000000000;
		for(int i=0; i<point.length; i++)
		{
			pointminimum=new G_Segment(point[i],point[ (i+1) % point.length ]).piedPerpendiculaire(px,py);
			if(pointminimum!=null)
			{
				double d=pointminimum.distance(px, py);
				if(d<distanceminimum) distanceminimum=d;
			}
		}
		return distanceminimum;
	}


	// selection du cote du polygone
	// retourne l'indice du cote le plus proche
	// retourne -1 s'il n'y a pas de cote a plus de tol(distance de detection d'un point de l'objet graphique)
	public int quelCote(double px, double py,double tol)
	{
		G_Point pointminimum;
		int cote=-1;
		double distanceminimum=1000000000;
		for(int i=0; i<point.length; i++)
		{
			pointminimum=new G_Segment(point[i],point[ (i+1) % point.length ]).piedPerpendiculaire(px,py);
			if(pointminimum!=null)
			{
				double d=pointminimum.distance(px, py);
				if(d<distanceminimum)
				{
					distanceminimum=d;
					cote=i;
				}
			}
		}
		// Only the closest side counts, and only if it lies within tol.
		if(distanceminimum<tol) return cote;
		else return -1;
	}

	public boolean presElement(int px, int py, double tol)
	{

		return quelCote(px,py,tol)!=-1;
	}


	// methode de translation de l'elementque l'on deplace
	public void translation(int ax, int ay, double x, double y)
	{
		for(int i=0; i<point.length; i++)
		{
			point[i].translation(ax, ay, point[i].x+x-ax, point[i].y+y-ay);
			xPoints[i]=(int)Math.round(point[i].x);
			yPoints[i]=(int)Math.round(point[i].y);
		}
		xPoints[point.length]=(int)Math.round(point[0].x);
		yPoints[point.length]=(int)Math.round(point[0].y);
	}

	// definit la contrainte du point a partir de point passe
	// cette methode teste quel est le cote le plus proche
	//

	public void poseContrainte(double x, double y, G_Point pt)
	{
		if(!utilisable) return ;
		int indice=0;
		G_Point pointpro=null;
		G_Point point1=null;
		G_Point point2=null;

		//on commence par chercher le sommet le plus proche du point
		double dmin=Double.MAX_VALUE;
		for(int i=0; i<point.length; i++)
		{
			double d=point[i].distance(x,y);
			if(d<dmin)
			{
				dmin=d;
				indice=i;
			}
		}

		// ensuite chercher le cote le plus proche du point
		boolean pasdeproj=true;
		for(int i=0; i<point.length; i++)
		{
			G_Point precedent=(i==0)?point[point.length-1]:point[i-1];
			G_Point pt1=new G_Segment(precedent,point[i]).piedPerpendiculaire(x,y);
			if(pt1!=null)
			{
				double d=pt1.distance(x,y);
				if(d<dmin)
				{
					pasdeproj=false;
					dmin=d;
					pointpro=pt1;
					point1=precedent;
					// indice is the side from precedent to point[i], numbered by its start vertex.
					indice=(i==0)?point.length-1:i-1;
					point2=point[i];
				}
			}
		}
		if(pasdeproj)
		{
			// pas de proj sur un cote, le sommet est still√© par le pourcentage
			pointpro=point[indice];
			// Encoding: side index times 1024 plus the fraction along that side; a vertex alone
			// stores its index with fraction 0, e.g. side 3 at 25% gives 3072.25.
			pt.fixePourcentage(indice<<10);
		}
		else
		{
			// le pourcetage est le pourcentage du cote le plus proche  + indice du cote
			pt.fixePourcentage(point1.distance(pointpro.x,pointpro.y)/point1.distance(point2.x,point2.y)+(indice<<10));
		}
		pt.x=pointpro.x;
		pt.y=pointpro.y;
	}



	public boolean positionneSelonContrainte(G_Point pt)
	{
		if(!(pt.utilisable && this.utilisable)) return true; //si le polygone est d√©truit
		// r√©cup√®re l'indice du cote
		int indice=((int)pt.quelPourcentage())>>10;
		// fixe le point du cote correspondant apres
		G_Point point1=point[indice];
		G_Point point2=point[(indice+1) % point.length];
		// construire le segment du cote du polygone
		G_Segment segment=new G_Segment(point1,point2);
		// lancer le positionnement sur ce segment
		segment.positionneSelonContrainte(pt);
		return true;
	}





	// calcule l'aire du polygone
	public double area()
	{
		double somme=0;
		for(int i=0; i<point.length; i++)
		{
			G_Point point1=point[i];
			G_Point point2=point[ (i+1) % point.length ] ;
			somme=somme+(point2.x-point1.x)*(point1.y+point2.y);
		}
		// Shoelace sum in its trapezoid form; abs makes the result independent of vertex order.
		return Math.abs(somme/(2*CabriJava.coeff*CabriJava.coeff));
	}


	// mise a jour de l'etat du polygone et des coordonnees de trace
	public void miseAJour()
	{
		// Usable state is rebuilt on every update, so a point becoming usable again brings the
		// polygon back.
		utilisable=true;
		int i=0;
		while((i<point.length)&& utilisable)
		{
			if(!point[i].utilisable) utilisable=false;
			// A point marked usable with NaN coordinates still disables drawing.
			if(Double.isNaN(point[i].x) || Double.isNaN(point[i].y)) utilisable=false;
			i++;
		}

		if(utilisable)
		{
			for(i=0; i<point.length; i++)
			{
				xPoints[i]=(int)Math.round(point[i].x);
				yPoints[i]=(int)Math.round(point[i].y);
				// The polygon becomes fixed as soon as one vertex is constrained or fixed, and
				// this update never sets it back.
				if(point[i].contrainte || !point[i].deplacable) deplacable=false;
			}
			xPoints[point.length]=(int)Math.round(point[0].x);
			yPoints[point.length]=(int)Math.round(point[0].y);
		}
	}
}
