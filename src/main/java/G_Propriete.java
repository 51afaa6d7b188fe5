/*
 * Evaluates one yes/no geometric question about figure elements: perpendicular or parallel lines,
 * a point lying on an element, equidistance, or collinearity. It then shows one of two texts
 * depending on the answer. The constructors store the question code and its operands. miseAJour
 * derives usability from those operands and, only when usable, recomputes vrai through
 * calcPropriete. Drawing, hit testing and dragging then act on reponses[0] when vrai is true and
 * on reponses[1] otherwise, so vrai stays false until the first miseAJour.
 */
import java.awt.Graphics;

/**
 * classe des propri√©tes d'une figure
 */
class G_Propriete extends G_Element 
{
	// resultat
	boolean vrai=false;
	// arguments de la propri√©t√©
	G_Point p1=null,p2=null,p3=null; 
	// droites pour les parall√®les et perpendiculaires
	G_Droite d1=null,d2=null;

	/**
	 * Element tested by the IsOn question; its class selects the test used.
	 */
	G_Element elem=null;
	
	// les deux r√©ponses de la propri√©t√©
	// reponse[0] si vrai
	// reponse[1] si faux
	G_Texte[] reponses=null;
	// la question :
	int question;
	// les questions possibles
	static final int Perp=0,Par=1,IsOn=2,Equi=3,Col=4;
	
	// la precision de test
	static final double eps=1e-7;
	
	

	// constructeur general
	public G_Propriete(int quest, G_Texte[] reps)
	{
		this.question=quest;
		// Only the first two entries of reps are copied into a new array, so reps must hold at
		// least two.
		reponses=new G_Texte[2];
		reponses[0]=reps[0];
		reponses[1]=reps[1];
		type="property";
	}
	
	public G_Propriete(int quest, G_Texte[] reps, G_Point p1, G_Element elem)
	{
		this(quest,reps);
		this.p1=p1;
		this.elem=elem;
	}
	
	public G_Propriete(int quest, G_Texte[] reps, G_Point p1, G_Point p2, G_Point p3)
	{
		this(quest,reps);
		this.p1=p1;
		this.p2=p2;
		this.p3=p3;
	}

	// constructeur pour deux droites
	public G_Propriete(int quest, G_Texte[] reps, G_Droite d1, G_Droite d2)
	{
		this(quest,reps);
		this.d1=d1;
		this.d2=d2;
	}

	// constructeur pour un cote de polygonr et une droite
	public G_Propriete(int quest, G_Texte[] reps, G_Polygone pol, int N, G_Droite d)
	{
		this(quest,reps);
		// Side N runs from vertex N to the next vertex with wrap-around; for a triangle, N=2 uses
		// vertices 2 and 0.
		this.d1=new G_Droite(pol.point[N],pol.point[(N+1)%pol.point.length]);
		this.d2=d;
	}

	// constructeur pour deux cotes de polygones 
	public G_Propriete(int quest, G_Texte[] reps, G_Polygone pol1, int i1, G_Polygone pol2,int i2)
	{
		this(quest,reps);
		this.d1=new G_Droite(pol1.point[i1],pol1.point[(i1+1)%pol1.point.length]);
		this.d2=new G_Droite(pol2.point[i2],pol2.point[(i2+1)%pol2.point.length]);
	}


