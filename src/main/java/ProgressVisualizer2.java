/*
 * Shows a frame of labeled progress bars fed by loading status events. Observed sources call
 * update on their own threads, and update hands each event to the event thread. There updateBars
 * finds the bar by source object or by label, then sets its percent or paints it red on error. In
 * auto mode, a status with a new label and no error adds a bar. doFrameLayout rebuilds the content
 * pane from labels and bars and packs the frame, so both arrays stay index-aligned, with nBars as
 * the count in use.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

class ProgressVisualizer2 extends JFrame
implements Observer{
  final private int PREFERRED_WIDTH=300;
  final private int PREFERRED_HEIGHT=20;
  final private int PRESUMED_MAX_BARS=10;
  final int IDENT_BY_LABEL=1;
  final int IDENT_BY_OBJECT=2;
  final int IDENT_BY_AUTO=3;
  int identMode;
  int nBars;
  String labels[];
  Object [] sources;
  JProgressBar bars[];
  /**
   * Auto mode starts with no bars and room for ten, and the frame is first laid out when a bar is
   * added.
   */
  public ProgressVisualizer2() {
    super("Loading status");
    identMode=IDENT_BY_AUTO;
    labels=new String[PRESUMED_MAX_BARS];
    bars=new JProgressBar[PRESUMED_MAX_BARS];
    nBars=0;
  }
  /**
   * Bars are matched to events by label.
   */
  public ProgressVisualizer2(String [] lbl) {
    super("Loading status");
    identMode=IDENT_BY_LABEL;
    labels=lbl;
    nBars=labels.length;
    construct2stage();
  }
  public ProgressVisualizer2(Object [] srcs,String [] lbl) {
    super("Loading status");
    identMode=IDENT_BY_OBJECT;
    nBars=srcs.length;
    sources=srcs;
    // When there are fewer labels than sources, the missing ones are named by index: three sources
    // and one label give that label, "Progress 1" and "Progress 2". Extra labels are kept but
    // never shown.
    if( nBars>lbl.length ) {
      labels=new String[nBars];
      int i;
      for( i=0;i<lbl.length;i++ ) {
        labels[i]=lbl[i];
      }
      for( ;i<nBars;i++ ) {
        labels[i]="Progress "+String.valueOf(i);
      }
    }
    else {
      labels=lbl;
    }
    construct2stage();
  }
  private void construct2stage() {
    bars=new JProgressBar[nBars];
    for( int i=0;i<nBars;i++ ) {
      bars[i]=new MJProgressBar(this,JProgressBar.HORIZONTAL,0,100);
      bars[i].setStringPainted(true);
      bars[i].setBorderPainted(true);
    }
    doFrameLayout();
  }
  synchronized void doFrameLayout() {
    Container cont=getContentPane();
    cont.removeAll();
    cont.setLayout(new BoxLayout(cont,BoxLayout.Y_AXIS));
    for( int i=0;i<nBars;i++ ) {
      cont.add(new JLabel(labels[i]));
      cont.add(bars[i]);
    }
    pack();
  }
  /**
   * Called on the loading threads; the bars and the frame are changed on the event thread.
   */
  public void update(Observable o, final Object arg) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        updateBars(arg);
      }
    });
  }
  synchronized void updateBars(Object arg) {
    int i;
    MediaLoadingStatus mls=(MediaLoadingStatus)arg;
    if( identMode==IDENT_BY_OBJECT ) {
      for( i=0;i<nBars;i++ ) {
        if( sources[i]==mls.getSource() ) {
          break;
        }
      }
      if( i==nBars ) {// no such source
        return;
      }
      if( mls.getError() ) {
        bars[i].setBackground(Color.red);
        bars[i].setForeground(Color.red);
      }
      else {
        // The state times 100 is truncated to an int percent, so 0.456 shows as 45.
        bars[i].setValue((int)(mls.getState()*100));
      }
      return;
    }
    for( i=0;i<nBars;i++ ) {
      // A null bar label matches only a null status label.
      if( labels[i]==null ? mls.getLabel()==null : labels[i].equals(mls.getLabel()) ) {
        break;
      }
    }
    if( i<nBars ) {// found such bar
      if( mls.getError() ) {
        bars[i].setForeground(Color.red);
        bars[i].setBackground(Color.red);
      }
      else {
        bars[i].setValue((int)(mls.getState()*100));
      }
      return;
    }
    else if( identMode==IDENT_BY_AUTO && !mls.getError() ) {// auto mode - add new bar
      // Full arrays grow by ten slots, and the first nBars entries are copied over.
      if( nBars+1>labels.length ) {
        String [] nlbls=new String[nBars+PRESUMED_MAX_BARS];
        JProgressBar [] nbrs=new JProgressBar[nBars+PRESUMED_MAX_BARS];
        for( i=0;i<nBars;i++ ) {
          nlbls[i]=labels[i];
          nbrs[i]=bars[i];
        }
        labels=nlbls;
        bars=nbrs;
      }
      labels[nBars]=mls.getLabel();
      bars[nBars]=new MJProgressBar(this,JProgressBar.HORIZONTAL,0,100);
      bars[nBars].setStringPainted(true);
      bars[nBars].setBorderPainted(true);
      bars[nBars].setValue((int)(mls.getState()*100));
      nBars++;
    }
    // A matched bar returns before this point, so the frame is rebuilt only when a bar was added
    // or nothing matched.
    doFrameLayout();
  }
  static class MJProgressBar extends JProgressBar {
      private final ProgressVisualizer2 outer;
      public MJProgressBar(ProgressVisualizer2 vis,int orient,int min,int max) {
          super(orient,min,max);
          outer=vis;
      }
      /**
       * The width is fixed at 300 while the default height is kept.
       */
      public Dimension getPreferredSize() {
          return new Dimension(outer.PREFERRED_WIDTH,super.getPreferredSize().height);
      }
  }
}
