/**
 * Places a dependent, non-draggable point at one crossing of a conic with a line, a segment or a
 * polygon edge. The conic is read as xx·x² + yy·y² + 2xy·xy + 2yz·y + 2zx·x + zz = 0.
 * intersectionConDroite substitutes the line into it to get a quadratic, whose roots come from
 * c.rep.getRoots2. Each constructor derives choix and bonchoix from bits 8 to 14 of the packed
 * choice, computes the point once and registers it through intersectionMultiple into indint.
 * miseAJour reruns the computation while the parents are usable.
 */
class G_IntersectionCon extends G_Point
{
   G_Conique c=null;
   G_Droite d;
   boolean bonchoix;
   long choix;
   G_Point point=null;
   G_Polygone polyg=null;
   int indint;
   static double eps = 0.0000001;
   final static int ELLIPSE = 8, HYPERBOLA = 9, PARABOLA = 10;

   public G_IntersectionCon()
   {
      super(0,0);
      deplacable = false;
   }
public G_IntersectionCon(G_Conique con, G_Droite dr, long cho)
{
   this();
   d = dr;
   c = con;
   choix = (cho%65536)>>8&0x7F;
   // A parabola cut by an exactly horizontal line inverts the meaning of choix. The low bit and
   // bonchoix are flipped again when segment-ness and hyperbola-ness differ, such as a plain line
   // on a hyperbola or a segment on any other conic.
   bonchoix = (con.el.type==PARABOLA && dr.a.y==dr.b.y ? choix != 0 : choix==0);
   if ((dr instanceof G_Segment) != (c.el.type == HYPERBOLA))
   {bonchoix = !bonchoix; if (choix%2==0) choix++;else choix--;}
   intersectionConDroite();
   indint = new intersectionMultiple(this,con,dr,choix).addInt();
}
public G_IntersectionCon(G_Conique c2,G_Polygone pol, int i, long cho)
{
   this();
   c = c2;
   d = new G_Segment(pol.point[i],pol.point[(i+1)%pol.point.length]);
   polyg = pol;
   choix = (cho%65536)>>8&0x7F;
   bonchoix = (c2.el.type==PARABOLA && d.a.y==d.b.y ? choix != 0 : choix==0);
   choix = (i<<8)+choix;
   // Polygon edges are segments, so this is the same flip rule as in the other constructors,
   // applied after the edge index i is packed above bit 8.
   if (c2.el.type != HYPERBOLA)
   {bonchoix = !bonchoix;if (choix%2==0) choix++;else choix--;}
   intersectionConDroite();
   indint = new intersectionMultiple(this,c2,pol,choix).addInt();
}
public G_IntersectionCon(G_Conique con, G_Droite dr, long cho, G_Point po)
{
   this();
   d = dr;
   c = con;
   choix = (cho%65536)>>8&0x7F;
   bonchoix = (con.el.type==PARABOLA && dr.a.y==dr.b.y ? choix != 0 : choix==0);
   point = po;
   if ((dr instanceof G_Segment) != (c.el.type == HYPERBOLA))
   {bonchoix = !bonchoix; if (choix%2==0) choix++;else choix--;}
   intersectionConDroite();
   indint = new intersectionMultiple(this,con,dr,choix).addInt();
}
   public void intersectionConDroite()
   {
      utilisable = false;
      if (c.utilisable && (d.utilisable && polyg==null || polyg!=null && polyg.utilisable))
      {
         int verticale=0;
         int mz = 0;
         double mr[]= new double[2];
         double b=0,cf=0,m=0,p=0,r=0,mo=0;
         // Non-vertical lines use y = m·x + p with p taken from B, giving b·x² + cf·x + r = 0; for
         // example A=(0,0), B=(1,1) gives m=1, p=0, and the conic x²+y²−1 becomes 2x²−1=0. Nearly
         // vertical lines instead fix x = A.x and solve for y.
         if (Math.abs(d.a.x-d.b.x)>eps)
         {
            m = (d.a.y - d.b.y)/(d.a.x - d.b.x);
            p = d.b.y - d.b.x*m;
            b = c.eq.xx + m*m*c.eq.yy + 2*m*c.eq.xy;
            mo = m;
            cf = 2*(m*p*c.eq.yy+ p*c.eq.xy+ m*c.eq.yz + c.eq.zx);
            r = c.eq.zz+ 2*p*c.eq.yz+ p*p*c.eq.yy;
         }
         else
         {
            mo = d.a.x;
            b = c.eq.yy;
            m = d.a.x;
            cf = 2*(d.a.x*c.eq.xy+c.eq.yz);
            r = c.eq.zz + c.eq.xx*d.a.x*d.a.x + 2*d.a.x*c.eq.zx;
            verticale = 1;
         }
         if ((mz=c.rep.getRoots2(b,cf,r,mr))>0)
         {
            int snp;
            snp = (bonchoix ? 0 : 1);
            // The root index follows the direction from A to B: it is swapped when A lies right of
            // B, or above B for a vertical line.
            if (verticale==0&&d.a.x-d.b.x>eps || verticale!=0&&d.a.y>d.b.y) snp = 1-snp;
            if (verticale==0)
            {
               x = mr[snp];
               y = m*x + p;
            }
            else
            {
               x = mo;
               y = mr[snp];
            }
            utilisable = true;
            long l1 = 0;
            if (choix%2==0) l1 = choix+1;
            else l1 = choix-1;
            G_Point point2;
            intersectionMultiple ii = null;
            int i;
            if (polyg==null)
            ii = new intersectionMultiple(this,c,d,l1);
            else ii = new intersectionMultiple(this,c,polyg,l1);
            // An existing entry for the other choice that falls within 0.0001 of this point is
            // disabled.
            if ((i=ii.testInt()) != -1) 
            {point2 = ii.pointInt(i);if (point2.utilisable && Math.abs(point2.x - x)< 0.0001 && Math.abs(point2.y - y)< 0.0001) point2.utilisable=false;}

            // A root outside the allowed part, or equal to the excluded point, is replaced by the
            // second root. This happens only if there are two roots, that root passes memeCote and
            // testInt finds no entry for the other choice there.
            if (!d.memeCote(x,y)||this.point!=null&&this.point.distance(x,y)<eps)
            {
               if (mz>1)
               {
               double x2,y2;
               if (verticale==0){x2 = mr[1-snp];y2 = m*x2+ p;}
               else {x2 = mo;y2 = mr[1-snp];}
               if (d.memeCote(x2,y2))
               {
                  if (polyg==null)
                  ii = new intersectionMultiple(new G_Point(x2,y2),c,d,l1);
                  else ii = new intersectionMultiple(new G_Point(x2,y2),c,polyg,l1);
                  if (ii.testInt()==-1) {x=x2;y=y2;}
                  else utilisable = false;
               }
               else utilisable = false;
               }
               else utilisable = false;
            }
         }
      }
   }
   public void miseAJour()
   {
      if (c.utilisable && (d.utilisable && polyg==null || polyg!=null && polyg.utilisable))
      {   
         intersectionConDroite();
      }
      else utilisable = false;
   }
      
}
