import java.awt.Graphics;
import java.awt.Rectangle;

class G_Grille extends G_Element {
   // grille affichant des points aux noeuds d'un quadrillage donne par un repere
   // ces noeuds peuvent servir a aimanter les points

   G_Axes repere;           // repere associe a l'element
   private double dxx, dyy; // ecart entre mailles de la grille en abscisse et en ordonnee

   public G_Grille (G_Axes repere) {
      super();
      this.repere = repere;
      type = "grid";
   }

   /**
    * Node index along the first axis: the algebraic distance to the second axis, divided by the
    * grid step and the scale, rounded to the nearest integer.
    */
   private int absgrad (double px, double py, double pas) {
      // indice en abscisse du noeud de la grille le plus proche de (px,py), compte depuis l'origine du repere associe
      return (int) Math.round(repere.axe[1].distancealg(px,py) / pas / repere.ech[0]);
   }

   /**
    * Same as absgrad, with the roles of the two axes swapped, so it gives the index along the
    * second axis.
    */
   private int ordgrad (double px, double py, double pas) {
      // indice en ordonnee du noeud de la grille le plus proche de (px,py), compte depuis l'origine du repere associe
      return (int) Math.round(repere.axe[0].distancealg(px,py) / pas / repere.ech[1]);
   }

   /**
    * Draws four pixels around (i,j) and leaves the centre pixel empty, so a node shows as a small
    * cross-shaped dot.
    */
   private void tracePointGrille (int i, int j, Graphics crayon) {
      crayon.drawLine(i-1, j, i-1, j);
      crayon.drawLine(i, j-1, i, j-1);
      crayon.drawLine(i+1, j, i+1, j);
      crayon.drawLine(i, j+1, i, j+1);
   }


   public void traceElement (Graphics crayon, boolean ecran) {
      // trace la grille dans une fenetre de l'affichage
      int[] absg = new int[4];
      int[] ordg = new int[4];
      int abs, ord, absmin=Integer.MAX_VALUE, absmax=Integer.MIN_VALUE, ordmin=Integer.MAX_VALUE, ordmax=Integer.MIN_VALUE, psabs, psord;
      double px, py;
      Rectangle clip;

      crayon.setColor(couleurElem);
      // detection de l'intervalle en abscisses et en ordonnees des mailles de la grille visible dans la fenetre graphique
      clip = crayon.getClipBounds();
      // coordonnees des 4 coins de la region graphiquement visible (en pixel par rapport a l'origine de la figure)
      absg[0] = absgrad(clip.x-figure.origx, clip.y-figure.origy, dxx);
      absg[1] = absgrad(clip.x+clip.width-figure.origx, clip.y-figure.origy, dxx);
      absg[2] = absgrad(clip.x-figure.origx, clip.y+clip.height-figure.origy, dxx);
      absg[3] = absgrad(clip.x+clip.width-figure.origx, clip.y+clip.height-figure.origy, dxx);
      ordg[0] = ordgrad(clip.x-figure.origx, clip.y-figure.origy, dyy);
      ordg[1] = ordgrad(clip.x+clip.width-figure.origx, clip.y-figure.origy, dyy);
      ordg[2] = ordgrad(clip.x-figure.origx, clip.y+clip.height-figure.origy, dyy);
      ordg[3] = ordgrad(clip.x+clip.width-figure.origx, clip.y+clip.height-figure.origy, dyy);
      for (int k=0; k<4; k++) {
         if (absg[k]<absmin) absmin = absg[k];
         if (absg[k]>absmax) absmax = absg[k];
         if (ordg[k]<ordmin) ordmin = ordg[k];
         if (ordg[k]>ordmax) ordmax = ordg[k];
      }
      // inutile de trop serrer le pas de la grille pour les points affiches, cela ne se voit pas mais cela ralentit l'execution
      psabs = 1 + (absmax-absmin)/50;
      psord = 1 + (ordmax-ordmin)/50;

      for (abs=absmin; abs<=absmax; abs+=psabs)
         for (ord=ordmin; ord<=ordmax; ord+=psord) {
            // coordonnees du point de la grille
            px = repere.origine.x + abs * repere.dx[0] * repere.ech[0] + ord * repere.dx[1] * repere.ech[1];
            py = repere.origine.y + abs * repere.dy[0] * repere.ech[0] + ord * repere.dy[1] * repere.ech[1];
            // When the frame is visible, nodes with a zero index are skipped because they lie on
            // an axis.
            if (!repere.visible || (abs!=0 && ord!=0))
               // le point n'est pas trace s'il tombe sur l'un des axes d'un repere visible
               tracePointGrille((int)(px+figure.origx), (int)(py+figure.origy), crayon);
         }
   }