	//calcul de la propri√©t√©
	private void calcPropriete()
	{
		switch (question)
		{
		// perpendiculaire 
		case Perp:
			// si aucune des droites n'est verticale
			if((Math.abs(d1.b.x-d1.a.x)>eps)&&(Math.abs(d2.b.x-d2.a.x)>eps))
				vrai=(Math.abs(((d1.b.y-d1.a.y)*(d2.b.y-d2.a.y))/((d1.b.x-d1.a.x)*(d2.b.x-d2.a.x))+1)<eps);
			else if(Math.abs(d1.b.x-d1.a.x)<eps) vrai=Math.abs(d2.b.y-d2.a.y)<eps;
			else vrai=Math.abs(d1.b.y-d1.a.y)<eps;
			break;
		// parall√®le
		case Par:
			// Two vertical lines count as parallel; otherwise the two slopes must match within
			// eps.
			if((Math.abs(d1.b.x-d1.a.x)<eps)&&(Math.abs(d2.b.x-d2.a.x)<eps))
				vrai=true;
			else vrai=(Math.abs((d1.b.y-d1.a.y)/(d1.b.x-d1.a.x)-(d2.b.y-d2.a.y)/(d2.b.x-d2.a.x))<eps);
			break;
		// est sur
		case IsOn:
				
				if(elem instanceof G_Cercle)
				{
					vrai=Math.abs(p1.distance(((G_Cercle)elem).centre.x,((G_Cercle)elem).centre.y)-((G_Cercle)elem).rayon)<eps;
				}
				else if(elem instanceof G_Point)
				{
					vrai= Math.abs(p1.distance(((G_Point)elem).x,((G_Point)elem).y))<eps;
				}
				else if(elem instanceof G_Arc)
				{
					vrai= Math.abs(p1.distance(((G_Arc)elem).centre.x,((G_Arc)elem).centre.y)-((G_Arc)elem).rayon)<eps;
				}
				else if(elem instanceof G_Droite)
				{
					// The line's own hit test, at tolerance 1 on truncated coordinates, filters
					// first; then the cross product of the vectors to a and b must vanish.
					if(elem.presElement((int)p1.x,(int)p1.y,1))
						vrai= Math.abs((((G_Droite)elem).a.x-p1.x)*(((G_Droite)elem).b.y-p1.y)-(((G_Droite)elem).b.x-p1.x)*(((G_Droite)elem).a.y-p1.y))<eps;
					else vrai=false;
				}
				else if(elem instanceof G_Axes)
				{
					vrai= Math.abs((((G_Axes)elem).axe[0].a.x-p1.x)*(((G_Axes)elem).axe[0].b.y-p1.y)-(((G_Axes)elem).axe[0].b.x-p1.x)*(((G_Axes)elem).axe[0].a.y-p1.y))<eps;
					vrai=vrai || Math.abs((((G_Axes)elem).axe[1].a.x-p1.x)*(((G_Axes)elem).axe[1].b.y-p1.y)-(((G_Axes)elem).axe[1].b.x-p1.x)*(((G_Axes)elem).axe[1].a.y-p1.y))<eps;
				}
				else if(elem instanceof G_Conique)
				{
					// Evaluates the conic equation xx·x² + yy·y² + zz + 2(xy·x·y + yz·y + zx·x) at
					// the point and requires it to be near zero.
					vrai= Math.abs(((G_Conique)elem).eq.xx * p1.x* p1.x + ((G_Conique)elem).eq.yy * p1.y* p1.y + ((G_Conique)elem).eq.zz +
				      2 * (((G_Conique)elem).eq.xy*p1.x*p1.y + ((G_Conique)elem).eq.yz*p1.y+((G_Conique)elem).eq.zx*p1.x))<eps;
				}
				else if(elem instanceof G_Polygone)
				{
					// Takes the nearest side within 2 units, then runs the same cross-product test
					// on that side's two vertices.
					int cote=((G_Polygone)elem).quelCote(p1.x,p1.y,2);
					if(cote==-1) vrai=false; // aucun cote proche du point
					else
					{
						int i2=(cote+1)%(((G_Polygone)elem).point.length);
						vrai= Math.abs((((G_Polygone)elem).point[cote].x-p1.x)*(((G_Polygone)elem).point[i2].y-p1.y)-(((G_Polygone)elem).point[i2].x-p1.x)*(((G_Polygone)elem).point[cote].y-p1.y))<eps;
					}
				}
			break;
		// equidistant
		case Equi:
			vrai=(Math.abs(p1.distance(p2.x,p2.y)-p1.distance(p3.x,p3.y))<eps);
			break;
		// colin√©aires
		case Col:
			// The cross product of p1→p2 and p1→p3 is zero exactly when the three points are
			// aligned.
			vrai=Math.abs((p2.x-p1.x)*(p3.y-p1.y)-(p3.x-p1.x)*(p2.y-p1.y))<eps;
			break;
		default:
		}	
	}

	// methode de detection de l'element pointe par la souris
	public boolean presElement(int x1, int y1, double tol)
	{
		if (vrai) return reponses[0].presElement(x1, y1, tol);
		else return reponses[1].presElement(x1, y1, tol);
	}

	// m√©thode d√©placement de la propri√©t√©
	public void translation(int x0, int y0, double x, double y)
	{
		// Only the answer currently displayed is moved, by the drag offset (x-x0, y-y0).
		if (vrai) 
		{
			reponses[0].posx+=x-x0;
			reponses[0].posy+=y-y0;
		}
		else 
		{
			reponses[1].posx+=x-x0;
			reponses[1].posy+=y-y0;
		}
	}

	//affichage de la propriete
	public void traceElement(Graphics g,boolean et)
	{
		if(!utilisable) return;
		if(vrai)
		{
			reponses[0].traceElement(g,et);
		}
		else
		{
			reponses[1].traceElement(g,et);
		}
	}

	// mise √† jour (calcul de la propri√©t√©)
	public void miseAJour()
	{
		// Each question checks its own operands; an unknown question code leaves utilisable
		// unchanged.
		switch (question)
		{
		case IsOn:
			utilisable=p1.utilisable && elem.utilisable;
			break;
		case Col:
			utilisable=p1.utilisable && p2.utilisable && p3.utilisable;
			break;
		case Equi:
			utilisable=p1.utilisable && p2.utilisable && p3.utilisable;
			break;
		case Perp:
			utilisable=d1.utilisable && d2.utilisable;
			break;
		case Par:
			utilisable=d1.utilisable && d2.utilisable;
			break;
		}

		// When unusable, the previous vrai is kept and the element is not drawn.
		if(utilisable) calcPropriete();
	}

}
