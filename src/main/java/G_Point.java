import java.awt.Graphics;

// une classe pour reprÈsenter une point du plan
class G_Point extends G_Element
{
	double x,y;
	int numaxe=-1; // numero de l'axe support du point (optionnel)
	double pourcentage=0;//indique la position du point sur l'ÈlÈment support
	boolean contrainte=false; // indique si le point a une contrainte (est-il sur un autre element)
	G_Element element=null; // element ayant une contrainte sur le point
	G_PolReg polreg=null;
	G_Point centre=null;
	G_Point premier=null;
	int numero=-1;

	int nbtours=0;
	int nbcotes=0;

	public G_Point()
	{
		// constructeur par defaut
	}

	public G_Point(double d1, double d2)
	{
		// constructeur avec les coordonnÈes du point
		x=d1; y=d2;
		type="point";
	}

	// constructeur pour les points de polygones rÈguliers
	public G_Point(G_Point centre_, G_Point premier_, long nbCotes)
	{
		this(premier_.x,premier_.y);
		centre=centre_;
		premier=premier_;
		// The long packs two counts: the low 16 bits give the number of turns, the high bits the
		// number of sides; e.g. (5<<16)+2 gives nbcotes 5, nbtours 2.
		nbtours=(int)(nbCotes%65536);
		nbcotes=(int)(nbCotes>>16);
		// Step angle between consecutive vertices; with 2 turns on 5 sides it is 4π/5, so this
		// point is the first one turned by one step from premier.
		double angle=nbtours*2*Math.PI/nbcotes;
		rotation(centre,Math.cos(angle),Math.sin(angle));
	}

	// constructeur pour les points de polygones rÈguliers
	public G_Point(G_Point pt, long numero_)
	{
		this(pt.x,pt.y);
		// Only the low 16 bits are the vertex index; the cast applies before the modulo, so a
		// value beyond the int range is truncated first.
		numero=(int)numero_%65536;
		centre=pt.centre;
		premier=pt.premier;
		nbtours=pt.nbtours;
		nbcotes=pt.nbcotes;

		// Vertex numero is premier turned by numero steps of nbtours*2π/nbcotes around the centre.
		double angle=numero*nbtours*2*Math.PI/nbcotes;
		rotation(centre,Math.cos(angle),Math.sin(angle));
	}


	// distance d'un point à un point de coordonnée (px,py)
	double distance(double px, double py)
	{
		return Math.sqrt((px-x)*(px-x)+(py-y)*(py-y)  );
	}

