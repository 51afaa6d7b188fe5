import static org.junit.Assert.*;

import org.junit.Test;

/** ConicEquation, ConicElements and CurveRep joined as G_Conique.calcConique joins them. */
public class ConiquesTest {
  static final double EPS = 1e-7;

  /** conique par cinq points, classee puis echantillonnee dans la boite [-100,300]x[-100,300] */
  static CurveRep trace(point[] p, ConicElements el, int typeAttendu) {
    ConicEquation eq = new ConicEquation();
    // set5P fails when the five points determine no conic, so the test stops here.
    assertTrue(eq.set5P(p, EPS));
    el.set(eq, EPS);
    assertEquals(typeAttendu, el.type);
    CurveRep rep = new CurveRep();
    rep.setBoundingBox(-100, -100, 300, 300);
    rep.setAlpha(0.1);
    rep.setEpsilon(EPS);
    rep.addConic(el);
    // At least one piece must lie inside the box.
    assertTrue(rep.getNPrimitives() > 0);
    return rep;
  }

  /** ellipse de centre (100,50), demi-axes 40 et 30 : (x-100)²/1600 + (y-50)²/900 = 1 */
  @Test
  public void ellipseParCinqPoints() {
    double a = 0.7;
    point[] p = { new point(140, 50), new point(60, 50), new point(100, 80), new point(100, 20),
		  new point(100 + 40 * Math.cos(a), 50 + 30 * Math.sin(a)) };
    ConicElements el = new ConicElements();
    CurveRep rep = trace(p, el, ConicElements.ELLIPSE);
    assertEquals(100, el.x0, 1e-6);
    assertEquals(50, el.y0, 1e-6);
    int n = 0;
    for (int k = 0; k < rep.getNPrimitives(); k++) {
      CurvePrimitive cp = rep.P[k];
      for (int j = 0; j < cp.getNPoints(); j++, n++) {
	// Each sample takes three doubles: x, y, then the curve parameter.
	double x = cp.X[3 * j], y = cp.X[3 * j + 1];
	assertEquals(1, (x - 100) * (x - 100) / 1600 + (y - 50) * (y - 50) / 900, 1e-6);
	// le parametre range avec le point le redonne (hors des extremites a l'infini)
	if (Math.abs(cp.X[3 * j + 2]) < 1e50) {
	  point q = rep.pointParametre(cp.X[3 * j + 2], el);
	  assertEquals(x, q.x, 1e-6);
	  assertEquals(y, q.y, 1e-6);
	}
      }
    }
    // More than ten samples ensure the loop above really checked something.
    assertTrue(n > 10);
    for (int i = 0; i < 5; i++) {
      // param and pointParametre must undo each other at each of the five given points.
      point q = rep.pointParametre(rep.param(p[i].x, p[i].y, el), el);
      assertEquals(p[i].x, q.x, 1e-6);
      assertEquals(p[i].y, q.y, 1e-6);
    }
  }

  /** hyperbole x²/4 - y² = 1 decalee en (100,100) : ses deux branches sont tracees */
  @Test
  public void hyperboleParCinqPoints() {
    double r = 2 * Math.sqrt(2);
    point[] p = { new point(102, 100), new point(98, 100), new point(100 + r, 101),
		  new point(100 + r, 99), new point(100 - r, 101) };
    ConicElements el = new ConicElements();
    CurveRep rep = trace(p, el, ConicElements.HYPERBOLA);
    assertFalse("asymptotes y=±x/2 non perpendiculaires", el.special);
    boolean gauche = false, droite = false;
    for (int k = 0; k < rep.getNPrimitives(); k++) {
      CurvePrimitive cp = rep.P[k];
      for (int j = 0; j < cp.getNPoints(); j++) {
	double x = cp.X[3 * j] - 100, y = cp.X[3 * j + 1] - 100;
	// The tolerance grows with x^2, because both terms of the equation grow far out along the
	// branches.
	assertEquals(1, x * x / 4 - y * y, 1e-6 * (1 + x * x));
	if (x < 0) gauche = true; else droite = true;
      }
    }
    assertTrue(gauche && droite);
    // The round trip from parameter to point and back is checked at several values.
    for (double t : new double[] { -3, -0.5, 0.25, 2 }) {
      point q = rep.pointParametre(t, el);
      assertEquals(t, rep.param(q.x, q.y, el), 1e-6);
    }
  }

