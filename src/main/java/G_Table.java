import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Tableau de valeurs : une ligne de titres puis les lignes de label (separees par des retours a la
 * ligne, cellules separees par des tabulations), dans un rectangle de coin (x,y).
 */
class G_Table extends G_Element {
  /** titres des colonnes */
  Vector labels;
  /** contenu : lignes separees par \n, cellules par \t */
  String label;
  /** style du texte */
  Vector styles;
  /** coin haut gauche */
  double x, y;
  /** hauteur et largeur en pixels */
  int haut, larg;

  public G_Table(Vector labels, String label, Vector styles, double x, double y, int haut, int larg) {
    this.labels=labels;
    this.label=label;
    this.styles=styles;
    this.x=x;
    this.y=y;
    this.haut=haut;
    this.larg=larg;
    type="table";
    couleurElem=Color.black;
  }

  /** trace la grille du tableau et le texte de ses cellules */
  public void traceElement(Graphics g, boolean arg) {
    // Les titres forment la premiere ligne.
    Vector lignes=new Vector();
    // The title row is added only when there are titles.
    if (labels.size()>0) lignes.addElement(labels);
    // StringTokenizer drops empty tokens. Blank lines vanish, and cells after an empty one between
    // tabs shift left.
    StringTokenizer st=new StringTokenizer(label,"\n");
    // Columns are the widest of the title row and every data row; shorter rows leave empty cells
    // on the right.
    int nbcol=labels.size();
    while (st.hasMoreTokens()) {
      Vector cellules=new Vector();
      StringTokenizer st1=new StringTokenizer(st.nextToken(),"\t");
      while (st1.hasMoreTokens()) cellules.addElement(st1.nextToken());
      nbcol=Math.max(nbcol,cellules.size());
      lignes.addElement(cellules);
    }
    int x0=(int) Math.round(x), y0=(int) Math.round(y);
    int nblig=lignes.size();
    g.setColor(couleurElem);
    traceRect(x0,y0,larg,haut,g);
    // Integer division spreads rows evenly: a height of 100 with 3 rows puts lines at 33 and 66.
    for (int i=1;i<nblig;i++) traceLigne(x0,y0+i*haut/nblig,x0+larg,y0+i*haut/nblig,g);
    for (int j=1;j<nbcol;j++) traceLigne(x0+j*larg/nbcol,y0,x0+j*larg/nbcol,y0+haut,g);
    // Only the first style is used for the whole table; firstElement throws if styles is empty.
    G_Style style=(G_Style) styles.firstElement();
    // & 3 keeps only the bold and italic bits Font accepts.
    g.setFont(new Font(style.fontlabel,style.facelabel & 3,style.sizefontlabel));
    g.setColor(style.colorlabel);
    int asc=g.getFontMetrics().getAscent();
    for (int i=0;i<lignes.size();i++) {
      Vector cellules=(Vector) lignes.elementAt(i);
      // The baseline at (row height + ascent)/2 centres the text vertically in its row; 3 pixels
      // pad the left edge.
      for (int j=0;j<cellules.size();j++)
	traceChaine((String) cellules.elementAt(j),x0+j*larg/nbcol+3,
		    y0+i*haut/nblig+(haut/nblig+asc)/2,g);
    }
  }

  /** le point est-il dans le tableau */
  public boolean presElement(int i, int j, double dist) {
    return (i>x-dist) && (i<x+larg+dist) && (j>y-dist) && (j<y+haut+dist);
  }
}