   public boolean presElement (int posx, int posy, double precision) {
      // le clic est-il proche d'un noeud de la grille a moins de la precision donnee ?
      int abs, ord;
      double px, py;

      abs = absgrad(posx, posy, dxx);
      ord = ordgrad(posx, posy, dyy);
      px = repere.origine.x + abs * repere.dx[0] * repere.ech[0] + ord * repere.dx[1] * repere.ech[1];
      py = repere.origine.y + abs * repere.dy[0] * repere.ech[0] + ord * repere.dy[1] * repere.ech[1];
      // The distance test is done in figure coordinates, the same space that absgrad receives posx
      // and posy in.
      if (Math.sqrt((px-posx)*(px-posx)+(py-posy)*(py-posy))<precision) return true;
      else return false;
   }

   public void poseContrainte (double x, double y, G_Point p) {
      // pose la contrainte sur le point p et le positionne pour coincider avec le pointeur en (x,y) (qui doit etre proche de la grille)
      double coordx, coordy;

      if (!utilisable) return;
      // calcul de ses coordonnees par rapport au repere
      coordx = absgrad (x, y, dxx) * repere.ech[0];
      coordy = ordgrad (x, y, dyy) * repere.ech[1];
      // placement du point sur le noeud de la grille
      p.x = repere.origine.x + coordx * repere.dx[0] + coordy * repere.dx[1];
      p.y = repere.origine.y + coordx * repere.dy[0] + coordy * repere.dy[1];
      // Negative coordinates are stored as 32768 minus the value, so both values stay positive
      // before they are packed together.
      if (coordx<0) coordx = 32768. - coordx;
      if (coordy<0) coordy = 32768. - coordy;
      // abscisse et ordonnee codees dans un seul pourcentage (abscisse multipliee par 2^32)
      p.fixePourcentage(coordx * 65536. * 65536. + coordy);
   }

   public boolean positionneSelonContrainte (G_Point p) {
      // repositionne le point p lie a la grille selon les pourcentages masques enregistres
      if (!utilisable) return true;
      double abs = p.quelPourcentage() / (65536. * 65536.);
      // Undoes the offset for negatives: 32768 - (32768 - c) gives c back.
      if (abs>32768.) abs = 32768. - abs;
      // Rounding to a multiple of the scale removes small drift left over from the floating-point
      // division.
      abs = Math.round(abs / repere.ech[0]) * repere.ech[0];
      // l'ordonnee est le reste de la division par 2^32
      double ord = p.quelPourcentage() % (65536. * 65536.);
      if (ord>32768.) ord = 32768. - ord;
      p.x = repere.origine.x + abs * repere.dx[0] + ord * repere.dx[1];
      p.y = repere.origine.y + abs * repere.dy[0] + ord * repere.dy[1];
      return true;
   }

   public void miseAJour () {
      if (repere.utilisable && utilisable) {
         // The mesh spacing is the algebraic distance of the unit vector's tip to the opposite
         // axis. It is recomputed whenever the frame changes.
         dxx = repere.axe[1].distancealg(repere.origine.x+repere.dx[0], repere.origine.y + repere.dy[0]);
         dyy = repere.axe[0].distancealg(repere.origine.x+repere.dx[1], repere.origine.y + repere.dy[1]);
         utilisable = true;
      }
      else utilisable = false;
   }

}
