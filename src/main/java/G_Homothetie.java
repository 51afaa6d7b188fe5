/**
 * Places the point at the image of pointorig under a scaling centred on pointcentre, with the
 * measure's value, rescaled by its unit, as ratio. miseAJour checks that all three inputs are
 * usable and then calls calculhomothetie, which rewrites x and y.
 */
class G_Homothetie extends G_Point {
   // point image d'un autre point par une homothetie de centre un point et de rapport celui d'une mesure

   G_Texte mesure;
   G_Point pointorig, pointcentre;

   public G_Homothetie (G_Point pointorig, G_Point pointcentre, G_Texte mesure) {
      super(0,0);
      deplacable = false;
      this.pointorig = pointorig;
      this.pointcentre = pointcentre;
      this.mesure = mesure;
   }

   public void calculhomothetie () {
      double rapport;

      deplacable = false;
      rapport = mesure.valeur;
      // Length units multiply the value by 10 for mm, or divide it by 100 for m and 100000 for km;
      // area units use the squared factors; gr and degree units multiply by 200/pi or 180/pi; any
      // other unit keeps the raw value.
      if (mesure.typval.equals("Lgth")||mesure.unite.endsWith("m"))
         if (mesure.unite.equals("mm"))  rapport = rapport*10.;
         else if (mesure.unite.equals("m"))  rapport = rapport/100.;
         else if (mesure.unite.equals("km"))  rapport = rapport/100000.;
      else ;
      else if (mesure.typval.equals("Area")||mesure.unite.endsWith("2"))
         if (mesure.unite.equals("mm2"))  rapport = rapport*100.;
         else if (mesure.unite.equals("m2"))  rapport = rapport/10000.;
         else if (mesure.unite.equals("km2"))  rapport = rapport/10000000000.;
      else ;
      else if (mesure.typval.equals("AngVal")||mesure.unite.equals("gr")||mesure.unite.equals("rd"))
         if (mesure.unite.equals("gr"))
            rapport = rapport*200./Math.PI;
         else if (mesure.unite.equals("°")||mesure.unite.equals("deg"))
            rapport = rapport*180./Math.PI;
      x = pointcentre.x;
      y = pointcentre.y;
      // Example: centre (1,1), original (3,2) and ratio 2 give offset (2,1), scaled to (4,2), so
      // the image is (5,3).
      double xorig = pointorig.x - x, yorig = pointorig.y - y;
      double xnew = rapport * xorig, ynew = rapport * yorig;
      x = x + xnew;
      y = y + ynew;
      // x and y are already written, so a NaN or infinite measure only marks the point unusable.
      if (Double.isNaN(mesure.valeur) || Double.isInfinite(mesure.valeur))
         utilisable = false;
   }

   public void miseAJour () {
      if (pointorig.utilisable && pointcentre.utilisable && mesure.utilisable) {
         utilisable = true;
         calculhomothetie();
      }
      else utilisable = false;
   }

}
