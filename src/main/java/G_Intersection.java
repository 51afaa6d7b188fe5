/**
 * Computes the crossing of two lines, or of a line and one polygon side, taken as the segment from
 * vertex indice to the next vertex and wrapping to vertex 0 after the last. Both constructors and
 * miseAJour end in intersectionDeDroite, which sets x, y and utilisable.
 */
class G_Intersection extends G_Point {
   // point intersection entre 2 droites (segments ou droites)
   // ou entre 1 droite et un segment d'un polygone dont on connait l'indice
   G_Droite d1, d2;
   G_Polygone polyg = null;

   public G_Intersection () {
      super(0,0);
      deplacable = false;
   }

   public G_Intersection (G_Droite d1, G_Droite d2) {
      this();
      this.d1 = d1; this.d2 = d2;
      intersectionDeDroite();
   }

   public G_Intersection (G_Droite d1, G_Polygone polyg, int indice) {
      this();
      this.d1 = d1;
      d2 = new G_Segment(polyg.point[indice], polyg.point[(indice+1)%(polyg.point.length)]);
      this.polyg = polyg;
      intersectionDeDroite();
   }

   public void intersectionDeDroite () {
      G_Point a,b,c,d;
      double det,a1,a2;
      if ((!d1.utilisable) || ((!d2.utilisable) && (polyg==null)) || ((polyg!=null) && (!polyg.utilisable))) {
         utilisable = false;
         return;
      }
      utilisable = true;
      a = d1.a; b = d1.b; c = d2.a; d = d2.b;
      // det is the cross product of the two direction vectors; below 0.01 in absolute value the
      // lines count as parallel and no point is usable.
      det = (b.y-a.y)*(c.x-d.x)-(a.x-b.x)*(d.y-c.y);
      if (Math.abs(det)>0.01) {
         a1 = a.x*b.y-a.y*b.x; a2 = c.x*d.y-c.y*d.x;
         x = (a1*(c.x-d.x) - a2*(a.x-b.x))/det;
         y = (a2*(b.y-a.y) - a1*(d.y-c.y))/det;
         // Even for a valid crossing, either line's memeCote test can still mark the point
         // unusable.
         if ((!d1.memeCote(x,y))||(!d2.memeCote(x,y)))
            utilisable = false;
      }
      // droites paralleles
      else utilisable = false;
   }

   public void miseAJour () {
      if ((!d1.utilisable) || ((!d2.utilisable)&&(polyg==null)) || ((polyg!=null)&&(!polyg.utilisable)))
         utilisable = false;
      else intersectionDeDroite();
   }

}