  /** x² - y² = 1 decalee en (100,100) : asymptotes perpendiculaires, hyperbole equilatere */
  @Test
  public void hyperboleEquilatere() {
    double r = Math.sqrt(2);
    point[] p = { new point(101, 100), new point(99, 100), new point(100 + r, 101),
		  new point(100 + r, 99), new point(100 - r, 101) };
    ConicElements el = new ConicElements();
    trace(p, el, ConicElements.HYPERBOLA);
    assertTrue(el.special);
  }

  /** extremites de la primitive k, rangees par x croissant */
  static double[] bouts(CurveRep rep, int k) {
    CurvePrimitive cp = rep.P[k];
    double[] b = { cp.X[0], cp.X[1], cp.X[3 * cp.getNPoints() - 3], cp.X[3 * cp.getNPoints() - 2] };
    // The ends are swapped when needed so that the first has the smaller x.
    return b[0] <= b[2] ? b : new double[] { b[2], b[3], b[0], b[1] };
  }

  /** y=x et y=-x, par l'origine : les deux droites traversent la boite de coin a coin */
  @Test
  public void droitesParLOrigine() {
    point[] p = { new point(10, 10), new point(20, 20), new point(30, 30), new point(-10, 10),
		  new point(-20, 20) };
    CurveRep rep = trace(p, new ConicElements(), ConicElements.CROSSING_LINES);
    assertEquals(2, rep.getNPrimitives());
    double[] a = bouts(rep, 0), b = bouts(rep, 1);
    // y=x rises from left to right and y=-x falls, which tells the two primitives apart.
    double[] montante = a[1] < a[3] ? a : b, descendante = a[1] < a[3] ? b : a;
    assertArrayEquals(new double[] { -100, -100, 300, 300 }, montante, 1e-6);
    // y=-x meets the edges of the box at (-100,100) and (100,-100).
    assertArrayEquals(new double[] { -100, 100, 100, -100 }, descendante, 1e-6);
  }

  /** x=50 et x=500, verticales : seule x=50 est dans la boite [-100,300]x[-100,300] */
  @Test
  public void droiteHorsDeLaBoite() {
    point[] p = { new point(50, 0), new point(50, 10), new point(50, 20), new point(500, 0),
		  new point(500, 10) };
    CurveRep rep = trace(p, new ConicElements(), ConicElements.PARALLEL_LINES);
    // x=500 lies outside the box, so it gives no primitive.
    assertEquals(1, rep.getNPrimitives());
    double[] b = bouts(rep, 0);
    assertEquals(50, b[0], 1e-6);
    assertEquals(50, b[2], 1e-6);
  }

  static double[] resous(double a4, double a3, double a2, double a1, double a0, int nombre) {
    equation4 eq = new equation4(a4, a3, a2, a1, a0);
    // The returned count is checked first; triracines then sorts only those roots.
    assertEquals(nombre, eq.solEquation4());
    eq.triracines();
    double[] r = new double[nombre];
    // Entries past the count are not copied.
    System.arraycopy(eq.rac, 0, r, 0, nombre);
    return r;
  }

  @Test
  public void equation4QuatreDeuxOuAucuneRacine() {
    // (t+2)(t-1)(t-3)(t-5) = t^4-7t^3+5t^2+31t-30
    assertArrayEquals(new double[] { -2, 1, 3, 5 }, resous(1, -7, 5, 31, -30, 4), 1e-9);
    // (t²-4)(t²+1) = t^4-3t²-4 : deux racines, rangees
    assertArrayEquals(new double[] { -2, 2 }, resous(2, 0, -6, 0, -8, 2), 1e-9);
    // (t²+1)(t²+2t+5) : aucune racine reelle
    resous(1, 2, 6, 2, 5, 0);
  }

  @Test
  public void equation4CoefficientDominantNul() {
    // 0.t^4 + (t-1)(t-2)(t-4) = t^3-7t^2+14t-8
    assertArrayEquals(new double[] { 1, 2, 4 }, resous(0, 1, -7, 14, -8, 3), 1e-9);
    // 0.t^4 + 0.t^3 + 2(t+1)(t-3)
    assertArrayEquals(new double[] { -1, 3 }, resous(0, 0, 2, -4, -6, 2), 1e-9);
  }
}
