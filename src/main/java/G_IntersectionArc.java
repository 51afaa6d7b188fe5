class G_IntersectionArc extends G_IntersectionCercle {
   // point intersection entre une droite (ou un segment) et un arc de cercle.
   // ou entre un arc et un segment d'un polygone dont on connait l'indice (si le polyg n'est pas nul)
   // le code des choix entre les 2 intersections potentielles est donne par le codage de l'intersection
   // avec un cercle sous-jacent.
   // intermediaire est true si c'est un point intermediaire cree en cours de realisation
   // on n'enregistre pas son intersection par intersectionMultiple car on ne veut pas la superposer
   // avec son sommet d'origine.

   G_Arc arc;
   boolean intermediaire;

   public G_IntersectionArc (G_Droite d, G_Arc arc, long choix, boolean  interm) {
      this.droite = d;
      this.arc = arc;
      cercle = new G_Cercle(arc.centre, arc.rayon);
      // le choix est code sur les bits 8 a 14
      this.choix = (choix % (256*256)) >> 8 & 0x7f;
      bonchoix = (this.choix == 0);
      intermediaire = interm;
      // With a segment, the parity of choix is flipped and the meaning of bonchoix is inverted to
      // match.
      if (d instanceof G_Segment) {
         bonchoix = !bonchoix;
         if (this.choix % 2 == 0) this.choix++; else this.choix--;
      }
      // appel de la procedure commune de calcul
      intersectionAvecCercle(arc);
      // The point on the full circle only counts if it also lies on the arc.
      if (utilisable && (!arc.surArc(x,y))) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc, d, this.choix).addInt();
   }

   // methode similaire pour intersections partielles avec les segments d'un polygone
   public G_IntersectionArc(G_Arc arc, long choix, G_Polygone poly, int indice, boolean  interm) {
      this.arc = arc;
      this.droite = new G_Segment(poly.point[indice], poly.point[(indice+1)%poly.point.length]);
      cercle = new G_Cercle(arc.centre, arc.rayon);
      this.choix = (choix % (256*256)) >> 8 & 0x7f;
      bonchoix = (this.choix == 0);
      this.polyg = poly;
      intermediaire = interm;
      bonchoix = !bonchoix;
      // l'indice du segment du polygone est ajoute au choix
      this.choix = this.choix + (indice * 256);
      if (this.choix % 2 == 0) this.choix++; else this.choix--;
      intersectionAvecCercle(arc);
      if (utilisable && ((!arc.surArc(x,y)) || (polyg!=null && !polyg.utilisable))) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc, poly, this.choix).addInt();
   }

   // variante avec un point deja existant, servant au choix entre les deux intersections
   // du cercle sous-jacent

   public G_IntersectionArc (G_Droite d, G_Arc arc, long choix, G_Point p, boolean  interm) {
      this.droite = d;
      this.arc = arc;
      cercle = new G_Cercle(arc.centre, arc.rayon);
      // le choix est code sur les bits 8 a 14
      this.choix = (choix % (256*256)) >> 8 & 0x7f;
      bonchoix = (this.choix == 0);
      point = p;
      intermediaire = interm;
      if (d instanceof G_Segment) {
         bonchoix = !bonchoix;
         if (this.choix % 2 == 0) this.choix++; else this.choix--;
      }
      // appel de la procedure commune de calcul
      intersectionAvecCercle(arc);
      if (utilisable && (!arc.surArc(x,y))) utilisable = false;
      if (!intermediaire)
         indint = new intersectionMultiple(this, arc, d, this.choix).addInt();
   }

   public void miseAJour () {
      if ((!arc.utilisable) || ((polyg==null) && (!droite.utilisable)) || ((polyg!=null) && (!polyg.utilisable))) utilisable = false;
      else {
         cercle.centre = arc.centre; cercle.rayon = arc.rayon;
         intersectionAvecCercle(arc);
         if (utilisable && (!arc.surArc(x,y))) utilisable = false;
      }
   }

}
