/*
Elements d'une conique : point, ellipse, hyperbole, parabole, zero, droites, etc.

les droites l1 et l2 sont decrites par des vecteurs (a,b,c) tels que ax+by+c=0
*/


public class ConicElements {


	/**
	 * These are the result kinds that set() stores in type; the trailing notes name the fields
	 * each kind fills.
	 */
	public final static int ZERO			= 0;
	public final static int CROSSING_LINES= 1;//l1,l2
	public final static int PARALLEL_LINES= 2;//l1//l2
	public final static int INF_LINE		= 3;//ax+by+c=0
	public final static int DBLE_INF		= 4;
	public final static int DBLE_LINE	= 5;//l1
	public final static int EMPTY		= 6;
	public final static int POINT		= 7;//x0,y0
	public final static int ELLIPSE	= 8;//ellipse
	public final static int HYPERBOLA	= 9;//hyperbole
	public final static int PARABOLA	= 10;//parabole
	
	public int type;//voir constantes
	/**
	 * Set only for ELLIPSE and HYPERBOLA: for an ellipse it marks a circle, and for a hyperbola it
	 * marks that u and v are perpendicular within PRECISSION.
	 */
	public boolean special;
	public double x0 = 0;
	public double y0 = 0;
	
	/**
	 * For ELLIPSE and HYPERBOLA these hold the quadratic coefficients around the center, divided
	 * by the equation's value at the center.
	 */
	public double xx;
	public double xy;
	public double yy;
	public double delta;
	
	/**
	 * For an ellipse these are conjugate half-diameters, and for a hyperbola they are vectors
	 * along the two directions where the quadratic part vanishes. In the parabolic branches, u is
	 * the direction where the quadratic part nearly vanishes and v is perpendicular to it.
	 */
	public double ux;
	public double uy;
	public double vx;
	public double vy;
	public double pk;//Parametre de la parabole
	
	public double[]l1,l2;
	
	
	public ConicElements (  )
	{
			l1	= new double[3];
			l2	= new double[3];
			type = ZERO;
	}
	
	protected void finalize() throws Throwable
	{
		l1=null;
		l2=null;
		super.finalize();
	}
	
	
	//#############################################################################///
	
