/*
 * Builds the applet's interface before handing over to the superclass init: a coordinate
 * translator, a readout panel for temperature, latitude and longitude, and the mixer panel. When a
 * pixel is selected, its color is turned into a temperature and its position into latitude and
 * longitude, shown in read-only fields. Once the image size is known, it goes to the translator
 * before the superclass is told.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SeaTMap2 extends ImMixer2 {
  public void init() {
    Container panel=new JPanel(); 
    // CoordTranslator holds a class name, optionally followed by a comma and argument text; with
    // no comma, args stays null.
    String clsID=getParameter("CoordTranslator");
    if( clsID==null ) {//use default
      coordTrn=new XY2LtLg();
    }
    else {
      String args=null;
      int divpos=clsID.indexOf(',');
      if( divpos!=-1 ) {// class name followed by args
        args=clsID.substring(divpos+1);
        clsID=clsID.substring(0,divpos);
      }
      try{
        // The class is loaded through this class's loader and built with its no-argument
        // constructor. Any of the caught failures leaves coordTrn null, so the default translator
        // is used.
        coordTrn=(XY2LtLg)(getClass().getClassLoader().loadClass(clsID)).newInstance();
      }
      catch(ClassNotFoundException ex) {System.out.println(ex.toString());}
      catch(InstantiationException inex) {System.out.println(inex.toString());}
      catch(IllegalAccessException acex) {System.out.println(acex.toString());}
      if(coordTrn!=null) {
        System.out.println("Class "+clsID+" loaded successfully");
        coordTrn.init(args,0,0);// image size is not known yet
      }
      else {
        System.out.println("Class "+clsID+" not loaded");
        coordTrn=new XY2LtLg();
      }
    }
    mixerPanel=new JPanel();
    Container cpan=getContentPane();
    cpan.setLayout(new BorderLayout());
    String coordInfoPos=getParameter("CoordsPosition");
    String position;
    // CoordsPosition is matched ignoring case, and a missing or unknown value puts the readout
    // North.
    if( coordInfoPos==null ) {
      position="North";
    } else if( coordInfoPos.equalsIgnoreCase("South") ) {
      position="South";
    } else if( coordInfoPos.equalsIgnoreCase("West") ) {
      position="West";
    } else if( coordInfoPos.equalsIgnoreCase("East") ) {
      position="East";
    } else {
      position="North";
    }
    latitudeField=new JTextField(5); longitudeField=new JTextField(5); temperatureField=new JTextField(5);
    latitudeField.setEditable(false); longitudeField.setEditable(false); temperatureField.setEditable(false);
    cpan.add(position,panel);
    cpan.add("Center",mixerPanel);
    // process coords info
    if( position.compareTo("West")==0 || position.compareTo("East")==0 ) {
      GridBagLayout gb=new GridBagLayout();
      GridBagConstraints gbc=new GridBagConstraints();
      panel.setLayout(gb);
      gbc.fill=GridBagConstraints.HORIZONTAL;
      gbc.gridwidth=GridBagConstraints.REMAINDER; //end row
      panel.add(new JLabel("Temperature"),gbc);
      panel.add(temperatureField,gbc);
      panel.add(new JLabel("Latitude"),gbc);
      panel.add(latitudeField,gbc);
      panel.add(new JLabel("Longitude"),gbc);
      panel.add(longitudeField,gbc);
      panel.add(new JLabel("Example Lab \u00a9"),gbc);
      gbc.gridheight=GridBagConstraints.REMAINDER; //last in column
      panel.add(new JLabel(version),gbc);
    }
    else {//north,south
      panel.add(new JLabel("Temperature"));
      panel.add(temperatureField);
      panel.add(new JLabel("Latitude"));
      panel.add(latitudeField);
      panel.add(new JLabel("Longitude"));
      panel.add(longitudeField);
      panel.add(new JLabel("Example Lab \u00a9 "+" "+version));
    }
    trans=new RGBtoT();
    // The superclass init runs last, after the translator, the temperature converter and the
    // panels are assigned.
    super.init();
  }
  protected void pixelSelected(int x,int y,int col) {
    try {
      temperatureField.setText(trans.getTemperature(col)+"\u00b0");
    }
    catch(NoSuchFieldException ex) {
      // A color with no known temperature shows as dashes.
      temperatureField.setText("----");
    }
    // The default translator returns x and y unchanged, so without a CoordTranslator, pixel
    // coordinates show as degrees.
    DoublePoint dp=coordTrn.translate(x,y);
    int degrees=(int)dp.x;
    // Fraction of a degree times 60 gives whole minutes, truncated; 12.75 shows as 12°45'.
    // A negative value gets one minus sign in front; -0.5 shows as -0°30'.
    int minutes=(int)((dp.x-degrees)*60.0);
    latitudeField.setText((dp.x<0?"-":"")+String.valueOf(Math.abs(degrees))+"\u00b0"+String.valueOf(Math.abs(minutes))+"'");
    degrees=(int)dp.y;
    minutes=(int)((dp.y-degrees)*60.0);
    longitudeField.setText((dp.y<0?"-":"")+String.valueOf(Math.abs(degrees))+"\u00b0"+String.valueOf(Math.abs(minutes))+"'");
  }
  protected Container getMixerPanel() {
    return mixerPanel;
  }
  void knowImageSize(int w,int h) {
    // The translator got size 0,0 in init and receives the real size here.
    coordTrn.init(w,h);
    super.knowImageSize(w,h);
  }
  JTextField latitudeField,longitudeField,temperatureField;
  JPanel mixerPanel;
  RGBtoT trans;
  final static String version="v2.010604";
  // coordTrn translates image X,Y to latitude and longitude in degrees
  XY2LtLg coordTrn=null;
}
