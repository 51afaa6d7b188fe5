/** resolution de l'equation a4.t^4+a3.t^3+a2.t^2+a1.t+a0 = 0 :
    les racines reelles sont rangees dans rac */
class equation4 {
  double a4,a3,a2,a1,a0;
  /** racines reelles trouvees */
  double[] rac=new double[4];
  /** nombre de racines reelles */
  int nbrac=0;
  static final double eps=1e-12;

  equation4(double a4, double a3, double a2, double a1, double a0) {
    this.a4=a4; this.a3=a3; this.a2=a2; this.a1=a1; this.a0=a0;
  }

  /** calcule les racines reelles et renvoie leur nombre; un coefficient
      dominant nul abaisse le degre de l'equation */
  int solEquation4() {
    double m=Math.max(Math.max(Math.abs(a4),Math.abs(a3)),
		      Math.max(Math.max(Math.abs(a2),Math.abs(a1)),Math.abs(a0)));
    nbrac=0;
    // When every coefficient is zero, every t solves the equation, yet no root is reported.
    if (m==0) return 0;
    // A coefficient below eps times the largest one counts as zero and lowers the degree; dividing
    // by the leading one makes the equation monic.
    if (Math.abs(a4)>eps*m) quartique(a3/a4,a2/a4,a1/a4,a0/a4);
    else if (Math.abs(a3)>eps*m) cubique(a2/a3,a1/a3,a0/a3);
    else if (Math.abs(a2)>eps*m) second(a1/a2,a0/a2,0);
    else if (Math.abs(a1)>eps*m) rac[nbrac++]=-a0/a1;
    // affinage par la methode de Newton sur l'equation d'origine
    for (int i=0;i<nbrac;i++)
      for (int k=0;k<3;k++) {
	double t=rac[i];
	double f=(((a4*t+a3)*t+a2)*t+a1)*t+a0;
	double df=((4*a4*t+3*a3)*t+2*a2)*t+a1;
	// Three Newton steps per root; a zero derivative or a NaN step leaves the root unchanged.
	if (df!=0 && !Double.isNaN(f/df)) rac[i]=t-f/df;
      }
    return nbrac;
  }

  /** t^4+b.t^3+c.t^2+d.t+e = 0 par la methode de Ferrari */
  private void quartique(double b, double c, double d, double e) {
    // t = y-b/4 donne y^4+p.y^2+q.y+r = 0
    double dec=-b/4;
    double p=c-3*b*b/8;
    double q=d-b*c/2+b*b*b/8;
    double r=e-b*d/4+b*b*c/16-3*b*b*b*b/256;
    // With q near zero, the factorisation below would divide by s near zero, so the equation is
    // solved as a quadratic in z = y^2.
    if (Math.abs(q)<eps*(1+Math.abs(p)+Math.abs(r))) {
      // equation bicarree en z=y^2
      double[] z=new double[2];
      int nz=racines2(p,r,z);
      for (int i=0;i<nz;i++)
	if (z[i]>=-eps) {
	  double s=Math.sqrt(Math.max(z[i],0));
	  // Each z of 0 or more gives the roots +sqrt(z) and -sqrt(z); z = 0 gives a double root,
	  // counted twice.
	  rac[nbrac++]=s+dec;
	  rac[nbrac++]=-s+dec;
	}
      return;
    }
    // racine positive de la resolvante 8m^3+8p.m^2+(2p^2-8r).m-q^2 = 0
    double[] res=new double[3];
    // This is the resolvent divided by 8: m^3+p.m^2+(p^2/4-r).m-q^2/8.
    int n=racines3(p,(p*p/4-r),-q*q/8,res);
    double mr=res[0];
    // The resolvent is -q^2/8 < 0 at m = 0 and grows without bound, so its largest root is
    // positive and s is nonzero.
    for (int i=1;i<n;i++) if (res[i]>mr) mr=res[i];
    double s=Math.sqrt(2*mr);
    // The depressed quartic factors as (y^2-s.y+p/2+m+q/(2s))(y^2+s.y+p/2+m-q/(2s)).
    second(-s,p/2+mr+q/(2*s),dec);
    second(s,p/2+mr-q/(2*s),dec);
  }

  /** t^3+b.t^2+c.t+d = 0 */
  private void cubique(double b, double c, double d) {
    double[] res=new double[3];
    int n=racines3(b,c,d,res);
    for (int i=0;i<n;i++) rac[nbrac++]=res[i];
  }

  /** ajoute les racines de t^2+b.t+c = 0, decalees de dec */
  private void second(double b, double c, double dec) {
    double[] res=new double[2];
    int n=racines2(b,c,res);
    for (int i=0;i<n;i++) rac[nbrac++]=res[i]+dec;
  }

  /** racines de t^2+b.t+c = 0 (une racine double compte deux fois) */
  private static int racines2(double b, double c, double[] res) {
    double delta=b*b-4*c;
    // A slightly negative delta, within rounding, is taken as zero and gives a double root.
    if (delta<-eps*(b*b+Math.abs(4*c))) return 0;
    double sq=Math.sqrt(Math.max(delta,0));
    // forme stable : la plus grande racine en module d'abord
    double q=-(b+(b<0 ? -sq : sq))/2;
    res[0]=q;
    // q is 0 only when b and delta are both 0, and then both roots are taken as 0.
    res[1]=(q!=0) ? c/q : 0;
    return 2;
  }

  /** racines reelles de t^3+b.t^2+c.t+d = 0 */
  private static int racines3(double b, double c, double d, double[] res) {
    // t = u-b/3 donne u^3+p.u+q = 0
    double dec=-b/3;
    double p=c-b*b/3;
    double q=2*b*b*b/27-b*c/3+d;
    double delta=q*q/4+p*p*p/27;
    // Cardano's formula gives the single real root; cbrt keeps the sign of a negative argument.
    if (delta>0) {
      double sq=Math.sqrt(delta);
      res[0]=Math.cbrt(-q/2+sq)+Math.cbrt(-q/2-sq)+dec;
      return 1;
    }
    // delta <= 0 with p = 0 forces q = 0, a triple root that is reported once.
    if (p==0) {
      res[0]=dec;
      return 1;
    }
    // trois racines reelles : forme trigonometrique
    double rho=2*Math.sqrt(-p/3);
    // The clamp keeps acos defined when rounding pushes the ratio just past -1 or 1.
    double phi=Math.acos(Math.max(-1,Math.min(1,3*q/(p*rho))))/3;
    for (int k=0;k<3;k++) res[k]=rho*Math.cos(phi-2*Math.PI*k/3)+dec;
    return 3;
  }

  /** range les racines par ordre croissant */
  void triracines() {
    // Only the first nbrac entries are sorted; entries after them are left over from earlier work.
    java.util.Arrays.sort(rac,0,nbrac);
  }
}
