/* class RLEPixelSource
 * Run length encoded pixel buffer. A single pixel is stored with its
 * alpha byte forced to 0xFF; a run of equal pixels is stored as the
 * run length followed by the pixel, so the two kinds of record are told
 * apart by the top byte. Packing is done in place, so the array passed
 * to the constructor is overwritten.
 */      
public class RLEPixelSource {
  int buffer[];
  int nint;
  int counter,nextptr;
  int s_nint,s_counter,s_nextptr;
  public RLEPixelSource(int [] pixels) {
    int i=0,j=0,k=0;
    int n,c;
    s_nextptr=s_counter=s_nint=0;
    // pack in place; the packed data never grows past the read position
    while(j<pixels.length) {
      c=pixels[i];
      for(n=1,++j;j<pixels.length && pixels[j]==c;++j,++n);
      if( n==1 ) {
        // Forcing the top byte to 0xFF marks a pixel record, so a run length, always below that,
        // is never mistaken for one.
        pixels[k++]=c|0xFF000000;
      }
      else {
        // Example: five equal pixels c become two ints: 5, then c|0xFF000000.
        pixels[k++]=n;
        pixels[k++]=c|0xFF000000;
      }
      i=j;
    }
    System.out.println("Packed "+Integer.toString(k*100/pixels.length)+"% remain");
    buffer=new int[k];
    System.arraycopy(pixels,0,buffer,0,k);
    reset();
  }
  public void saveState() {
    s_nint=nint;
    s_counter=counter;
    s_nextptr=nextptr;
  }
  public void restoreState() {
    nint=s_nint; counter=s_counter; nextptr=s_nextptr;
  }
  public void skip(int howmuch) {
    // A skip within the current run just shortens it; otherwise it walks records until the count
    // is used up.
    if( counter<howmuch ) {
      howmuch-=counter; counter=0;
      for(;howmuch>0;) {
        if( (buffer[nextptr]&0xFF000000)==0xFF000000) {
          ++nextptr; --howmuch;
          continue;
        }
        // else found a run record
        counter=buffer[nextptr++];
        nint=buffer[nextptr++];
        // skip ends inside this run
        if( counter>howmuch ) {
          counter-=howmuch;
          return;
        }
        howmuch-=counter;
        counter=0;
      }
      return;
    }
    // else
    counter-=howmuch;
  }
  public int next() {
    if( counter>0 ) {
      --counter;
      return nint;
    }
    if( (buffer[nextptr]&0xFF000000)==0xFF000000) {
      // single pixel record
      return buffer[nextptr++];
    }
    // else run record
    counter=buffer[nextptr++]-1;
    nint=buffer[nextptr++];
    return nint;
  }
  public void reset() {
    counter=nextptr=0;
  }
}
