/** segment (x1,y1)-(x2,y2), ecrit en retour par le decoupage de G_Element */
class segment {
  double x1, y1, x2, y2;

  /**
   * The values are stored as given; a segment of zero length is accepted.
   */
  segment(double x1, double y1, double x2, double y2) {
    this.x1=x1; this.y1=y1;
    this.x2=x2; this.y2=y2;
  }
}
