class G_IntersectionArcCercle extends G_IntersectionCerCercle {
// point intersection entre un arc et un cercle
// le code des choix entre les 2 intersections potentielles est donne par le codage de l'intersection
// avec un cercle sous-jacent a cet arc
// intermediaire est true si c'est un point intermediaire cree en cours de realisation
// on n'enregistre pas son intersection par intersectionMultiple car on ne veut pas la superposer
// avec son sommet d'origine.

   G_Arc arc;
   boolean intermediaire;

   public G_IntersectionArcCercle (G_Arc arc, G_Cercle cer, long choix, boolean interm) {
      super(new G_Cercle(arc.centre, arc.rayon), cer, choix);
      this.arc = arc;
      intermediaire = interm;
      if (utilisable && !arc.surArc(x,y)) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc, cer, this.choix).addInt();
   }

   // variante avec un point deja existant, servant au choix entre les deux intersections

   public G_IntersectionArcCercle (G_Arc arc, G_Cercle cer, long choix, G_Point p,
                                   boolean interm) {
      super(new G_Cercle(arc.centre, arc.rayon), cer, choix, p);
      this.arc = arc;
      intermediaire = interm;
      if (utilisable && !arc.surArc(x,y)) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc, cer, this.choix).addInt();
   }

   public void miseAJour () {
      G_Point sauv;
      boolean bon;
      long entrechoix;
      G_Point autre;
      int indi;
      intersectionMultiple multiple;
      if ((!arc.utilisable) || (!cercle2.utilisable)) utilisable = false;
      else {
         cercle1.centre = arc.centre;
         cercle1.rayon = arc.rayon;
         intersectionEntreCercle();
         entrechoix = 0;
         // Same as in the arc-arc case: the sibling's code is choix with its parity flipped.
         if (choix % 2 == 0) entrechoix = choix+1; else entrechoix = choix-1;
         if (utilisable && arc.surArc(x,y)) {
            utilisable = true;
            multiple = new intersectionMultiple(this, arc, cercle2, entrechoix);
            indi = multiple.testInt();
            if (indi != -1 && !intermediaire) {
               // l'autre intersection ne doit pas se superposer a celle-ci
               autre = multiple.pointInt(indi);
               if (autre.utilisable && Math.abs(autre.x-x) < 0.0001 && Math.abs(autre.y-y) < 0.0001)
                  autre.utilisable = false;
            }
         } else {
            bon = bonchoix;
            // Tries the other root when the chosen one falls off the arc, unless a registered
            // sibling already owns that root.
            bonchoix = !bonchoix;
            indi = new intersectionMultiple(this, arc, cercle2, entrechoix).testInt();
            if (indi == -1 || intermediaire) {
               sauv = autrepoint;
               autrepoint = null;
               intersectionEntreCercle();
               autrepoint = sauv;
            }
            bonchoix = bon;
            if ((indi != -1 && !intermediaire) ||
                                                                  (!utilisable) || (!arc.surArc(x,y))) utilisable = false;
            else utilisable = true;
         }
      }
   }

}
