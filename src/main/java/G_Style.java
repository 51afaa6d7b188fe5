import java.awt.Color;

/** style d'une portion de texte : police, taille, couleur, face et indice de debut */
class G_Style {
  /** nom de la police */
  String fontlabel;
  /** taille des caracteres */
  int sizefontlabel;
  /** couleur du texte */
  Color colorlabel;
  /** face (gras, italique) */
  int facelabel;
  /** indice du caractere ou le style suivant commence */
  int indexlabel=-1;
}
