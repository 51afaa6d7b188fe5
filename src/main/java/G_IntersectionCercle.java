/**
 * Places a dependent, non-draggable point at one of the two crossings of a circle with a line, a
 * segment or one edge of a polygon. Each constructor derives choix from bits 8 to 14 of the packed
 * choice and sets bonchoix to pick a crossing. Unless the point is intermediate, the constructor
 * then registers it through intersectionMultiple and keeps the index in indint.
 * intersectionAvecCercle does the geometry and is rerun by miseAJour while the parents are usable.
 * It also looks up the intersectionMultiple entry whose choice has the opposite low bit, so that
 * entry can be disabled when it lands on the same spot.
 */
class G_IntersectionCercle extends G_Point
{
   G_Droite droite;
   G_Cercle cercle;
   boolean bonchoix;
   long choix;
   G_Point point=null;
   G_Polygone polyg=null;
   int indint;
   static double eps = 0.0000001;
   boolean intermediaire;
   public G_IntersectionCercle()
   {
      super(0,0);
      deplacable = false;
   }
public G_IntersectionCercle(G_Droite d, G_Cercle ce, long cho, boolean inter)
{
   this();
   droite = d;
   cercle = ce;
   // For a non-negative cho this keeps bits 8 to 14, since % and >> bind before &; for example cho
   // = 0x0100 gives choix 1 and cho = 0x00FF gives 0.
   choix = (cho%65536)>>8&0x7F;
   bonchoix = (choix==0);
   intermediaire = inter;
   if (d instanceof G_Segment)
   {bonchoix = !bonchoix; choix = 1-choix;}
   intersectionAvecCercle(ce);
   if (!intermediaire)
   indint = new intersectionMultiple(this,ce,d,choix).addInt();
}
public G_IntersectionCercle(G_Cercle ce,G_Polygone pol, int i, long cho, boolean inter)
{
   this();
   cercle = ce;
   droite = new G_Segment(pol.point[i],pol.point[(i+1)%pol.point.length]);
   choix = (cho%65536)>>8&0x7F;
   bonchoix = (choix==0);
   // The edge index is packed above bit 8 and the low bit is then flipped; for example i = 2 and
   // choix 1 give 513, then 512. The edge from the last vertex wraps to point[0].
   choix = (i<<8)+choix;
   intermediaire = inter;
   if (choix%2==0) choix++;
   else choix--;
   polyg = pol;
   bonchoix = !bonchoix;
   intersectionAvecCercle(ce);
   if (!intermediaire)
   indint = new intersectionMultiple(this,ce,pol,choix).addInt();
}
public G_IntersectionCercle(G_Droite d, G_Cercle ce, long cho, G_Point po, boolean inter)
{
   this();
   droite = d;
   cercle = ce;
   choix = (cho%65536)>>8&0x7F;
   bonchoix = (choix==0);
   point = po;
   intermediaire = inter;
   if (d instanceof G_Segment)
   {bonchoix = !bonchoix; if (choix%2==0) choix++;else choix--;}
   intersectionAvecCercle(ce);
   if (!intermediaire)
   indint = new intersectionMultiple(this,ce,d,choix).addInt();
}
   public void intersectionAvecCercle(G_Element fen)
   {
      utilisable = false;
      if (cercle.utilisable && (polyg==null && droite.utilisable || polyg!=null && polyg.utilisable))
      {
         double a = droite.a.y - droite.b.y;
         double b = droite.b.x - droite.a.x;
         double r = cercle.rayon;
         G_Droite dd = new G_Droite(droite.a,droite.b);
         double distance = dd.distance(cercle.centre.x,cercle.centre.y);
         if (Math.abs(distance - r) <= eps)
         {
            G_Point p = dd.piedPerpendiculaire(cercle.centre.x,cercle.centre.y);
            x=p.x;y=p.y;
            if (droite.memeCote(x,y) && (!(fen instanceof G_Arc && 
                !((G_Arc) fen).surArc(x,y)))) utilisable = true;
         }
         else if (distance - r < -eps)
         {
            // signed distance from the center to the line, scaled by |AB|
            double c = a* (droite.a.x - cercle.centre.x) + b* (droite.a.y - cercle.centre.y);
            // distance between points A and B
            double d = droite.a.distance(droite.b.x,droite.b.y);

            // k is the half chord times d. Tracing A=(0,0), B=(2,0), centre (1,0), r=1 gives c=0,
            // k=2, foot (1,0), then ux=1, uy=0; snp=1 yields (2,0), toward B, while bonchoix
            // yields (0,0).
            double k = Math.sqrt(Math.abs(r*r*d*d - c*c));
            double ux = a / (d*d), uy = b / (d*d);
            x = cercle.centre.x + c * ux;
            y = cercle.centre.y + c * uy;
            double tt;
            tt = k*uy;uy = k*ux;ux = tt;
            double snp = 1;if (bonchoix) snp=-1;
            boolean dabord = true;
            // If the chosen crossing is the excluded point, the other crossing is taken and dabord
            // records that.
            if (point!=null  && point.distance(x + snp*ux, y - snp*uy)<eps)
            {x = x - snp*ux;y = y + snp*uy; dabord=false;}
            else
            {x = x + snp*ux;y = y -snp*uy;}
            utilisable = true;
            int i;
            long autchoix = 0;
            if (choix%2==0) autchoix = choix+1;
            else autchoix = choix-1;
            G_Point p2;
            intersectionMultiple ii = null;
            if (polyg == null)
            ii = new intersectionMultiple(this,fen,droite,autchoix);
            else ii = new intersectionMultiple(this,fen,polyg,autchoix);
            // An existing entry for the opposite choice lying within 0.0001 of this point is
            // disabled.
            if ((i=ii.testInt()) != -1 && !intermediaire) 
               {p2 = ii.pointInt(i);if (p2.utilisable && Math.abs(p2.x - x)< 0.0001 && Math.abs(p2.y - y)< 0.0001) p2.utilisable = false;}
            
            // A crossing rejected by memeCote or lying off the arc is swapped for the other root,
            // mirrored through the foot using dabord. The point becomes unusable if that root also
            // fails, or if testInt finds an opposite-choice entry there.
            if (!droite.memeCote(x,y) || (fen instanceof G_Arc && !((G_Arc) fen).surArc(x,y)))
            {
               double x2=0,y2=0;
               if (!dabord)
               {x2 = x + 2*snp*ux; y2 = y - 2*snp*uy;}
               else
               {x2 = x - 2*snp*ux; y2 = y + 2*snp*uy;}
               if (droite.memeCote(x2,y2) && (!(fen instanceof G_Arc && !((G_Arc) fen).surArc(x2,y2))))
               {
               if (polyg==null)
               ii = new intersectionMultiple(new G_Point(x2,y2),fen,droite,autchoix);
               else 
               ii = new intersectionMultiple(new G_Point(x2,y2),fen,polyg,autchoix);
               if ((i=ii.testInt())!=-1 && !intermediaire) utilisable = false;
               else {x=x2;y=y2;}
               }
               else utilisable = false;
              
            }
         }
         
      }
   }
   public void miseAJour()
   {
      if (cercle.utilisable && (polyg==null && droite.utilisable || polyg!=null && polyg.utilisable))
      {   
         intersectionAvecCercle(cercle);
      }
      else utilisable = false;
   }
      
}
