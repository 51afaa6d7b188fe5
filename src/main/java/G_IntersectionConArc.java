/**
 * Solves the conic–circle crossing on a circle built from the arc's centre and radius, then drops
 * any point not on the arc. miseAJour copies the arc's current centre and radius into that circle
 * before solving again.
 */
class G_IntersectionConArc extends G_IntersectionConCercle
{
   G_Arc arc;
   
   public G_IntersectionConArc(G_Conique conique, G_Arc arc, long choix)
   {
      super(conique,new G_Cercle(arc.centre,arc.rayon),choix);
      this.conique = conique;
      this.arc = arc;
      if (utilisable && !arc.surArc(x,y)) utilisable = false;
      indint = new intersectionMultiple(this,conique,arc,this.choix).addInt();
   }
   
   
   public void miseAJour()
   {
      if (arc.utilisable && conique.utilisable)
      {
         cercle.centre = arc.centre;
         cercle.rayon = arc.rayon;
         intersectionConCercle(arc);
         if (utilisable && !arc.surArc(x,y)) utilisable=false;
      }
      else utilisable = false;
   }
}
