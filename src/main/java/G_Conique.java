/*
 * Models a conic through five user points. miseAJour checks that the points are usable, pairwise
 * distinct and that no four are collinear, then builds the equation and calls calcConique.
 * calcConique samples the curve inside the visible window into flat coordinate arrays.
 * traceElement, presElement and poseContrainte all work on those samples. A constrained point
 * stores a curve parameter, so positionneSelonContrainte can put it back on the curve after the
 * conic changes.
 */
import java.awt.Graphics;
import java.awt.Rectangle;

// ***************************************************
// Objet graphique Conique
// ***************************************************
class G_Conique extends G_Element {
	/**
	 * The five defining points, in the same order as listcs; translation moves all of them by one
	 * offset.
	 */
	G_Point[] point;
	/**
	 * Curve samples in figure coordinates, rebuilt on each calcConique, with nbptseff entries
	 * each; tPoints keeps the third value stored with each sample.
	 */
	double[] xPoints0 ,yPoints0;
	double[] tPoints;
	/**
	 * True at the first sample of each primitive, so no chord joins the end of one branch to the
	 * start of the next.
	 */
	boolean[] debprim;
	int nbptseff=0;
	int nbprimitive=0;

    ConicEquation eq = new ConicEquation();
    ConicElements el = new ConicElements();  
    CurveRep rep = new CurveRep();
	Rectangle  clip;
	
	/**
	 * Endpoints of the chord nearest the last presElement query, as indices and coordinates;
	 * poseContrainte calls presElement first and then reads these.
	 */
	int imin1=-1;
	int imin2=-1;
	double xmin1=-1, ymin1=-1, xmin2=-1, ymin2=-1;
	
	/**
	 * Codes compared with el.type to pick how proximity is tested and which type name is set.
	 */
	static final int ZERO=0;
	static final int CROSSING_LINES=1;
	static final int PARALLEL_LINES=2;
	static final int INF_LINE=3;
	static final int DBLE_INF=4;
	static final int DBLE_LINE=5;
	static final int EMPTY=6;
	static final int POINT=7;
	static final int ELLIPSE=8;
	static final int HYPERBOLA=9;
	static final int PARABOLA=10;
	
	/**
	 * Distance and cross-product threshold for coincident and collinear points, also passed to the
	 * equation and curve sampler.
	 */
	static final double eps=1.E-6;
	static final double alpha=0.5;
	/**
	 * Pixel tolerance used when poseContrainte looks up the nearest chord.
	 */
	static final int distmaxelem=5;

	// ***************************************************
	// Conique
	// ***************************************************
	public G_Conique(G_Point p1,G_Point p2,G_Point p3,G_Point p4,G_Point p5) {
		point = new G_Point[5];
        point[0]=p1;
        point[1]=p2;
		point[2]=p3;
        point[3]=p4;
		point[4]=p5;
		cs = 5;
		listcs = new G_Element[cs];
		for (int i=0;i<point.length;i++) listcs[i] = point[i];
		
		type = "conic";
	}
	
	// ***************************************************
	// Affichage formes
	// ***************************************************
	public void traceElement(Graphics g, boolean avectexte) {
		g.setColor(couleurElem);
		
	    double xprec=0,yprec=0;
        // xprec/yprec hold the previous rounded sample; a sample that starts a primitive only
        // moves the pen and draws nothing.
        for(int k=0;k<nbptseff;k++){
                if(!debprim[k]) 
                traceLigneEpaisse((int)xprec,(int)yprec,Math.round(xPoints0[k]),Math.round(yPoints0[k]),epaisseur,false,g);
                xprec=Math.round(xPoints0[k]);
                yprec=Math.round(yPoints0[k]);
		}
    }
	
	// ***************************************************
	// Pose en suivant un point
	// ***************************************************
	public void translation(int ox, int oy, double x, double y) {
		for (int i=0;i<point.length;i++) point[i].translation(ox,oy,point[i].x+x-ox,point[i].y+y-oy);
	}

	// ***************************************************
	// Distance entre deux points par leurs coordonnees
	// ***************************************************
	public double distance(double x1,double y1,double x2,double y2){
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
		}

