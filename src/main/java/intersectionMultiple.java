/*
 * Keeps one static registry of intersection points keyed by an unordered element pair and a choice
 * value; callers look up an entry with testInt, register one with addInt, then fetch its point by
 * the returned index.
 */
import java.util.Vector;

public class intersectionMultiple {
   static Vector intmultiple = new Vector();
   G_Point pointInter;
   G_Element int1, int2;
   long choix;

   public intersectionMultiple(G_Point ptInt, G_Element cint1, G_Element cint2, long c)
   {
   pointInter = ptInt;
   int1 = cint1;
   int2 = cint2;
   choix = c;
   }

   public int testInt() // Return -1 si non trouvé dans la liste
   {
   int i, find = -1;

      for (i=0; i<intmultiple.size(); i++)
      {
      intersectionMultiple iM = (intersectionMultiple) intmultiple.elementAt(i);
         // Elements compare by reference and in either order, so (a,b) matches (b,a) when choix is
         // equal.
         if ((((int1 == iM.int1) && (int2 == iM.int2))||((int1 == iM.int2) && (int2 == iM.int1))) && (choix == iM.choix))
         {
         find = i;
         break;
         }
      }
   return find;
   }

   public int addInt() // Return indice du nouvel element
   {
   intmultiple.addElement(this);
   return intmultiple.size()-1;
   }

   public G_Point pointInt(int pos)
   {
   intersectionMultiple iM = null;

      // Out-of-range indexes yield null instead of throwing.
      if ((pos >= 0) && (pos < intmultiple.size()))
      iM = (intersectionMultiple) intmultiple.elementAt(pos);

      return iM != null ? iM.pointInter : null;
   }
}
