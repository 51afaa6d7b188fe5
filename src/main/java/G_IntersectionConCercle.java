/**
 * Places a dependent, non-draggable point at one of up to four crossings of a conic and a circle.
 * The circle is parametrised rationally, which turns the conic equation into a quartic in r solved
 * by equation4. choix, the low seven bits of the packed choice, picks one root. The constructor
 * computes the point once and registers it through intersectionMultiple, and miseAJour recomputes
 * it while both parents are usable.
 */
class G_IntersectionConCercle extends G_Point
{
   G_Conique conique=null;
   G_Cercle cercle;
   long choix;
   int indint;
   
   public G_IntersectionConCercle()
   {
      super(0,0);
      deplacable = false;
   }
   public G_IntersectionConCercle(G_Conique conique, G_Cercle cercle, long choix)
   {
      this();
      this.conique = conique;
      this.cercle = cercle;
      this.choix = choix%65536&0x7F;
      intersectionConCercle(cercle);
      indint = new intersectionMultiple(this,conique,cercle,this.choix).addInt();
   }
   
   public void intersectionConCercle(G_Element fen)
   {
      utilisable = false;
      if (cercle.utilisable && conique.utilisable)
      {
         double mxx,myy,p,a,b,c,cf,d,e,k;
         double roz;
         int n;
         mxx = cercle.centre.x;
         myy = cercle.centre.y;
         p = cercle.rayon;
         a = conique.eq.xx;
         b = conique.eq.yy;
         c = conique.eq.zz;
         cf = conique.eq.xy;
         d = conique.eq.yz;
         e = conique.eq.zx;
         // The following is the thing to be solved after having set x = (p(1-r*r)/(1+r*r) + mxx,
         // y = 2pr/(1+r*r) + myy
         k = a*mxx*mxx+b*myy*myy+c+2*(cf*mxx*myy+d*myy+e*mxx);
         equation4 eq=new equation4
         (p*(a*p-2*a*mxx-2*cf*myy-2*e)+k,
            4*p*(cf*mxx-cf*p+b*myy+d),
            2*(2*b*p*p-a*p*p+k),
            4*p*(cf*p+cf*mxx+b*myy+d),
            p*(a*p+2*a*mxx+2*cf*myy+2*e)+k);
         int nn;
         roz = 0;
         n = eq.solEquation4();
         eq.triracines();
         int r = -1;
         int r2 = -1;
         // With two roots only two of the four choice slots stay usable, picked by where the
         // circle centre lies relative to the conic centre along the dominant axis; for example
         // defx=−3, defy=1 maps slot 1 to rac[0] and slot 2 to rac[1].
         if (n==2)
         {
            double defx,defy;
            defx = cercle.centre.x - conique.el.x0;
            defy = cercle.centre.y - conique.el.y0;
            if (Math.abs(defx)>=Math.abs(defy))
            {if (defx<0) {r=1;r2=2;}else {r=0;r2=3;}}
            else
            {if (defy<0) {r=0;r2=1;}else {r=2;r2=3;}}
         }
         // Any other root count, or a choix of 4 or more, leaves the point unusable.
         if (n==4 && choix<n)
         {
            utilisable = true; roz = eq.rac[(int)choix];
         }
         else if (n==2&&(choix==r||choix==r2))
         {
            if (choix==r) roz = eq.rac[0];
            else roz=eq.rac[1];
            utilisable = true;
         }
         if (utilisable)
         {
            point pt = new point(mxx+p*(1-roz*roz)/(1+roz*roz),myy+p*2*roz/(1+roz*roz));
            x = pt.x;y = pt.y;
            G_Point p2;
            intersectionMultiple ii = null;
            // If a usable entry for any other slot lies within 0.0001 of this point, this point is
            // the one disabled.
            for(int i=0;i<4;i++)
            if (i!=choix)
            {
               ii = new intersectionMultiple(this,conique,cercle,i);
               if ((nn=ii.testInt())!= -1)
               {
                  p2=ii.pointInt(nn);
                  if (p2.utilisable && Math.abs(p2.x - x)< 0.0001 && Math.abs(p2.y - y)< 0.0001) 
                  {utilisable = false;return;}
               }
            }
         }
      }
   }
   public void miseAJour()
   {
      if (cercle.utilisable && conique.utilisable)
      {   
         intersectionConCercle(cercle);
      }
      else utilisable = false;
   }
}
