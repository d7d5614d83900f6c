/*
 * Presents a fragment of grabbed pixels, run-length packed by the superclass, as a full picture
 * pic_w columns wide, read row by row with the fragment placed at an offset. Every position the
 * fragment doesn't cover reads as the transparency color. The constructor and setOffset move the
 * packed stream to the first covered pixel and save that state. next() then walks the picture and
 * skips clipped pixels, and reset() returns to the saved state.
 */
import java.awt.Point;
import java.awt.image.PixelGrabber;

public class PixelSource extends RLEPixelSource {
  int frag_w,frag_h;
  int pic_w,pic_h;
  int xoff,yoff;
  int transp;
  int ccol,cline;
  /**
   * Constructor
   * @param pg grabbed pixels
   * @param xof  X offset
   * @param yof  Y offset
   * @param width  width of the picture
   * @param height  height of the picture
   * @param transparent  transparency color
   */
  public PixelSource(PixelGrabber pg,int xof,int yof,int width,
  int height,int transparent) {
    super((int [])pg.getPixels());
    pic_w=width; pic_h=height;
    transp=transparent;
    cline=ccol=0;
    xoff=xof; yoff=yof;
    frag_h=pg.getHeight();
    frag_w=pg.getWidth();
    if( -xoff>=frag_w && -yoff>=frag_h ) { }
    else {
      if( xoff>=0 || yoff>0  ) { }
      else {
        skip(-xoff);
      }
      if( yoff<0 ) {
        skip(-yoff*frag_w);
      }
    }
    saveState();
  }
  public Point getFragmentSize() {
    return new Point(frag_w,frag_h);
  }
  public void translate(int d_xoff,int d_yoff) {
    setOffset(xoff+d_xoff,yoff+d_yoff);
  }
  public void setOffset(int xof,int yof) {
    xoff=xof; yoff=yof;
    // The packed stream is rewound to its start before the new offset's clipping is skipped.
    super.reset();
    cline=ccol=0;
    if( -xoff>=frag_w && -yoff>=frag_h ) { }
    else {
      if( xoff>=0 || yoff>0  ) { }
      else {
        skip(-xoff);
      }
      if( yoff<0 ) {
        skip(-yoff*frag_w);
      }
    }
    saveState();
  }
  public int next() {
    int color;
    if( cline<yoff || cline>=yoff+frag_h ||
        ccol<xoff || ccol>=xoff+frag_w
    ) {// transparent
      color=transp;
    }
    else {
      color=super.next();
    }
    ccol++;
    if( ccol==pic_w ) {
      ccol=0;
      // On leaving a covered row, pixels past the right edge are skipped: with pic_w 100, xoff 90
      // and frag_w 20, 10 pixels are read and 10 skipped.
      if( cline>=yoff && cline<yoff+frag_h ) {
        if( xoff+frag_w>pic_w ) {
         skip(xoff+frag_w-pic_w);
        }
      }
      cline++;
      if( cline>=yoff && cline<yoff+frag_h ) {
        if( xoff<0 ) {
         skip(-xoff);
        }
      }
    }
    return color;
  }
  public void reset() {
    cline=ccol=0;
    restoreState();
  }
}
