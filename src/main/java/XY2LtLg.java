/**
 * Default translator: returns the pixel coordinates unchanged; subclasses supply real mappings.
 */
class XY2LtLg {
  int imagewidth,imageheight;
  public XY2LtLg() {
    imagewidth=imageheight=0;
  }
  // args: text after the comma in the CoordTranslator parameter; w,h: image size
  public void init(String args,int w,int h) {
    imagewidth=w;
    imageheight=h;
  }
  public void init(int w,int h) {
    imagewidth=w; imageheight=h;
  }
  public DoublePoint translate(int x,int y) {
    return new DoublePoint(x,y);
  }
}