	// ***************************************************
	// Proximit?
	// ***************************************************
	public boolean presElement(int xs, int ys, double tolerance) {
		// 1) On calcule dist comme la distance entre le point et ses projetes orthogonaux sur les segments
		// 2) On d?termine les coordonnees intelligentes selon la situation
		double dist = Double.MAX_VALUE;
		
		// A degenerate point conic has its single sample at index 0; it is hit only if closer than
		// the tolerance.
		if(el.type==POINT)return (distance(xs,ys,xPoints0[0],yPoints0[0])< tolerance)?true:false;
		else if(nbptseff==0||el.type==ZERO||el.type==DBLE_INF||el.type==EMPTY)return(false);
		else if(el.type==CROSSING_LINES||el.type==PARALLEL_LINES||el.type==INF_LINE||el.type==DBLE_LINE){
			// Line-type conics are read as consecutive sample pairs, each pair being one line; the
			// closest pair is stored as the chord.
			for(int k=0;k<nbptseff;k+=2){
				G_Droite d=new G_Droite(new G_Point(xPoints0[k],yPoints0[k]),new G_Point(xPoints0[k+1],yPoints0[k+1]));
				if(d.distance(xs,ys)<dist){dist=d.distance(xs,ys);xmin1=xPoints0[k];ymin1=yPoints0[k];xmin2=xPoints0[k+1];ymin2=yPoints0[k+1];}
				}
			
			if(dist< tolerance) {
				return true;
			}
			else{
				return false;
				}
			}
		else{
			// Curved case: imin starts as the nearest sample, then any chord whose perpendicular
			// foot, when one is returned, is closer replaces it.
			int imin=-1;
			imin1=-1;
			for(int k=0;k<nbptseff;k++){
				if(distance(xs,ys,xPoints0[k],yPoints0[k])<dist){
					dist=distance(xs,ys,xPoints0[k],yPoints0[k]);
					imin=k;
					}
				}
			for(int k=0;k<nbptseff;k++){	
				// A chord ending at a primitive start would bridge two branches, so it is skipped;
				// the modulo closes the loop from the last sample to the first.
				if(!debprim[(k+1)%nbptseff]){
					G_Point g=new G_Segment(new G_Point(xPoints0[k],yPoints0[k]),new G_Point(xPoints0[(k+1)%nbptseff],yPoints0[(k+1)%nbptseff])).piedPerpendiculaire(xs,ys);
						if(g!=null){
							double dist2=g.distance(xs,ys);
							if(dist2<dist){
								imin1=k;
								imin2=(k+1)%nbptseff;
								dist=dist2;
							}
						}
				}
			}	
			// No foot beat the nearest sample, so choose between the chords before and after imin
			// by their line distance; an ellipse is closed, so its wrap-around chords are allowed.
			if(imin1==-1){
				double dist3=Double.MAX_VALUE;
				if(el.type==ELLIPSE||!debprim[(imin+1)%nbptseff]){	
					dist3=new G_Droite(new G_Point(xPoints0[imin],yPoints0[imin]),new G_Point(xPoints0[(imin+1)%nbptseff],yPoints0[(imin+1)%nbptseff])).piedPerpendiculaire(xs,ys).distance(xs,ys);
					imin1=imin;
					imin2=(imin+1)%nbptseff;
					}
				int km1=(imin-1)<0?(nbptseff-1):(imin-1);
				if(el.type==ELLIPSE||!debprim[imin])
					{
					double dist4=new G_Droite(new G_Point(xPoints0[imin],yPoints0[imin]),new G_Point(xPoints0[km1],yPoints0[km1])).piedPerpendiculaire(xs,ys).distance(xs,ys);
					if(dist3==Double.MAX_VALUE||dist4<dist3){
						imin1=km1;
						imin2=imin;
					}
				}
				}
			xmin1=xPoints0[imin1];
			ymin1=yPoints0[imin1];
			xmin2=xPoints0[imin2];
			ymin2=yPoints0[imin2];
	
			if(dist< tolerance) return true;
			else{
				double dx=xmin2-xmin1;
				double dy=ymin2-ymin1;
				// With no direct hit, the point-to-line formula |dy·xs − dx·ys − dy·x1 + dx·y1| /
				// √(dx²+dy²) measures distance to the infinite line through the chosen chord.
				if(imin1==imin2)return(false);
				else return((Math.abs(dy*xs-dx*ys-dy*xmin1+dx*ymin1)/Math.sqrt(dx*dx+dy*dy))< tolerance)?true:false;
				}
			}
		}

	// ***************************************************
	// Placement d'un point contraint sur la conique
	// ***************************************************
	public void poseContrainte(double x, double y, G_Point pp) {
	   if (utilisable){
        G_Point pied=null;
		G_Point nouv=null;
		G_Point seg1=null;
		G_Point seg2=null;
		// Refreshes xmin1..ymin2 for the mouse position; the result is ignored because only the
		// chord is needed.
		this.presElement((int)x,(int)y,distmaxelem);
		G_Point q1= new G_Point(xmin1,ymin1);
        G_Point q2= new G_Point(xmin2,ymin2);
		pied=new G_Droite(q1,q2).piedPerpendiculaire(x,y);
		pp.x=pied.x;pp.y=pied.y;
		// The foot on the chord is only near the curve, so it is turned into a parameter and
		// mapped back to an exact curve point; that parameter is what gets stored.
		double param=rep.param(pp.x,pp.y,el);
		point p1=rep.pointParametre(param,el);
		pp.x=p1.x;pp.y=p1.y;
		pp.fixePourcentage(param);
		}
		}
    
