/**
 * Computes one intersection of two circles; tangent circles give their single contact point, and
 * concentric, disjoint or nested ones leave it unusable. Between the two secant solutions it picks
 * by the parity of the choice code, or, when autrepoint is set, the one not lying on that point.
 */
class G_IntersectionCerCercle extends G_Point {
   // point intersection entre 2 cercles

   G_Cercle cercle1, cercle2;
   G_Point autrepoint = null;
   long choix;
   boolean bonchoix;
   int indint;

   public G_IntersectionCerCercle () {
      super(0,0);
      deplacable = false;
   }

   public G_IntersectionCerCercle (G_Cercle cer1, G_Cercle cer2, long choix) {
      this();
      this.cercle1 = cer1;
      this.cercle2 = cer2;
      // Example: code 0x1A3 gives 0xA3 after % 256, then 0x23 after & 0x7f; bonchoix comes from
      // the full code, odd here, so false.
      this.choix = (choix & 0x7fff) % 256 & 0x7f;
      bonchoix = (choix % 2 == 0);
      intersectionEntreCercle();
   }

   public G_IntersectionCerCercle (G_Cercle cer1, G_Cercle cer2, long choix, G_Point p) {
      this();
      this.cercle1 = cer1;
      this.cercle2 = cer2;
      this.choix = (choix & 0x7fff) % 256 & 0x7f;
      this.bonchoix = (choix % 2 == 0);
      autrepoint = p;
      intersectionEntreCercle();
   }

   public void intersectionEntreCercle () {
      double r1,r2,dx,dy,d2,d,k,a,b,erreur;
      // tolerance en dessous de laquelle les ecarts sont consideres nuls
      erreur = 0.0000001;
      r1 = cercle1.rayon; r2 = cercle2.rayon;
      dx = cercle1.centre.x-cercle2.centre.x;
      dy = cercle1.centre.y-cercle2.centre.y;
      d2 = dx*dx+dy*dy;
      a=r1+r2; b=r1-r2;
      d = Math.sqrt(d2);
      // A centre distance under erreur is rejected first, which also keeps d2 from being a zero
      // divisor below.
      if ((!cercle1.utilisable) || (!cercle2.utilisable) || (d<erreur)) {
         utilisable = false;
         return;
      }
      // position relative des deux cercles
      if (!(a*a-d2>-erreur) && !((a*a-d2)/2.*Math.abs(2.*a-d)>-erreur)) {
         // cercles exterieurs : un point seulement s'ils sont tangents
         if (!(d-a<erreur) && !((d-a)/(10.*(d+a))<erreur)) utilisable = false;
         else {
            k = -a*b/(2.*d2)-.5;
            x = cercle1.centre.x +k*dx;
            y = cercle1.centre.y +k*dy;
            utilisable = true;
         }
      } else if (!(d2-b*b>-erreur) && !((d2-b*b)/(2.*Math.abs(d-2.*b))>-erreur)) {
         // un cercle interieur a l'autre : un point seulement s'ils sont tangents
         if (!(Math.abs(d-Math.abs(b))<erreur) && !(Math.abs(d-Math.abs(b))/(10.*(d+Math.abs(b)))<erreur)) utilisable = false;
         else {
            k = -a*b/(2.*d2)-.5;
            x = cercle1.centre.x +k*dx;
            y = cercle1.centre.y +k*dy;
            utilisable = true;
         }
      } else {
         // deux intersections secantes
         // position du pied sur l'axe des centres
         k = -a*b/(2.*d2)-.5;
         // demi-corde rapportee a la distance des centres
         b = Math.sqrt(r1*r1/d2-k*k);
         // The foot is centre 1 plus k times (dx,dy), and b is the half-chord over d, so the
         // candidates are the foot shifted by plus or minus b times (dy,-dx). Example: r1=r2=5,
         // centres (0,0) and (8,0): k=-0.5, foot (4,0), b=0.375, candidates (4,3) and (4,-3).
         x = cercle1.centre.x +k*dx;
         y = cercle1.centre.y +k*dy;
         if (autrepoint != null)
            if (Math.abs(x+b*dy-autrepoint.x) < 0.01 &&
                Math.abs(y-b*dx-autrepoint.y) < 0.01) {
               x = x - b*dy;
               y = y + b*dx;
            } else {
               x = x + b*dy;
               y = y - b*dx;
            }
         else
            if (bonchoix) {
               x = x + b*dy;
               y = y - b*dx;
            } else {
               x = x - b*dy;
               y = y + b*dx;
            }
         utilisable = true;
      }
   }

   public void miseAJour() {
      if ((!cercle1.utilisable) || (!cercle2.utilisable))
         utilisable = false;
      else {
         // intersectionEntreCercle clears this flag again when no intersection exists.
         utilisable = true;
         intersectionEntreCercle();
      }
   }
}
