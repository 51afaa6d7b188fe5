class G_IntersectionConConique extends G_Point {

    G_Conique conique1;
    G_Conique conique2;
    long choix;

    static final int ELLIPSE=8;
    static final int HYPERBOLA=9;
    static final int PARABOLA=10;

    /** Construction par defaut
     */
    public G_IntersectionConConique() {
	super(0,0);
	deplacable=false;
    }

    public G_IntersectionConConique(G_Conique conique1,G_Conique conique2,long choix) {
        this();
        this.conique1=conique1;
        this.conique2=conique2;
	// Only the low 7 bits of the remainder mod 65536 are kept, so choix is always between 0 and
	// 127. Values of 4 or more never select a root.
	this.choix=choix%65536&0x7F;
	intersectionEntreConique();
    }

    //intersection de deux coniques
    //methode : mettre l'equation parametrique de conique2 dans l'equation de conique1.
    //on obtient une equation du 4eme degre

    public void intersectionEntreConique() {
	utilisable=false;
	if (conique1.utilisable && conique2.utilisable) {
	    int i=0;
	    double a4=0,a3=0,a2=0,a1=0,a0=0,pk,ps=0,pv;
	    double a,b,c,d,f,x0d,y0d,xr;
	    double ux,uy,vx,vy;
	    a=conique1.eq.xx;
	    b=conique1.eq.yy;
	    c=conique1.eq.zz;
	    d=conique1.eq.xy;
	    f=conique1.eq.yz;
	    xr=conique1.eq.zx;
	    x0d=conique2.el.x0;
	    y0d=conique2.el.y0;
	    // pv is conique1's quadratic form evaluated at conique2's centre (x0d,y0d). Each branch
	    // below reuses it as a shared constant term.
	    pv=a*x0d*x0d+b*y0d*y0d+c+2*(d*x0d*y0d+f*y0d+xr*x0d);
	    ux=conique2.el.ux;
	    uy=conique2.el.uy;
	    vx=conique2.el.vx;
	    vy=conique2.el.vy;
	    pk=conique2.el.pk;
	    // Each branch builds the quartic in the parameter of conique2 from its own
	    // parametrisation. The type codes are 8, 9 and 10, and any other type leaves all
	    // coefficients at zero.
	    if (conique2.el.type==ELLIPSE) {
		a4=pv-2*f*uy-2*xr*ux+b*uy*uy+a*ux*ux+2*d*ux*uy-2*d*x0d*uy-2*b*y0d*uy-2*d*ux*y0d-2*a*x0d*ux;
		a3=-4*(d*ux*vy-f*vy+b*uy*vy+a*ux*vx-xr*vx+d*vx*uy-b*y0d*vy-a*x0d*vx-d*x0d*vy-d*vx*y0d);
		a2=-2*(b*uy*uy+2*d*ux*uy-2*a*vx*vx-4*d*vx*vy+a*ux*ux-pv-2*b*vy*vy);
		a1=4*(b*uy*vy+d*vx*uy+a*ux*vx+f*vy+xr*vx+d*ux*vy+b*y0d*vy+d*x0d*vy+d*vx*y0d+a*x0d*vx);
		a0=b*uy*uy+2*xr*ux+2*f*uy+a*ux*ux+2*d*ux*uy+pv+2*a*x0d*ux+2*b*y0d*uy+2*d*x0d*uy+2*d*ux*y0d;
	    }
	    else if (conique2.el.type==HYPERBOLA) {
		a4=b*uy*uy+a*ux*ux+2*d*ux*uy;
		a3=2*(f*uy+xr*ux+d*x0d*uy+d*ux*y0d+a*x0d*ux+b*y0d*uy);
		a2=2*(b*uy*vy+d*ux*vy+d*vx*uy+a*ux*vx)+pv;
		a1=2*(f*vy+xr*vx+a*x0d*vx+d*x0d*vy+d*vx*y0d+b*y0d*vy);
		a0=b*vy*vy+a*vx*vx+2*d*vx*vy;
	    }
	    else if (conique2.el.type==PARABOLA) {
		a4=2*d*pk*pk*ux*uy+b*pk*pk*uy*uy+a*pk*pk*ux*ux;
		a3=-2*(d*uy*uy*pk-d*pk*ux*ux+a*pk*ux*uy-b*pk*uy*ux);
		a2=2*(d*pk*ux*y0d+f*pk*uy+b*y0d*pk*uy+a*x0d*pk*ux+d*x0d*pk*uy+xr*pk*ux-d*ux*uy)+a*uy*uy+b*ux*ux;
		a1=-2*(d*uy*y0d-b*y0d*ux-d*x0d*ux-f*ux+xr*uy+a*x0d*uy);
		a0=2*f*y0d+c+a*x0d*x0d+2*xr*x0d+b*y0d*y0d+2*d*x0d*y0d;
	    }
	    equation4 lequation=new equation4(a4,a3,a2,a1,a0);
	    int nbRac=lequation.solEquation4();
	    lequation.triracines();
	    //on a calcule les racines de l'equation
	    //il faut les choisir en fonction de la position relative
	    //des centres des deux coniques
	    int ir1=-1,ir2=-1;
	    // With only two roots, just two of the four choix values are valid. Which two depends on
	    // whether conique2 is a parabola, or on the direction from conique1's centre to conique2's
	    // centre along the dominant axis.
	    if (nbRac==2) { //il faut trier les racines
		if (conique2.el.type==PARABOLA) {
		    ir1=0;
		    ir2=3;
		}
		else {
		    double xm=conique2.el.x0-conique1.el.x0;
		    double ym=conique2.el.y0-conique1.el.y0;
		    if (Math.abs(xm)>=Math.abs(ym)) { //direction horizontale
			if (xm<0) {ir1=1;ir2=2;}
			else {ir1=0;ir2=3;}
		    }
		    else
		    if (ym<0) {ir1=1;ir2=0;}
		    else {ir1=3;ir2=2;}//direction verticale
		}
	    }
	    if (nbRac==4) {
		if (choix<nbRac) {
		    utilisable=true;
		    int dec=0;
		    // For a parabola the index is rotated by 1 or 3 depending on which side of conique1
		    // its vertex lies. For example, choix=2 with dec=3 gives i=(2+3)%4=1.
		    if (conique2.el.type==PARABOLA)
			if (conique2.el.x0<conique1.el.x0) dec=1;else dec=3;
		    i=((int)choix+dec)%4;
		}
	    }
	    else if (nbRac==2 && (choix==ir1||choix==ir2)) {
		// ir1 maps to the smaller sorted root and ir2 to the larger, since only rac[0] and rac[1]
		// are filled.
		if (choix==ir1) i=0;else i=1;
		utilisable=true;
	    }
	    if (utilisable) {
		point pe;
		ps=lequation.rac[i]; //on a le parametre du point d'intersection
		pe=conique2.rep.pointParametre(ps,conique2.el); //on trouve le point en fonction du parametre;
		x=pe.x;y=pe.y;
		//le point est ecarte s'il est confondu avec une autre intersection
		G_Point pa;pa=null;
		// A point within 0.0001 of another usable choice of the same pair is dropped, so a
		// tangency is never shown twice.
		for (int j=0;j<4;j++) {
		    if (j!=choix) {
			intersectionMultiple pm=new intersectionMultiple(this,conique1,conique2,j);
			int n=pm.testInt();
			if (n!=-1) {
			    pa=pm.pointInt(n);
			    if (pa.utilisable && Math.abs(pa.x-x)<0.0001 && Math.abs(pa.y-y)<0.0001) {
				utilisable=false;
				break;
			    }
			}
		    }
		}
	    }
	}
    }	

    /** ordre de reevaluation
     */
    public void miseAJour() {
	if (conique1.utilisable && conique2.utilisable) {
	    intersectionEntreConique();
	}
	else utilisable=false;
    }
}