	// ***************************************************
	// Positionnement d'un point contraint sur la conique
	// ***************************************************
	public boolean positionneSelonContrainte(G_Point pp) {
	if ((pp.utilisable)&&(utilisable)) {
   		// Stored parameter from poseContrainte, re-evaluated on the current conic elements.
   		double p=pp.quelPourcentage();
		point p2=rep.pointParametre(p, el);
		pp.x=p2.x;
        pp.y=p2.y;
	    }
	return true;
	}

	// ***************************************************
	// calcConique
	// ***************************************************
	
	public void calcConique(){
		el.set(eq,eps);
		// Window in figure coordinates, offset by the figure origin; samples are only produced
		// inside this box.
		clip = new Rectangle(-figure.origx,-figure.origy,figure.dim.width-1,figure.dim.height-1);
		rep.setBoundingBox(clip.x,clip.y,clip.x+clip.width-1,clip.y+clip.height-1);
	    rep.setAlpha(alpha);
	    rep.setEpsilon(eps);
        rep.empty();	
        rep.addConic(el);
        nbptseff=0;
	    // First pass only counts samples of primitives of type 2 so the arrays can be sized
	    // exactly.
	    for (int p=0;p<rep.getNPrimitives();p++){
			CurvePrimitive primi= rep.P[p];
			if(primi.getType()== 2)nbptseff+=primi.getNPoints();
		    }
        xPoints0=new double[nbptseff];
        yPoints0=new double[nbptseff];
        tPoints=new double[nbptseff];
        debprim=new boolean[nbptseff];
        int nd=0,sd=0;
	    nbprimitive=0;
		// Each sample is three values in X: x, y and a third value kept in tPoints.
		for (int p=0;p<rep.getNPrimitives();p++){
				CurvePrimitive primi= rep.P[p];
		        if( primi.getType()==2){
						nbprimitive++;
						for(int j=0;j<primi.getNPoints();j++){
								int k=j;
								// Une branche d'hyperbole sur deux est parcourue a l'envers
								if(nbprimitive%2!=0&&el.type==HYPERBOLA)
									k=primi.getNPoints()-j-1;
								xPoints0[nd]=primi.X[3*k];
								yPoints0[nd]=primi.X[3*k+1];
								tPoints[nd]=primi.X[3*k+2];
								debprim[nd]=(j==0);
								nd++;
								}
							}
						}
	if(el.type==HYPERBOLA){
		if(el.special)this.type="rectangular_hyperbola";
		else this.type="hyperbola";
		}
	else if(el.type==PARABOLA)this.type="parabola";
	else if(el.type==ELLIPSE){
		if(el.special)this.type="circular_ellipse";
		else this.type="ellipse";
		}
	else this.type="conic";
	}

	// ***************************************************
	// aligne
	// ***************************************************
	private boolean aligne(int s,int i,int j,int k){
		// True when i, j and k all lie on the line through s; for example (0,0),(1,1),(2,2),(3,3)
		// give zero cross products and make the conic unusable.
		return Math.abs((point[i].x-point[s].x)*(point[j].y-point[s].y)-(point[j].x-point[s].x)*(point[i].y-point[s].y))<eps&&Math.abs((point[i].x-point[s].x)*(point[k].y-point[s].y)-(point[k].x-point[s].x)*(point[i].y-point[s].y))<eps;
		}
		
	// ***************************************************
	// Mise a jour de la conique
	// ***************************************************
	public void miseAJour() {
		utilisable=true;
		// The loop stops at the first unusable or coincident point, since any such point makes
		// five-point fitting impossible.
		for(int i=0;i<point.length && utilisable;i++){
			if(! point[i].utilisable) utilisable=false;
			for(int j=0;j<i&&utilisable;j++)
				if(distance(point[j].x,point[j].y,point[i].x,point[i].y)<eps)utilisable=false;
			}
		if (aligne(0,1,2,3)||aligne(0,1,2,4)||aligne(0,1,3,4)||aligne(0,2,3,4)||aligne(1,2,3,4))utilisable=false;	
		if(utilisable){
			point[] p=new point [5];
			for(int i=0;i<point.length;i++){
				p[i]=new point(point[i].x,point[i].y);
				// A constrained or fixed defining point makes the whole conic non-draggable.
				if (point[i].contrainte||!point[i].deplacable)deplacable=false;
				}
	        // The equation solver can still reject the points; the curve is sampled only if it
	        // succeeds.
	        utilisable=eq.set5P(p,eps);
	        if(utilisable)calcConique();
			}
		
	}

}
