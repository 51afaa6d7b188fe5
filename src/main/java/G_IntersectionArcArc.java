class G_IntersectionArcArc extends G_IntersectionCerCercle {
// point intersection de 2 arcs.
// le code des choix entre les 2 intersections potentielles est donne par le codage de l'intersection
// entre 2 cercles sous-jacents quand cela represente ce codage.
// intermediaire est true si c'est un point intermediaire cree en cours de realisation
// on n'enregistre pas son intersection par intersectionMultiple car on ne veut pas la superposer
// avec son sommet d'origine.

   G_Arc arc1, arc2;
   boolean intermediaire;

   public G_IntersectionArcArc (G_Arc arc1, G_Arc arc2, long choix, boolean interm) {
      super(new G_Cercle(arc1.centre, arc1.rayon), new G_Cercle(arc2.centre, arc2.rayon), choix);
      this.arc1 = arc1; this.arc2 = arc2;
      intermediaire = interm;
      // Valid only when the point lies on both arcs, not just on the underlying circles.
      if (utilisable && !(arc1.surArc(x,y) && arc2.surArc(x,y))) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc1, arc2, this.choix).addInt();
   }

   // variante avec un point deja existant, servant au choix entre les deux intersections

   public G_IntersectionArcArc (G_Arc arc1, G_Arc arc2, long choix, G_Point p, boolean interm) {
      super(new G_Cercle(arc1.centre, arc1.rayon), new G_Cercle(arc2.centre, arc2.rayon), choix, p);
      this.arc1 = arc1; this.arc2 = arc2;
      intermediaire = interm;
      if (utilisable && !(arc1.surArc(x,y) && arc2.surArc(x,y))) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc1, arc2, this.choix).addInt();
   }

   public void miseAJour () {
      G_Point sauv;
      boolean bon;
      long entrechoix;
      G_Point autre;
      int indi;
      intersectionMultiple multiple;
      if ((!arc1.utilisable) || (!arc2.utilisable)) utilisable = false;
      else {
         cercle1.centre = arc1.centre;
         cercle1.rayon = arc1.rayon; cercle2.centre = arc2.centre; cercle2.rayon = arc2.rayon;
         intersectionEntreCercle();
         entrechoix = 0;
         // entrechoix is the code of the sibling intersection: choix with its lowest bit flipped.
         if (choix % 2 == 0) entrechoix = choix+1; else entrechoix = choix-1;
         if (utilisable && arc1.surArc(x,y) && arc2.surArc(x,y)) {
            utilisable = true;
            multiple = new intersectionMultiple(this, arc1, arc2, entrechoix);
            indi = multiple.testInt();
            if (indi != -1 && !intermediaire) {
               // l'autre intersection ne doit pas se superposer a celle-ci
               autre = multiple.pointInt(indi);
               // If the sibling already sits on this same point, the sibling is disabled so the
               // two do not overlap.
               if (autre.utilisable && Math.abs(autre.x-x) < 0.0001 && Math.abs(autre.y-y) < 0.0001)
                  autre.utilisable = false;
            }
         } else {
            // Retries with the opposite root, ignoring autrepoint, but only when the sibling is
            // not registered or this is an intermediate point.
            bon = bonchoix;
            bonchoix = !bonchoix; utilisable = false;
            indi = new intersectionMultiple(this, arc1, arc2, entrechoix).testInt();
            if (indi == -1 || intermediaire) {
               sauv = autrepoint;
               autrepoint = null;
               intersectionEntreCercle();
               autrepoint = sauv;
            }
            // The original choice is restored after the retry.
            bonchoix = bon;
            if ((indi != -1 && !intermediaire) ||
                                                                  (!utilisable) || (!arc1.surArc(x,y)) || (!arc2.surArc(x,y))) utilisable = false;
            else utilisable = true;
         }
      }
   }
}
