/**
 ** classe des polygones r√©guliers
 **
 ** qui sont des polygones ayant un centre
 **
 **/

public class G_PolReg extends G_Polygone {

	G_Point centre=null;
	G_Point premier=null;
	int nbtours=0;
	int nbcotes=0;


	public G_PolReg(G_Point[] p, G_Point c) {

		super(p);
		centre=c;
		premier=p[0];


		// Points built by the packed-count constructor carry nbtours; a value of 0 means the
		// counts must be inferred from the vertices.
		if(p[2].nbtours==0) // nombre de tours deduit des deux premiers sommets
		{
			nbcotes=p.length;
			// Turns are the angle from vertex 0 to vertex 1 around the centre in side steps; e.g.
			// 144° on 5 sides rounds to 2.
			if(centre!=null) nbtours=(int)Math.round(c.angle2(p[0],p[1])*nbcotes/(2*Math.PI));
			else nbtours=1;
		}
		else // nombre de tours et de cotes portes par les points
		{
			nbtours=p[2].nbtours;
			nbcotes=p[2].nbcotes;
		}
		for(int i=0;i<p.length;i++)
		{
			point[i].polreg=this;
			point[i].premier=premier;
			point[i].centre=this.centre;
			point[i].nbtours=nbtours;
			point[i].nbcotes=nbcotes;
			// Stored one less than the index so that G_Point.miseAJour and translation, which add
			// 1, land on vertex i.
			point[i].numero=i-1;
		}
		type="regular_polygon";
	}


	public void translation(int ax, int ay, double x1, double y1)
	{
		if(centre!=null)
		{
			// The centre moves by the same offset as the drag, x1-ax, before the vertices move.
			centre.translation(ax,ay,x1+centre.x-ax,y1+centre.y-ay);
		}
		super.translation(ax, ay, x1, y1);
	}

	// calcule l'aire du polygone
	public double area()
	{
		double aire;
		// sans centre, le polygone est convexe (nbtours=1) : aire du polygone quelconque
		if(centre==null) return super.area();
		// calcul en supposant polygone convexe
		aire=centre.distance(point[0].x,point[0].y);
		// Area of a regular polygon of circumradius r: n·sin(2π/n)·r²/2, divided by coeff² to go
		// from pixels to figure units.
		aire=nbcotes*Math.sin(2*Math.PI/nbcotes)*aire*aire/(2*CabriJava.coeff*CabriJava.coeff);
		// For a star polygon the formula above counts the inner tips; the loop finds the vertex
		// closest in angle to vertex 0 to size one overlapping triangle.
		if(nbtours>1)
		{
			// 7 is above 2π, so any real angle replaces it.
			double anglemini=7;
			int indmini=0;
			for(int i=1;i<point.length;i++)
			{
				double a=centre.angle2(point[0],point[i]);
				if(a<anglemini)
				{
					anglemini=a;
					indmini=i;
				}
			}
			G_Droite d1=new G_Droite(point[0],point[1]);
			G_Droite d2=new G_Droite(point[indmini],point[indmini-1]);
			G_Point inter=new G_Intersection(d1,d2);
			double surcomptage=point[indmini].distance(point[0].x,point[0].y)*inter.distance((point[0].x+point[indmini].x)/2,(point[0].y+point[indmini].y)/2)/(2*CabriJava.coeff*CabriJava.coeff);
			// One overlapping triangle is removed per side.
			return aire-nbcotes*surcomptage;
		}
		return aire;
	}


	// mise a jour des sommets du polygone par rotation du premier autour du centre
	public void miseAJour()
	{

		if(centre!=null)
		{
			// Vertex i is premier turned i steps; vertex 0 is premier itself and is not
			// recomputed.
			double teta=2*Math.PI*nbtours/nbcotes;
			for(int i=1;i<point.length;i++)
			{
				point[i].x=premier.x;
				point[i].y=premier.y;
				point[i].rotation(centre,Math.cos(teta*i),Math.sin(teta*i));
			}
			if(centre.contrainte || !centre.deplacable) deplacable=false;
		}

		super.miseAJour();
		// apres la mise a jour du polygone, qui remet utilisable selon les seuls sommets
		if(centre!=null && !centre.utilisable) utilisable=false;

	}


}