	// distance entre les points de coordonnées (x1,y1) et (x2,y2)
	public double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)  );
	}

	// angle en radians  de 2 vecteurs (this,(ax,ay)) et  (this,(bx,by))
	double angle(double ax, double ay, double bx,double by)
	{
		double ux=ax-this.x;
		double uy=ay-this.y;
		double vx=bx-this.x;
		double vy=by-this.y;
		// atan2 of the cross product over the dot product gives the signed angle from the first
		// vector to the second, in [-π, π].
		return  Math.atan2(ux*vy-uy*vx, ux*vx+uy*vy);
	}


	// angle en radians  de 2 vecteurs (this,p1) et (this,p2)
	double angle(G_Point p1, G_Point p2)
	{
		double ux=p1.x-this.x;
		double uy=p1.y-this.y;
		double vx=p2.x-this.x;
		double vy=p2.y-this.y;
		return  Math.atan2(ux*vy-uy*vx, ux*vx+uy*vy);
	}


	// angle en radians  de 2 vecteurs (this,p1) et (this,p2)
	double angle2(G_Point p1, G_Point p2)
	{
		double ux=p1.x-this.x;
		double uy=p1.y-this.y;
		double vx=p2.x-this.x;
		double vy=p2.y-this.y;
		double angle=Math.atan2(ux*vy-uy*vx, ux*vx+uy*vy);
		// Same angle shifted into [0, 2π), so the result only depends on turning direction, never
		// on sign.
		if(angle<0) return angle+2*Math.PI;
		else return angle;
	}

	// angle en radians  de 2 vecteurs (this,(ax,ay)) et  (this,(bx,by))
	double angle2(double ax, double ay, double bx,double by)
	{
		double ux=ax-this.x;
		double uy=ay-this.y;
		double vx=bx-this.x;
		double vy=by-this.y;
		double angle=Math.atan2(ux*vy-uy*vx, ux*vx+uy*vy);
		if(angle<0) return angle+2*Math.PI;
		else return angle;
	}


	// rotation d'un point de centre centre et d'un angle entre cosa et sina
	public void rotation(G_Point centre, double cosa, double sina)
	{
		// coordonnÈes du vecteur centre x centre this
		double x1=x-centre.x;
		double y1=y-centre.y;
		// rotation de vx1 et vy1
		x=centre.x+cosa*x1-sina*y1;
		y=centre.y+sina*x1+cosa*y1;
	}

	// methode d'affichage de l'element
	public void traceElement(Graphics g, boolean etiq)
	{
		if(!utilisable) return;

		int x1=(int)Math.round(x);
		int y1=(int)Math.round(y);
		g.setColor(couleurElem);
		switch(typegra)
		{
		case 0:
			traceLigne(x1, y1, x1, y1, g); // point sans taille
			break;
		case 1:
			rempliRect(x1-1, y1-1, 3, 3, g); // grand point carre
			break;
		case 2:
			rempliRect(x1-1, y1-2, 3, 5, g); // grand point en croix
			rempliRect(x1-2, y1-1, 5, 3, g);
			break;
		case 3:
			traceLigne(x1-1, y1-2, x1+1, y1-2, g); // point en forme d'ampoule
			traceLigne(x1-1, y1+2, x1+1, y1+2, g); // point en forme d'ampoule
			traceLigne(x1-2, y1-1, x1-2, y1+1, g); // point en forme d'ampoule
			traceLigne(x1+2, y1-1, x1+2, y1+1, g); // point en forme d'ampoule
			break;
		case 4:
			traceLigne(x1-2, y1-2, x1+2, y1+2, g); // point en forme de x
			traceLigne(x1-2, y1+2, x1+2, y1-2, g); // point en forme de x
			break;
		case 5:
			traceLigne(x1-2, y1, x1+2, y1, g); // point en forme de +
			traceLigne(x1, y1+2, x1, y1-2, g); // point en forme de +
			break;
		}

		//dessine l'Ètiquette
		if(etiquette!=null && etiq){
			etiquette.x=x1;
			etiquette.y=y1;
			etiquette.traceElement(g,true);
		}
	}

	// methode de detection de l'element pointe par la souris
	public boolean presElement(int x1, int y1, double tol)
	{
		// Compared with the float distance, so the extra pixel makes a point easier to pick than a
		// line of the same tolerance.
		return  (distance(x1,y1) < tol+1); //tolerance d'un pixel de plus pour le point
	}

	// methode de translation de l'Òl‰ment
	public void translation(int ax, int ay, double x1, double y1)
	{
		x=x1;
		y=y1;
		if(polreg!=null)
		{
			// Moving a regular-polygon vertex moves premier instead: the dragged point is turned
			// back by (numero+1) steps, the reverse of miseAJour.
			double angle=-(numero+1)*nbtours*2*Math.PI/nbcotes;
			premier.x=x;
			premier.y=y;
			premier.rotation(centre,Math.cos(angle),Math.sin(angle));
		}
	}

	// Fixe la contrainte du point par rapport a element
	public void fixeContrainte(G_Element element_,long i)
	{
		contrainte=true; // contrainte
		element=element_;
		// Axes are numbered from 1 by the caller, stored from 0.
		if(element instanceof G_Axes) numaxe=(int)(i-1);

		if(!element.utilisable)
		{
			utilisable=false;
			// NaN marks the position as unknown so quelPourcentage recomputes it once the support
			// is usable again.
			fixePourcentage(Double.NaN);
		}
		else
		{
			// poseContrainte is only called with real coordinates; otherwise the position stays to
			// be computed lazily.
			if(!Double.isNaN(x) && !Double.isNaN(y))
				element.poseContrainte(x,y,this);
			utilisable=true;
		}
	}

	// Fixe le pourcentage de la position contrainte
	public void fixePourcentage(double pour)
	{
		pourcentage=pour;
	}

	// retourne le pourcentage du point sur l'element support (optimisation lazy binding)
	public double quelPourcentage()
	{

		// Recomputes only when the stored position is NaN and both this point and its support can
		// be used.
		if(	(new Double(pourcentage)).isNaN() &&
				utilisable &&
				(!Double.isNaN(x)) &&
				(!Double.isNaN(y)) &&
				element.utilisable )
			// calcul le pourcentage en fixant la contrainte sur l'element
			// s'il n'est pas defini
			element.poseContrainte(x,y,this);
		return pourcentage;
	}


	// mise a jour du point (pour le moment methode qui lie les elements entre eux)
	public void miseAJour()
	{
		if(contrainte)
		{
			utilisable=element.utilisable;
			// The support moves the point only while it is usable; otherwise the coordinates are
			// left as they were.
			if(utilisable) element.positionneSelonContrainte(this);
		}
		if(polreg!=null && utilisable)
		{
			x=premier.x;
			y=premier.y;
			// numero here is the vertex index minus one as set by G_PolReg, so the +1 restores the
			// real index; vertex 0 gets numero -1 and no rotation.
			double angle=(numero+1)*nbtours*2*Math.PI/nbcotes;
			rotation(centre,Math.cos(angle),Math.sin(angle));
		}
	}

}
