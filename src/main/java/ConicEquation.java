/**
 * Holds the six coefficients of xx.X²+yy.Y²+zz+2xy.XY+2yz.Y+2zx.X = 0. set5P reads the first five
 * entries of points, builds one row (x², y², 1, 2xy, 2y, 2x) per point, and divides each row by
 * its absolute sum. It then runs Gaussian elimination with full pivoting, recording the row order
 * in t_p and the column order in t_c instead of moving data in m, which stores rows of six.
 * Elimination stops once the largest remaining entry is at most Double.MIN_VALUE, leaving the rank
 * in i. With rank zero it stores X²+Y²+1 and returns false. Otherwise it sets the first free
 * unknown to 1 and later ones to 0, back-substitutes the rest, and returns true.
 */
public class ConicEquation {


	public double xx = 0;
	public double yy = 0;
	public double zz = 0;
	public double xy = 0;
	public double yz = 0;
	public double zx = 0;
	
	
	// conique xx.XX+yy.YY+zz.ZZ+2.xy.XY+2.yz.YZ+2.zx.ZX = 0 passant par cinq points (Z=1),
	// par pivot de Gauss total sur le systeme homogene
	public boolean set5P(point points[],double PRECISSION)
	{
		double m[] = new double[30];
		int[] t_c = new int[6];
		int[] t_p = new int[5];
		double[] solutions = new double[6];
		
		double norme,d;
		double ax,ay,az,axy,ayz,azx;
		//test sur les points ou les vecteurs et normalise
		
		int i,j,k,Line,ctxl,ctxc;
		double max;
		int Pivot;
		int pivotCl,pivotLc;
		int NbPoints= 0;
	
		// initials extraitions 
		for (i=0;i<5;i++)
		{
			j = 6*NbPoints;
			ax=points[i].x;
			ay=points[i].y;
			az=1.;

			m[j++] = ax*ax;
			m[j++] = ay*ay;
			m[j++] = az*az;
			axy	   = ax*ay+ax*ay;
			ayz	   = ay*az+ay*az;
			azx	   = az*ax+az*ax;

			m[j++] = axy;
			m[j++] = ayz;
			m[j++] = azx;
			
			j = 6*NbPoints;
			norme=0.;
			for (k=0;k<6;k++) norme+=Math.abs(m[j+k]);
			//ligne nulle : point ignore
			if (norme < PRECISSION) continue;
			
			for (k=0;k<6;k++) m[j+k]/=norme;
			NbPoints++;
		}

		for(k=0;k<NbPoints;k++) t_p[k] = k;
			
		for (j=0;j<6;j++) t_c[j]=j;

		for (i=0;i<NbPoints;i++)
		{
			pivotLc = pivotCl = -1;
			max = 0.;

			for (ctxl=i;ctxl<NbPoints;ctxl++)
				for (ctxc=i;ctxc<6;ctxc++)
				{

					norme = Math.abs(m[t_c[ctxc]+6*t_p[ctxl]]);
					if (norme > max)
					{
						max = norme;
						pivotLc = ctxc;
						pivotCl = ctxl;
					}
				}

			if (max <= Double.MIN_VALUE) break;

			j = t_c[i];
			t_c[i] = t_c[pivotLc];
			t_c[pivotLc] = j;

			j = t_p[i];
			t_p[i] = t_p[pivotCl];
			t_p[pivotCl] = j;

			d = m[t_c[i]+6*t_p[i]];

			for (ctxl=i+1;ctxl<NbPoints;ctxl++)
			{
				norme = m[t_c[i]+6*t_p[ctxl]]/d;
				for (ctxc=i+1;ctxc<6;ctxc++)
				{
					m[t_c[ctxc]+6*t_p[ctxl]] -= m[t_c[ctxc]+6*t_p[i]]*norme;
				}
				m[t_c[i]+6*t_p[ctxl]] = 0.;
			}
		}

	
		//construit une solution non nulle du systeme homogene
		if (i < 1)
		{
			// rang nul
			zz = yy = xx = 1.;
			zx = yz = xy = 0.;
			
			return false;
		}

		for (j=i+1;j<6;j++) solutions[t_c[j]] = 0.;
		
		solutions[t_c[i]] = 1.;
		
		// construit la solution
		while (i-- > 0)
		{
			Line = t_p[i];
			Pivot= 6*Line;
			
			d = 0.;
			for (j=i+1;j<6;j++)
					d+=m[Pivot+t_c[j]]*solutions[t_c[j]];
			
			solutions[t_c[i]] = -d/m[Pivot+t_c[i]];
		}
		
		xx = solutions[0];
		yy = solutions[1];
		zz = solutions[2];

		xy = solutions[3];
		yz = solutions[4];
		zx = solutions[5];
		return true;
	}
}