	public void set(ConicEquation ce,double PRECISSION)
	{
		// Classifies ce with tolerance PRECISSION and overwrites type plus the fields that kind
		// uses; fields used only by other kinds keep their previous values.
		double norme;
		int I0=0;
		//########### TEST POUR ZERO ###########
		norme = Math.abs(ce.xx)+Math.abs(ce.yy)+Math.abs(ce.xy);
		if ((norme+Math.abs(ce.zz)+Math.abs(ce.yz)+Math.abs(ce.zx))<PRECISSION)
									{type = ZERO;return;}
					
		//########### TEST POUR DROITES INFINIES ###########
		if (norme < PRECISSION)
		{
			if ((Math.abs(ce.zx) < PRECISSION) && (Math.abs(ce.yz) < PRECISSION))
						{type = DBLE_INF;return;}
			
			type = INF_LINE;
			l1[0] = ce.zx+ce.zx;
			l1[1] = ce.yz+ce.yz;
			l1[2] = ce.zz;
			return;
		}
			
		// Scales the coefficients so that |xx|+|yy|+|xy| becomes 3 and xx is not negative, so the
		// tolerance tests act on comparable magnitudes. For example, x²+y²-1 (norme 2) becomes
		// 1.5x²+1.5y²-1.5.
		norme = 3. / norme;
		if (ce.xx < 0.) norme = -norme;
		//EC contient les coefs normalisés
		ConicEquation EC = new ConicEquation();
		EC.xx	= ce.xx*norme;
		EC.yy	= ce.yy*norme;
		EC.zz	= ce.zz*norme;
		EC.xy	= ce.xy*norme;
		EC.yz	= ce.yz*norme;
		EC.zx	= ce.zx*norme;
		// delta is negative for an ellipse-like quadratic part, positive for a hyperbola-like one,
		// and near zero for a parabola-like one.
		delta	= EC.xy*EC.xy - EC.xx*EC.yy;
		
		if (Math.abs(delta) < PRECISSION)
		{
				//parabole ou droites paralleles
				double sqctx, carre, scalar_det, prod, diff, normeU, k1, k2;
				// Parabolic case using xx as divisor: u = (xy,-xx) gives a quadratic-part value of
				// -xx.delta, which is nearly zero here, and v is perpendicular to u.
				if (Math.abs(EC.xx) > Math.abs(EC.yy))
				{
					ux = EC.xy;
					uy = -EC.xx;
					vx = EC.xx;
					vy = EC.xy;
					sqctx = EC.xx+EC.yy;
					carre = sqctx*sqctx;
					scalar_det = EC.xx*EC.zx+EC.xy*EC.yz;
					prod = EC.xx*EC.zx*EC.zx-EC.yy*EC.yz*EC.yz;
					
					//verifie si degénéré ou pas
					norme = 2.*(EC.xx*EC.yz-EC.xy*EC.zx);
					
					// A near-zero norme means a degenerate case: the result is lines with normal
					// (uy,-ux), parallel to u, whose offsets come from the roots k1 and k2. A
					// negative discriminant diff gives EMPTY, and a near-zero one gives a single
					// DBLE_LINE.
					if (Math.abs(norme) < PRECISSION)
					{
						diff = scalar_det*scalar_det-EC.xx*EC.zz*carre;
						if (diff < -PRECISSION) {type = EMPTY;return;}
						
						normeU = ux*ux+uy*uy;
						if (diff < PRECISSION)
						{
							k1 = scalar_det/EC.xx/carre;
							l1[0] = uy;
							l1[1] =-ux;
							l1[2] = -normeU*k1;
							type = DBLE_LINE;
							return;
						}
						
						diff = Math.sqrt(diff);
						k1 = (scalar_det-diff)/EC.xx/carre;
						l1[0] = uy;
						l1[1] =-ux;
						l1[2] = -normeU*k1;
						
						k2 = (scalar_det+diff)/EC.xx/carre;
						l2[0] = uy;
						l2[1] =-ux;
						l2[2] = -normeU*k2;
						
						type = PARALLEL_LINES;
						return;
					}
					
					// In the non-degenerate case, x0, y0 and pk come from closed forms divided by
					// carre and by norme, which is known to be away from zero here.
					x0 = (EC.xy*EC.zz*carre-2.*EC.xx*EC.yz*scalar_det+EC.xy*prod)/carre/norme;
					y0 = (-EC.xx*EC.zz*carre+2.*EC.zx*EC.yy*scalar_det+EC.xx*prod)/carre/norme;
					pk = EC.xx*carre/norme;
					
					type = PARABOLA;
					return;
				}
				
				// Mirrors the branch above with the roles of xx and yy exchanged; it is used when
				// |yy| >= |xx|.
				ux = -EC.yy;
				uy = EC.xy ;
				vx = -EC.xy;
				vy = -EC.yy;
				sqctx = EC.xx+EC.yy;
				carre = sqctx*sqctx;
				scalar_det = EC.yy*EC.yz+EC.xy*EC.zx;
				prod = EC.yy*EC.yz*EC.yz-EC.xx*EC.zx*EC.zx;
				
				//verifie si degénéré ou pas
				norme = 2.*(EC.yy*EC.zx-EC.xy*EC.yz);
				
				if (Math.abs(norme) < PRECISSION)
				{
					diff = scalar_det*scalar_det-EC.yy*EC.zz*carre;
					if (diff < -PRECISSION) {type = EMPTY;return;}
					
					normeU = ux*ux+uy*uy;
					if (diff < PRECISSION)
					{
						k1 = scalar_det/EC.yy/carre;
						l1[0] = uy;
						l1[1] =-ux;
						l1[2] = normeU*k1;
						type = DBLE_LINE;
						return;
					}
					
					diff = Math.sqrt(diff);
					k1 = (scalar_det-diff)/EC.yy/carre;
					l1[0] = uy;
					l1[1] =-ux;
					l1[2] = normeU*k1;
					
					k2 = (scalar_det+diff)/EC.yy/carre;
					l2[0] = uy;
					l2[1] =-ux;
					l2[2] = normeU*k2;
					
					type = PARALLEL_LINES;
					return;
				}
				
				x0 = (-EC.yy*EC.zz*carre+2.*EC.yz*EC.xx*scalar_det+EC.yy*prod)/carre/norme;
				y0 = (EC.xy*EC.zz*carre-2.*EC.yy*EC.zx*scalar_det+EC.xy*prod)/carre/norme;
				pk = EC.yy*carre/norme;
				
				type = PARABOLA;
				return;
		}
		
		// Finds the center by Cramer's rule on xx.x+xy.y+zx = 0 and xy.x+yy.y+yz = 0; the
		// determinant of that system is -delta, which was just checked to be away from zero.
		x0 = EC.yy*EC.zx-EC.xy*EC.yz;
		y0 = EC.xx*EC.yz-EC.xy*EC.zx;
		x0 /= delta;
		y0 /= delta;
		
		//############ normalise l'equation avec le centre de la conique = origine
		EC.zz -= EC.xx*x0*x0+2.*EC.xy*x0*y0+EC.yy*y0*y0;
		
		// EC.zz now holds the equation's value at the center. When delta < 0 the sign flip makes
		// the quadratic part positive, so a near-zero zz gives a single POINT at (x0,y0) and a
		// positive zz gives EMPTY. For example, the unit circle leaves zz = -1.5 and gives an
		// ELLIPSE.
		if (delta < 0.)
		{
				if ((EC.xx+EC.yy) < 0.)
				{
					EC.xx = -EC.xx;
					EC.yy = -EC.yy;
					EC.xy = -EC.xy;
					EC.zz = -EC.zz;
				}
				//test sur le terme de droite
				if (Math.abs(EC.zz) < PRECISSION)
							{type = POINT;return;}
				if (EC.zz > 0.) {type = EMPTY;return;}
				
				type = ELLIPSE;
				xx = EC.xx/EC.zz;
				yy = EC.yy/EC.zz;
				xy = EC.xy/EC.zz;
				delta = delta/EC.zz/EC.zz;
					
				//vecteurs u et v de l'ellipse
				ux = 0.;
				// After the division the equation reads xx.X²+2xy.XY+yy.Y² = -1 around the center.
				// u and v both satisfy it and are conjugate, so center ± u and center ± v lie on
				// the ellipse.
				uy = Math.sqrt(-1./yy);
				
				vx = Math.sqrt(yy/delta);
				vy = xy*Math.sqrt(1./delta/yy);
					
				// Swaps u and v so that ux.vy-uy.vx is positive; for the unit circle, u=(0,1) and
				// v=(1,0) become u=(1,0) and v=(0,1).
				if (ux*vy-uy*vx < 0.)
				{
					//ellipse indirecte
					norme=ux;
					ux=vx;
					vx=norme;
					norme=uy;
					uy=vy;
					vy=norme;
				}
				
				if ((Math.abs(xx-yy) < PRECISSION)
							&& (Math.abs(xy) < PRECISSION))
								special = true;
				else 		special = false;
						
					
					type = ELLIPSE;
					return;
				}
			
			// Here delta > 0 and norme = sqrt(delta). Each case below builds u and v so that the
			// quadratic part vanishes on them; in case 0 it evaluates to xx.(delta - norme²) = 0.
			// The case is picked by the largest magnitude of the quadratic part at (1,0), (0,1),
			// (1,1) and (1,-1).
			norme = Math.sqrt(delta);
			// choix du plus grand pivot pour les directions asymptotiques
			double scalar_det;
			double pivot = 0.;
			
			double diff = Math.abs(EC.xx);
			I0 = 0;
			
			scalar_det = Math.abs(EC.yy);
			if (scalar_det > diff) {diff = scalar_det;I0 = 1;}
			
			scalar_det = Math.abs (EC.xx+EC.yy+2.*EC.xy);
			if (scalar_det > diff) {diff = scalar_det;I0 = 2;}
			scalar_det = Math.abs(EC.xx+EC.yy-2.*EC.xy);
			if (scalar_det > diff) {diff = scalar_det;I0 = 3;}
			
			switch (I0)//pivot
			{
				case 0		:
					ux = -EC.xy+norme;
					uy = EC.xx;

					vx = EC.xy+norme;
					vy = -EC.xx;
					
					pivot = EC.xx;
					break;

				case 1		:
					ux = EC.yy;
					uy = -EC.xy+norme;

					vx = -EC.yy;
					vy = EC.xy+norme;
					
					pivot = EC.yy;
					break;

				case 2		:
					ux = EC.xy+EC.yy+norme;
					uy = -(EC.xx+EC.xy)+norme;

					vx = -(EC.xy+EC.yy)+norme;
					vy = EC.xx+EC.xy+norme;
					
					pivot = EC.xx+EC.yy+2.*EC.xy;
					break;

				case 3		:
					ux = EC.xy-EC.yy-norme;
					uy = -EC.xx+EC.xy+norme;

					vx = -EC.xy+EC.yy-norme;
					vy = EC.xx-EC.xy+norme;
					
					pivot = EC.xx+EC.yy-2.*EC.xy;
					break;
			}
			
						
			// A zero value at the center gives two lines through (x0,y0) along u and v. Each line
			// is stored with normal (uy,-ux) or (vy,-vx) and the offset that makes the center
			// satisfy it.
			if (Math.abs(EC.zz) < PRECISSION)
			{
				// deux droites
			
				type = CROSSING_LINES;
				l1[0]	= uy;
				l1[1]	= -ux;
				l1[2]	= -l1[0]*x0-l1[1]*y0;
					
				l2[0]	= vy;
				l2[1]	= -vx;
				l2[2]	= -l2[0]*x0-l2[1]*y0;
				
				return;
			}
				
			else
			{
				type = HYPERBOLA;
				
				xx = EC.xx/EC.zz;
				yy = EC.yy/EC.zz;
				xy = EC.xy/EC.zz;
				delta = Math.abs(delta)/EC.zz/EC.zz;
				
				double normeU = Math.sqrt(ux*ux+uy*uy);
				double normeV = Math.sqrt(vx*vx+vy*vy);
				// u and v are rescaled by factors derived from k, and v is negated when k > 0. The
				// flips that follow leave ux+vx and ux.vy-uy.vx both non-negative.
				double k = 0.25/delta/pivot/EC.zz;
						
				double detf = Math.sqrt(Math.abs(k)*normeV/normeU);
						
				ux *= detf;
				uy *= detf;
						
				detf = Math.sqrt(Math.abs(k)*normeU/normeV);
				if (k > 0.) detf = -detf;
						
				vx *= detf;
				vy *= detf;
					
				if ((ux+vx) < 0.)
				{
						// change le sens de u et v
						ux = -ux;
						uy = -uy;
						vx = -vx;
						vy = -vy;
				}
						
				if (ux*vy-uy*vx  < 0.)
				{
						//echange u et v
						norme=ux ;  ux=vx;  vx=norme;
						norme=uy ;  uy=vy;  vy=norme;
				}
						
				
					
				if (Math.abs(ux*vx+uy*vy) < PRECISSION)
								special = true;
				else
								special = false;
				return;
			}
	}
}
