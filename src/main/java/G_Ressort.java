/*
 * Models a spring drawn from an anchor point deb to a free end fin, tied to one figure element
 * that it animates, either in a finite automatic run or endlessly. The constructor records the
 * element, the list of elements dragged along with it and the support element whose direction
 * fixes the spring's orientation. ajoutAniminf derives a start parameter and a step from the
 * spring's length and direction, and incrAnim then advances the element by one step per call.
 * debutAnim puts the element back at its start. miseAJour re-anchors deb and rotates fin so the
 * spring keeps its angle to the support, using the orientation stored by calculOrientation.
 * traceRessort draws the spring as a zigzag or a filled block.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

class G_Ressort {

  /**
   * Element moved by the spring; its concrete type selects every branch in ajoutAniminf, incrAnim
   * and debutAnim.
   */
  G_Element elem;
  CabriJava figure;
  /**
   * Anchor and free end, in figure coordinates; figure.origx and figure.origy are added only when
   * drawing or dragging.
   */
  G_Point deb = null;
  G_Point fin = null;
  /**
   * Offset from deb to fin, set in the constructor and again after each rotation in miseAJour;
   * traceRessort draws along it.
   */
  double dx = 0;
  double dy = 0;
  /**
   * Polygon side or conic chord near deb, used as the reference direction for polygon and conic
   * supports.
   */
  G_Droite cote = null;
  /**
   * A constrained point's support element, otherwise the element itself; calculOrientation and
   * miseAJour measure angles against it.
   */
  G_Element oriente = null;
  /**
   * Set only by ajoutAniminf; switches incrAnim, debutAnim and miseAJour to endless mode.
   */
  boolean animinf = false;
  /**
   * Start and current values of the animated parameter and of its step; debutAnim restores them,
   * and so does incrAnim when figure.etapanim is 0.
   */
  double pourcinit = 0;
  double pourcactu = 0;
  double deltainit = 0;
  double deltactu = 0;
  /**
   * Conic polyline vertices around the current segment, and the distance already covered along it
   * from the starting vertex.
   */
  int somactu1;
  int somactu2;
  double distactu;
  /**
   * Elements that move with elem, passed to deplaceLies and actionDrag.
   */
  Vector drag = null;

  /**
   * Reference angle from calculOrientation; miseAJour rotates fin by the gap between this and the
   * current angle.
   */
  double orientation = 0;
  /**
   * Pixels of spring length per unit of step when steps are derived, for example 120 px gives
   * round(2.4) = 2.
   */
  final static int palieranim = 50;
  /**
   * Automatic animation moves the element only while figure.etapanim is at most this value.
   */
  final static int nbetapanim = 50;
  /**
   * Fraction moved per automatic step; 50 steps of 0.02 cover the whole path.
   */
  final static double incr = 0.02;
  /**
   * Number of zigzag turns; each turn is split into 4 quarter steps, hence dx/(4*nbspire).
   */
  final static int nbspire = 10;
  /**
   * Half-width of the zigzag, in pixels.
   */
  final static int ecart = 5;
  /**
   * Pick tolerance passed to quelCote and presElement.
   */
  final static int distmaxelem = 5;

  /**
   * Builds the spring from e between d and f, reusing dr as the drag list when one is given.
   */
  public G_Ressort(G_Element e, G_Point d, G_Point f, Vector dr, CabriJava fig) {
    elem = e;
    deb = d;
    fin = f;
    dx = fin.x - deb.x;
    dy = fin.y - deb.y;
    figure = fig;
    // Without a list, a new one is registered with the figure under the element's index in
    // figure.liste, then passed to triSurTas.
    if (dr == null) {
      drag = new Vector();
      fig.addDrag(Integer.valueOf(Integer.toString(fig.liste.indexOf(e))), drag);
      fig.triSurTas(drag);
    }

    else {
      drag = dr;
    }
    // A constrained point turns with its support, so the support becomes the reference element.
    if ((e instanceof G_Point) && (((G_Point) e).contrainte)) {
      oriente = ((G_Point) e).element;
    }

    else {
      oriente = e;
    }
    // The side starting at index i wraps to vertex 0, e.g. with 4 vertices and i = 3 the side runs
    // from vertex 3 to vertex 0.
    if (oriente instanceof G_Polygone) {
      G_Polygone p = (G_Polygone) oriente;
      int i = p.quelCote(d.x, d.y, distmaxelem);
      cote = new G_Droite(p.point[i], p.point[(i + 1) % p.point.length]);
    }

    else
      if (oriente instanceof G_Conique) {
        G_Conique c = (G_Conique) oriente;
        // presElement is called for the vertex indices imin1 and imin2 that are read right after
        // it and form the chord.
        c.presElement((int) d.x, (int) d.y, distmaxelem);
        cote = new G_Droite(new G_Point(c.xPoints0[c.imin1], c.yPoints0[c.imin1]), new G_Point(c.xPoints0[c.imin2], c.yPoints0[c.imin2]));
      }
  }

  /**
   * Switches the spring to endless mode, counts it in figure.nbAniminf and derives the start value
   * p and step d from the spring vector; d stays 1 for an element type no branch handles.
   */
  public void ajoutAniminf() {
    figure.nbAniminf++;
    animinf = true;
    double p = 0.0, d = 1.0;
    double xdeb = deb.x, xfin = fin.x, ydeb = deb.y, yfin = fin.y;

    if (elem instanceof G_Point) {
      G_Point pt = (G_Point) elem;
      // For a point, p is its position parameter on the support, read through quelPourcentage.
      p = pt.quelPourcentage();
      if ((pt.element instanceof G_Droite) || (pt.element instanceof G_Axes)) {
        G_Droite dr = null;
        if (pt.element instanceof G_Axes) {
          dr = ((G_Axes) pt.element).axe[pt.numaxe];
        }

        else {
          dr = (G_Droite) pt.element;
        }
        double a, angle;
        // a is the spring length times the cosine of the angle2 result toward the line's point b;
        // pas = round(a/50) is forced to -1 or 1 when it rounds to 0, so the point always moves,
        // e.g. a = 20 gives 1 and a = -120 gives -2.
        angle = pt.angle2(xfin, yfin, dr.b.x, dr.b.y);
        a = -pt.distance(xfin, yfin) * Math.cos(angle);
        int pas = (int) (Math.round(a / palieranim));
        if (pas == 0) {
          if (a < 0)
                      pas = -1;
          else
                      pas = 1;
        }
        // Directed lines and axes take pas as it is; other lines divide it by the a-b length, e.g.
        // pas 2 over 200 px gives 0.01 per step.
        if ((pt.element instanceof G_DroiteAvecDirection) || (pt.element instanceof G_Axes)) {
          d = pas;
        }

        else {
          d = pas / (dr.a.distance(dr.b.x, dr.b.y));
        }
        // The sign flips when memeCote, for the half-line from b through the point, reports dr.a
        // on the other side.
        if (!(new G_DemiDroite(dr.b, pt)).memeCote(dr.a.x, dr.a.y)) {
          d = -d;
        }
      }

      else
        if (pt.element instanceof G_Cercle) {
          G_Cercle el = (G_Cercle) pt.element;
          double angle = pt.angle2(xfin, yfin, (el.centre).x, (el.centre).y) - Math.PI / 2;
          double a = pt.distance(xfin, yfin) * Math.cos(angle);
          int pas = (int) (Math.round(a / palieranim));
          if (pas == 0) {
            if (a < 0)
                          pas = -1;
            else
                          pas = 1;
          }
          // Dividing pas by 200π turns it into a fraction of the full turn, e.g. pas 3 gives about
          // 0.0048 per step.
          d = pas / (2 * Math.PI * 100);
        }

        else
          if (pt.element instanceof G_Arc) {
            G_Arc arc = (G_Arc) pt.element;
            double angle = pt.angle2(xfin, yfin, (arc.centre).x, (arc.centre).y) - Math.PI / 2;
            // Same rule as the circle, except that a is negated here.
            double a = -pt.distance(xfin, yfin) * Math.cos(angle);
            int pas = (int) (Math.round(a / palieranim));
            if (pas == 0) {
              if (a < 0)
                              pas = -1;
              else
                              pas = 1;
            }
            d = pas / (2 * Math.PI * 100);
          }

          else {
            G_Droite dr = null;
            if (pt.element instanceof G_Polygone) {
              G_Polygone pol = (G_Polygone) pt.element;
              // For polygons and loci the integer part of p keeps the side index above bit 10; the
              // cast happens before the shift, so p = 2048.4 gives side 2.
              int ind = (int) p >> 10;
              dr = new G_Segment(pol.point[ind], pol.point[(ind + 1) % pol.point.length]);
              double angle = pt.angle2(xfin, yfin, dr.b.x, dr.b.y);
              double a = -pt.distance(xfin, yfin) * Math.cos(angle);
              int pas = (int) (Math.round(a / palieranim));
              if (pas == 0) {
                if (a < 0)
                              pas = -1;
                else
                              pas = 1;
              }

              d = pas / (dr.a.distance(dr.b.x, dr.b.y));
            }

            else
              if (pt.element instanceof G_Lieu) {
                G_Lieu lie = (G_Lieu) pt.element;
                int ind = (int) p >> 10;
                // The end index wraps modulo nbptseff, so the last sampled point links back to the
                // first.
                dr = new G_Segment(new G_Point(lie.xPoints0[ind], lie.yPoints0[ind]), new G_Point(lie.xPoints0[(ind + 1) % lie.nbptseff], lie.yPoints0[(ind + 1) % lie.nbptseff]));
                double angle = pt.angle2(xfin, yfin, dr.b.x, dr.b.y);
                double a = -pt.distance(xfin, yfin) * Math.cos(angle);
                int pas = (int) (Math.round(a / palieranim));
                if (pas == 0) {
                  if (a < 0)
                                  pas = -1;
                  else
                                  pas = 1;
                }

                d = pas / (dr.a.distance(dr.b.x, dr.b.y));
              }

              else
                if (pt.element instanceof G_Conique) {
                  G_Conique co = (G_Conique) pt.element;
                  co.presElement((int) pt.x, (int) pt.y, distmaxelem);
                  // The reference segment runs from the point to vertex imin2 after presElement; d
                  // stays in pixels because incrAnim moves along the conic by distance.
                  dr = new G_Segment(new G_Point(pt.x, pt.y), new G_Point(co.xPoints0[co.imin2], co.yPoints0[co.imin2]));
                  double angle = pt.angle2(xfin, yfin, dr.b.x, dr.b.y);
                  double a = -pt.distance(xfin, yfin) * Math.cos(angle);
                  int pas = (int) (Math.round(a / palieranim));
                  if (pas == 0) {
                    if (a < 0)
                                      pas = -1;
                    else
                                      pas = 1;
                  }

                  d = pas;
                  somactu1 = co.imin1;
                  somactu2 = co.imin2;
                  // The distance already covered is measured from the vertex the motion starts at:
                  // imin1 going forward, imin2 going backward.
                  if (d > 0) {
                    distactu = co.distance(co.xPoints0[somactu1], co.yPoints0[somactu1], pt.x, pt.y);
                  }

                  else {
                    distactu = co.distance(co.xPoints0[somactu2], co.yPoints0[somactu2], pt.x, pt.y);
                  }
                }
      }
    }

    else
      if (elem instanceof G_Cercle) {
        G_Cercle cer = (G_Cercle) elem;
        // A free circle animates its radius; a uses the sine, and d = a/50 pixels per step.
        p = cer.rayon;
        G_Point p1 = new G_Point(xdeb, ydeb);
        double angle = p1.angle2(xfin, yfin, cer.centre.x, cer.centre.y) - Math.PI / 2;
        double a = -p1.distance(xfin, yfin) * Math.sin(angle);
        d = a / palieranim;
      }

      else {
        if (elem instanceof G_Texte) {
          p = ((G_Texte) elem).valeur;

          int nbd = ((G_Texte) elem).nbd;
          // The vertical drag sets the step: a rise of 150 gives 3; a rise of at most 50 keeps
          // size 1 and takes only its sign, so -30 gives -1.
          if (Math.abs(yfin - ydeb) > palieranim) {
            d *= (yfin - ydeb) / palieranim;
          }

          else
            if (yfin - ydeb < 0) {
              d = -d;
            }
          // One division by 10 per decimal shown, so the step matches the last displayed digit,
          // e.g. 3 with nbd = 2 becomes 0.03.
          while (nbd > 0) {
            d /= 10;
            nbd--;
          }
          String unite = ((G_Texte) elem).unite;
          // The unit scales the step by fixed factors, e.g. 100 for m and 1e10 for km2; gr uses
          // π/200, rd keeps it, and any other non-empty unit is converted from degrees to radians.
          if (!unite.equals("")) {
            if (unite.equals("mm")) {
              d /= 10.0;
            }

            else
              if (unite.equals("m")) {
                d *= 100.0;
              }

              else
                if (unite.equals("km")) {
                  d *= 100000.0;
                }

                else
                  if (unite.equals("mm2")) {
                    d /= 100.0;
                  }

                  else
                    if (unite.equals("m2")) {
                      d *= 10000.0;
                    }

                    else
                      if (unite.equals("km2")) {
                        d *= 10000000000.0;
                      }

                      else
                        if (unite.equals("gr")) {
                          d = d * Math.PI / 200.0;
                        }

                        else
                          if (!unite.equals("rd")) {
                            d = d * Math.PI / 180.0;
                          }
          }
        }

        else {
          // The remaining case treats elem as a line: p is its negated direction angle, and a/50
          // is read as degrees, so a = 100 gives 2° ≈ 0.035 rad per step.
          p = - Math.atan2(((G_Droite) elem).dy, ((G_Droite) elem).dx);
          G_Point p1 = new G_Point(xdeb, ydeb);
          double angle = p1.angle2(xfin,yfin,((G_Droite)elem).a.x,((G_Droite)elem).a.y)-Math.PI/2;
          double a = p1.distance(xfin,yfin)*Math.cos(angle);
          d = a/palieranim*Math.PI/180;
        }
      }
    // Init and current copies start equal; debutAnim, and incrAnim at step 0, copy init back.
    pourcactu = pourcinit = p;
    deltactu = deltainit = d;
  }


  // dessin du ressort.

  public void traceRessort(Graphics g) {
    // A quarter-turn step along the spring, and a perpendicular (dy, -dx) scaled to length ecart;
    // together they place each zigzag corner.
    double ddx = dx/(4*nbspire), ddy = dy/(4*nbspire);
    double cos = ecart*dy / Math.sqrt(dx*dx+dy*dy),
           sin = -ecart*dx / Math.sqrt(dx*dx+dy*dy);

    g.setColor(new Color(221,0,221));
    
    double x1, y1, x2, y2, x3, y3;

    // Drawing works in screen coordinates, so the figure origin is added.
    x1 = deb.x+figure.origx;
    y1= deb.y+figure.origy;
 

    // When the squared quarter step rounds to 0, i.e. the spring is under about 28 px (40 ×
    // 0.707), a filled strip 2*ecart wide is drawn instead of the zigzag.
    if (Math.round(Math.abs(ddx*ddx+ddy*ddy))==0) {
        // ressort trop court : dessin d'un bloc plein
        int[] xx=new int[4];
        int[] yy=new int[4];
        xx[0]=(int)(x1 + cos);
        yy[0]=(int)(y1 + sin);
        xx[1]=(int)(x1 - cos);
        yy[1]=(int)(y1 - sin);
        xx[2]=(int)(x1 + dx - cos);
        yy[2]=(int)(y1 + dy - sin);
        xx[3]=(int)(x1 + dx + cos);
        yy[3]=(int)(y1 + dy + sin);
        g.fillPolygon(xx,yy,4);
    }    
    else {
	// Each turn draws from the pen to the corner a quarter ahead on the + side, then to the corner
	// three quarters ahead on the - side (x2 + 2ddx - 2cos = x1 + 3ddx - cos).
	int xpoure = (int)x1;
	int ypoure = (int)y1;

	for (int i = 0;i<nbspire;i++) {
	    x2 = x1+cos+ddx;
	    y2 = y1+sin+ddy;
	    g.drawLine(xpoure,ypoure,(int)x2,(int)y2);
	    
	    xpoure = (int)x2;ypoure = (int)y2;
	    
	    x3 = x2+2*(ddx-cos);
	    y3 = y2+2*(ddy-sin);
	    g.drawLine(xpoure,ypoure,(int)x3,(int)y3);
	    
	    // The next turn's start is recomputed from deb rather than accumulated, so rounding does
	    // not drift.
	    x1 = deb.x+figure.origx + (i+1)*4*ddx;
	    y1 = deb.y+figure.origy + (i+1)*4*ddy;
	    xpoure = (int)x3;ypoure=(int)y3;
	}
	// After 10 turns x1 = deb + 40·ddx = fin, so this closes the spring at its free end.
	g.drawLine(xpoure,ypoure,(int)x1,(int)y1);
    }
    
  }

  /**
   * Moves elem one step in direction sens and then realigns the spring; endless springs step their
   * parameter, finite ones drag elem along a straight path.
   */
  public void incrAnim(int sens) {
    double xdeb = deb.x, xfin = fin.x, ydeb = deb.y, yfin = fin.y;
    double xx = xdeb, yy = ydeb;
    int N = 0, M = 0;
    double p1 = 0.0, p2 = 0.0;

    // A finite spring past nbetapanim steps enters this branch but moves nothing; only the reset
    // check and miseAJour run.
    if (animinf || (figure.etapanim > nbetapanim)) {
      if (animinf) {
        if (elem instanceof G_Texte) {
          ((G_Texte) elem).valeur += sens * deltactu;
          pourcactu = ((G_Texte) elem).valeur;

          elem.miseAJour();
          // Dependents are moved only when the element is usable.
          if (elem.utilisable) {
            figure.deplaceLies(elem, drag);
          }
        }

        else
          if ((elem instanceof G_Cercle) && !(elem instanceof G_CercleAvecPoint)) {
            // The radius bounces when it leaves the band from 3/8 to 8/3 of its start or crosses
            // back past the start; for 30 with a positive step it swings between 30 and 80. The
            // check comes before the increment, so one overshoot step is possible.
            if (((deltainit > 0) && (pourcactu > 8 * pourcinit / 3)) || ((deltainit < 0) && (pourcactu < 3 * pourcinit / 8)) || ((deltainit > 0) && (pourcactu < pourcinit)) || ((deltainit < 0) && (pourcactu > pourcinit))) {
              deltactu = -deltactu;;
            }
            pourcactu += sens * deltactu;

            // elem is translated from its old rightmost point (centre.x + radius, centre.y) to the
            // new one, so the change goes through translation like a drag.
            N = (int) (((G_Cercle) elem).centre.x + ((G_Cercle) elem).rayon);
            M = (int) ((G_Cercle) elem).centre.y;
            ((G_Cercle) elem).rayon = pourcactu;
            xfin = ((G_Cercle) elem).centre.x + ((G_Cercle) elem).rayon;
            yfin = M;
            if (elem.utilisable) {
              elem
                   .translation(N, M, xfin, yfin);
              figure.deplaceLies(elem, drag);
            }
          }

          else
            if (elem instanceof G_DroiteAvecDirection) {
              pourcactu += sens * deltactu;
              // The angle is kept within (-π/2, π/2] and dx is negated on each wrap, so the
              // direction keeps turning, e.g. 1.6 becomes 1.6 - π ≈ -1.54.
              if (pourcactu > Math.PI / 2) {
                pourcactu -= Math.PI;
                ((G_Droite) elem).dx = -((G_Droite) elem).dx;
              }

              else
                if (pourcactu < - Math.PI / 2) {
                  pourcactu += Math.PI;
                  ((G_Droite) elem).dx = -((G_Droite) elem).dx;
                }
              ((G_Droite) elem).dy = - Math.tan(pourcactu) * ((G_Droite) elem).dx;
              N = (int) (((G_Droite) elem).b.x);
              M = (int) (((G_Droite) elem).b.y);
              xfin = ((G_Droite) elem).a.x + ((G_Droite) elem).dx;
              yfin = ((G_Droite) elem).a.y + ((G_Droite) elem).dy;
              if (elem.utilisable) {
                elem
                     .translation(N, M, xfin, yfin);
                figure.deplaceLies(elem, drag);
              }
            }

            else
              if (elem instanceof G_Point) {
                G_Point pt = (G_Point) elem;
                G_Element el = pt.element;
                double p = pt.quelPourcentage();
                if ((el instanceof G_Droite) || (el instanceof G_Axes)) {
                  G_Droite dr;
                  if (el instanceof G_Axes) {
                    // l'axe devient l'element support
                    dr = ((G_Axes) el).axe[pt.numaxe];
                    el = dr;
                  }

                  else {
                    dr = (G_Droite) el;
                  }
                  // The stepped percentage is applied now; the segment-end adjustments below only
                  // change p, which is applied again at the end of the method.
                  p += sens * deltactu;
                  if (pt.utilisable && dr.utilisable) {
                    pt.fixePourcentage(p);

                    dr.positionneSelonContrainte(pt);

                    if (el instanceof G_Segment) {
                      // A vector wraps to its other end and a segment reflects and reverses, e.g.
                      // 1.03 becomes 0.97 on a segment and 0.03 on a vector.
                      if ((p < 0) || (p > 1)) {
                        if (el instanceof G_Vecteur) {
                          if (p < 0)
                                            p = p + 1;
                          else
                                            p = p - 1;
                        }

                        else {
                          if (p < 0) {
                            p = -p;
                          }

                          else {
                            p = 2 - p;
                          }
                          deltactu = - deltactu;
                        }
                      }
                    }

                    else {
                      // For unbounded lines a very long segment is built, stretched by the largest
                      // multiple of a-b that keeps coordinates under Integer.MAX_VALUE, or by that
                      // limit itself when either offset is at most 0.01.
                      double x1 = ((G_Droite) el).a.x, y1 = ((G_Droite) el).a.y, x2 = ((G_Droite) el).b.x, y2 = ((G_Droite) el).b.y;
                      double ecx = x1 - x2, ecy = y1 - y2;
                      double limite = Integer.MAX_VALUE;
                      double pas1, pas2;
                      if ((Math.abs(ecx) <= 0.01) || (Math.abs(ecy) <= 0.01)) {
                        pas1 = limite;
                      }

                      else {
                        pas1 = Math.min((limite - x1) / Math.abs(ecx), (limite - y1) / Math.abs(ecy));
                        pas1 = Math.min(pas1, (limite - x2) / Math.abs(ecx));
                        pas1 = Math.min(pas1, (limite - y2) / Math.abs(ecy));
                      }
                      // Half-lines keep a as a fixed end (pas2 = 0); full lines are stretched both
                      // ways.
                      if ((el instanceof G_DemiDroite) || (el instanceof G_DemiDroiteAvecDirection)) {
                        pas2 = 0;
                      }

                      else {
                        pas2 = pas1;
                        x1 += pas2 * ecx;
                        y1 += pas2 * ecy;
                      }
                      segment big = new segment(x1, y1, x2 - pas1 * ecx, y2 - pas1 * ecy);
                      // coupeLigne clips the long segment to the window rectangle; its ends are
                      // then shifted back into figure coordinates.
                      pt.coupeLigne(big, new Rectangle(0, 0, figure.dim.width, figure.dim.height));
                      double xmax, xmin, ymax, ymin;
                      double xx1 = big.x1 - figure.origx, yy1 = big.y1 - figure.origy, xx2 = big.x2 - figure.origx, yy2 = big.y2 - figure.origy;
                      if (xx1 > xx2) {
                        xmin = xx2;
                        xmax = xx1;
                      }

                      else {
                        xmin = xx1;
                        xmax = xx2;
                      }
                      if (yy1 > yy2) {
                        ymin = yy2;
                        ymax = yy1;
                      }

                      else {
                        ymin = yy1;
                        ymax = yy2;
                      }
                      // A point outside the clipped box jumps to the clipped end farther from it,
                      // re-entering the window from the other side.
                      if ((pt.x - xmin < 0) || (pt.y - ymin < 0) || (xmax - pt.x < 0) || (ymax - pt.y < 0)) {
                        if (pt.distance(xx1, yy1) < pt.distance(xx2, yy2)) {
                          pt.x = xx2;
                          pt.y = yy2;
                        }

                        else {
                          pt.x = xx1;
                          pt.y = yy1;
                        }

                        // The percentage is rebuilt as the signed distance from a, and is divided
                        // by the a-b length unless the line has a direction.
                        p = pt.distance(dr.a.x, dr.a.y);

                        if (!(new G_DemiDroite(dr.a, dr.b)).memeCote(pt.x, pt.y)) {
                          p = -p;
                        }

                        if (!(el instanceof G_DroiteAvecDirection) && !(el instanceof G_DemiDroiteAvecDirection)) {
                          p = p / (dr.a.distance(dr.b.x, dr.b.y));
                        }
                      }
                    }
                  }
                }

                else
                  if (el instanceof G_Cercle) {
                    G_Cercle cer = (G_Cercle) el;
                    p += sens * deltactu;
                    // A circle percentage above 1 wraps around by subtracting 1.
                    if (p > 1) {
                      p = p - 1;
                    }
                  }

                  else
                    if (el instanceof G_Arc) {
                      G_Arc arc = (G_Arc) el;
                      p += sens * deltactu;
                      // An arc reflects at both ends and reverses its step, e.g. -0.02 becomes
                      // 0.02.
                      if (p < 0) {
                        p = -p;
                        deltactu = -deltactu;
                      }

                      else
                        if (p > 1) {
                          p = 2 - p;
                          deltactu = -deltactu;
                        }
                    }

                    else
                      if ((el instanceof G_Polygone) || (el instanceof G_Lieu)) {
                        int nbpts1 = 0;
                        if (el instanceof G_Polygone) {
                          nbpts1 = ((G_Polygone) el).point.length;
                        }

                        else {
                          nbpts1 = ((G_Lieu) el).nbptseff;
                        }
                        // The side index is split off so the step acts on the in-side fraction;
                        // carries cross sides with wrap, e.g. on 4 sides side 3 at 0.98 plus 0.05
                        // becomes side 0 at 0.03.
                        int num = (int) (p) >> 10;
                        p = p - (num << 10);
                        p = p + sens * deltactu;
                        if (p < 0) {
                          do {
                            p++;
                            if (--num < 0) {
                              num = nbpts1 - 1;
                            }
                          }
                          while (p < 0);
                        }

                        else
                          if (p > 1) {
                            do {
                              p--;
                              if (++num == nbpts1) {
                                num = 0;
                              }
                            }
                            while (p > 1);
                          }
                        p = p + (num << 10);
                      }

                      else
                        if (el instanceof G_Conique) {
                          G_Conique co = (G_Conique) el;
                          // The conic is walked by distance along its sampled polyline; the size
                          // of the step is added, and its sign picks the direction.
                          distactu += Math.abs(deltactu);

                          double distcotes = co.distance(co.xPoints0[somactu1], co.yPoints0[somactu1], co.xPoints0[somactu2], co.yPoints0[somactu2]);
                          // Whole segments are consumed while the distance exceeds the current
                          // one, and the vertex pair advances or retreats modulo nbptseff.
                          while (distactu > distcotes) {
                            distactu -= distcotes;
                            if (deltactu > 0) {
                              somactu1 = (somactu1 + 1) % co.nbptseff;
                              somactu2 = (somactu2 + 1) % co.nbptseff;
                              // On a conic other than an ellipse, when debprim marks the new
                              // somactu2, the pair is shifted one more vertex so somactu1 =
                              // somactu2 - 1.
                              if ((co.el.type != ConicElements.ELLIPSE) && co.debprim[somactu2]) {
                                somactu2++;
                                somactu1 = somactu2 - 1;
                              }

                            }

                            else {
                              somactu1--;
                              if (somactu1 < 0) {
                                somactu1 = co.nbptseff - 1;
                              }

                              somactu2--;
                              if (somactu2 < 0) {
                                somactu2 = co.nbptseff - 1;
                              }

                              if ((co.el.type != ConicElements.ELLIPSE) && co.debprim[somactu2]) {
                                somactu2--;
                                if (somactu2 < 0) {
                                  somactu2 = co.nbptseff - 1;
                                }

                                somactu1 = somactu2 - 1;
                              }
                            }
                            distcotes = co.distance(co.xPoints0[somactu1], co.yPoints0[somactu1], co.xPoints0[somactu2], co.yPoints0[somactu2]);
                          }
                          xx = 0;
                          yy = 0;
                          // The point is interpolated from the start vertex of the motion,
                          // matching how distactu was first measured in ajoutAniminf.
                          if (deltactu > 0) {
                            xx = co.xPoints0[somactu1] + (co.xPoints0[somactu2] - co.xPoints0[somactu1]) * distactu / distcotes;
                            yy = co.yPoints0[somactu1] + (co.yPoints0[somactu2] - co.yPoints0[somactu1]) * distactu / distcotes;
                          }

                          else {
                            xx = co.xPoints0[somactu2] - (co.xPoints0[somactu2] - co.xPoints0[somactu1]) * distactu / distcotes;
                            yy = co.yPoints0[somactu2] - (co.yPoints0[somactu2] - co.yPoints0[somactu1]) * distactu / distcotes;
                          }
                          co.poseContrainte(xx, yy, pt);

                          p = pt.quelPourcentage();

                        }
                // The current parameter is stored; dependents move only when
                // positionneSelonContrainte returns true for usable elements.
                pourcactu = p;
                if (pt.utilisable && el.utilisable) {
                  pt.fixePourcentage(p);
                  if (el.positionneSelonContrainte(pt)) {
                    figure.deplaceLies(elem, drag);
                  }
                }
              }
      }
      // animation automatique
    }

    else {
      // Fractions for the step's start and end: going forward from step-1 to step, backward from
      // step to step-1, e.g. step 10 forward gives 0.18 then 0.20.
      if (sens == 1) {
        p1 = (figure.etapanim - sens) * incr;
        p2 = figure.etapanim * incr;
      }

      else {
        p1 = figure.etapanim * incr;
        p2 = (figure.etapanim + sens) * incr;
      }
      // The path runs from deb toward fin mirrored through deb, reaching it at fraction 1.0, after
      // step 50.
      int x2 = (int) (2 * xdeb - xfin), y2 = (int) (2 * ydeb - yfin);
      N = (int) (xdeb * (1 - p1) + p1 * x2);
      M = (int) (ydeb * (1 - p1) + p1 * y2);
      int a1 = (int) (xdeb * (1 - p2) + p2 * x2);
      int b1 = (int) (ydeb * (1 - p2) + p2 * y2);

      if (elem.utilisable) {
        figure.actionDrag(elem, N + figure.origx, M + figure.origy, a1 + figure.origx, b1 + figure.origy, drag);
      }
    }
    // At step 0 the current value and step go back to their start values.
    if (figure.etapanim == 0) {
      pourcactu = pourcinit;
      deltactu = deltainit;
    }
    miseAJour();
  }

  // miseAJour() appele dans incranim(sens);

  public void calculOrientation() {
    // Same angles as alpha in miseAJour, so the stored orientation matches the current one until
    // the support turns.
    if (oriente instanceof G_Droite) {
      orientation = ((G_Droite) oriente).a.angle(((G_Droite) oriente).a.x + dx, ((G_Droite) oriente).a.y + dy, ((G_Droite) oriente).b.x, ((G_Droite) oriente).b.y);
    }

    else
      if (oriente instanceof G_Cercle) {
        orientation = deb.angle(fin, ((G_Cercle) oriente).centre) + Math.PI / 2;
      }

      else
        if (oriente instanceof G_Arc) {
          orientation = deb.angle(fin, ((G_Arc) oriente).centre) + Math.PI / 2;
        }

        else
          if ((oriente instanceof G_Polygone) || (oriente instanceof G_Conique)) {
            orientation = deb.angle(fin, cote.a);
          }
  }

  /**
   * Puts elem back at its start: a finite spring drags it to deb, an endless one restores its
   * start parameter and moves its dependents.
   */
  public void debutAnim() {
    int x1 = (int) (2 * (deb.x) - fin.x), y1 = (int) (2 * (deb.y) - fin.y);
    // Before step 50 the drag starts from the mirrored point moved back along the spring by
    // etapanim/50, e.g. halfway at step 25.
    if (figure.etapanim < palieranim) {
      x1 += (fin.x - deb.x) * figure.etapanim / palieranim;
      y1 += (fin.y - deb.y) * figure.etapanim / palieranim;
    }

    if (!animinf) {
      figure.actionDrag(elem, x1 + figure.origx, y1 + figure.origy, (int) (deb.x + figure.origx), (int)
                        (deb.y + figure.origy), drag);
    }

    else {

      // Current value and step restart from the values set by ajoutAniminf.
      deltactu = deltainit;
      pourcactu = pourcinit;
      double a;
      if (elem instanceof G_Texte) {
        ((G_Texte) elem).valeur = pourcinit;
        ((G_Texte) elem).miseAJour();
        figure.deplaceLies(elem,drag);
      }

      else
        if ((elem instanceof G_Cercle) && !(elem instanceof G_CercleAvecPoint)) {
          x1 = (int) (((G_Cercle) elem).centre.x + ((G_Cercle) elem).rayon);
          y1 = (int) ((G_Cercle) elem).centre.y;
          ((G_Cercle) elem).rayon = pourcactu;
          a = ((G_Cercle) elem).centre.x + ((G_Cercle) elem).rayon;
          double b = y1;
          elem
               .translation(x1, y1, a, b);
          figure.deplaceLies(elem,drag);
        }

        else
          if (elem instanceof G_DroiteAvecDirection) {
            ((G_Droite) elem).dy = - Math.tan(pourcactu) * ((G_Droite) elem).dx;
            x1 = (int) ((G_Droite) elem).b.x;
            y1 = (int) ((G_Droite) elem).b.y;
            a = ((G_Droite) elem).a.x + ((G_Droite) elem).dx;
            double b = ((G_Droite) elem).a.y + ((G_Droite) elem).dy;
            elem
                 .translation(x1, y1, a, b);
            figure.deplaceLies(elem,drag);
          }

          else
            if (elem instanceof G_Point) {
              G_Point pt = (G_Point) elem;
              G_Element el = pt.element;
              // The point goes back to its start percentage on its support.
              pt.fixePourcentage(pourcactu);
              el.positionneSelonContrainte(pt);
              figure.deplaceLies(elem,drag);
            }
    }
    miseAJour();
  }

  public void miseAJour() {
    // No realignment while an automatic animation runs, since its path starts from deb; an endless
    // animation moves its element, which the spring then follows, as after a drag.
    if (figure.animencours && !animinf) return;
    // The spring is realigned only after a drag or during an animation.
    if (figure.dragaeulieu || figure.animencours) {
      // A constrained anchor follows a text's position (posx, haut + posy) or is re-placed on its
      // support; otherwise it copies a point element's coordinates.
      if (deb.contrainte) {
        if (elem instanceof G_Texte) {
          deb.x = ((G_Texte) elem).posx;
          deb.y = ((G_Texte) elem).haut + ((G_Texte) elem).posy;
        }

        else {
          ((G_Point) deb).element.positionneSelonContrainte(deb);
        }
      }

      else
        if (elem instanceof G_Point) {
          deb.x = ((G_Point) elem).x;
          deb.y = ((G_Point) elem).y;
        }
      // fin keeps its offset from deb before the rotation.
      fin.x = deb.x + dx;
      fin.y = deb.y + dy;
      double alpha = 0.0;
      if (oriente instanceof G_Droite) {
        alpha = ((G_Droite) oriente).a.angle(((G_Droite) oriente).a.x + dx, ((G_Droite)
                                             oriente).a.y + dy, ((G_Droite) oriente).b.x, ((G_Droite) oriente).b.y);
      }

      else
        if (oriente instanceof G_Cercle) {
          alpha = deb.angle(fin, ((G_Cercle) oriente).centre) + Math.PI / 2;
        }

        else
          if (oriente instanceof G_Arc) {
            alpha = deb.angle(fin, ((G_Arc) oriente).centre) + Math.PI / 2;
          }

          else
            if (oriente instanceof G_Polygone) {
              // Polygon and conic sides are looked up again from the current deb, since the anchor
              // may now be on a different side.
              G_Polygone p = (G_Polygone) oriente;
              int i = p.quelCote(deb.x, deb.y, distmaxelem);
              cote = new G_Droite(p.point[i], p.point[(i + 1) % p.point.length]);
              alpha = deb.angle(fin, cote.a);
            }

            else
              if (oriente instanceof G_Conique) {
                G_Conique c = (G_Conique) oriente;
                c.presElement((int) deb.x, (int) deb.y, distmaxelem);
                cote = new G_Droite(new G_Point(c.xPoints0[c.imin1], c.yPoints0[c.imin1]), new G_Point(c.xPoints0[c.imin2], c.yPoints0[c.imin2]));
                alpha = deb.angle(fin, cote.a);
              }

      // fin turns about deb by the cosine and sine of alpha - orientation, and the offset is
      // re-read from the turned end.
      fin.rotation(deb, Math.cos(alpha - orientation), Math.sin(alpha - orientation));
      dx = fin.x - deb.x;
      dy = fin.y - deb.y;
    }
  }

}
