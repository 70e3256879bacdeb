/*
 * Modal dialog that renders jscl expressions as formula images, one grid row each, with an exit
 * button last. Each non-null Generic is converted to MathML, laid out with JEuclid and painted
 * into an image shown in a MathTextPane. A null entry or a rendering failure shows an error label
 * in its row instead.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jscl.editor.MathTextPane;
import jscl.math.Generic;
import jscl.mathml.MathML;
import jscl.text.ParseException;

import net.sourceforge.jeuclid.DOMBuilder;
import net.sourceforge.jeuclid.MathBase;

public class EqViewerDialog extends Dialog implements ActionListener
{ 
  
  JButton exitButton;
  String fterm;
  boolean  result;
  boolean neu;
  JPanel panel;
  JScrollPane sc;
  MathTextPane mpanes[];
  
  public EqViewerDialog(Frame f,  Generic generics[])
  { 
    super(f, Msg.get("eqviewer"), true);
    
    int n=generics.length;
    // The height allows up to 12 rows plus one for the button, at 60 pixels each: 3 rows give 240,
    // while 20 rows give (12+1)*60 = 780 and are reached by scrolling.
    int hoehe=generics.length;
    if (hoehe>12) hoehe=12;
    this.setSize(550,(hoehe+1)*60);
    Point p=f.getLocation();
    this.setLocation(p.x+30,p.y+30);
    
    panel=new JPanel();
    sc=new JScrollPane(panel);
    this.add(sc);
    mpanes=new MathTextPane[n];
    // One grid row per expression plus one for the exit button.
    panel.setLayout(new GridLayout(n+1,1));
    for (int i=0;i<n;i++) 
    { System.out.println("Gleichung "+i+" ist: "+generics[i]);
      mpanes[i]=new MathTextPane();
      String err="";
      ImageIcon ii;
      if (generics[i]==null) ii=null;
      else
        try
        {
          ii=createImageIcon(generics[i]);
        } catch (Exception exc)
        { ii=null;
          err=err+exc;
        }
      if (ii==null) panel.add(new JLabel("Fehler:"+err));
      else { mpanes[i].insertIcon(ii); panel.add(mpanes[i]); }
    }
    exitButton=new JButton(Msg.get("exit"));
    panel.add(exitButton);
      
    exitButton.addActionListener(this);
    addWindowListener(new WindowAdapter()
      { public void windowClosing(WindowEvent e){  dispose();}});
    repaint();
  }
  
  
 
  
  /**
   * Builds a MathML document with one math element filled by generic.toMathML and hands it with
   * oMathBase to a DOMBuilder before the size is read from oMathBase. A 1x1 image only supplies a
   * Graphics2D for measuring. The real image is sized by rounding up (120.3 x 18.6 gives 121 x
   * 19), cleared to transparent and painted black, with the text form as the icon description.
   */
  static ImageIcon createImageIcon(Generic generic) throws ParseException 
  {
    String casString = generic.toString();
    MathBase  oMathBase=new MathBase(MathBase.getDefaultParameters());
    MathML oMathML=new MathML("math", "-//W3C//DTD MathML 2.0//EN", "http://www.w3.org/TR/MathML2/dtd/mathml2.dtd");
    MathML oMathMLSub=oMathML.element("math");
    generic.toMathML(oMathMLSub, null);
    oMathML.appendChild(oMathMLSub);
    DOMBuilder oDOM=new DOMBuilder(oMathML.document(), oMathBase);
    // 1x1 image only used to measure the formula
    BufferedImage image = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g0 = image.createGraphics();
    int width = (int)Math.ceil(oMathBase.getWidth(g0));
    int height = (int)Math.ceil(oMathBase.getHeight(g0));
   
    image = new BufferedImage(width,height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d=image.createGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setColor(new Color(255,255,255,0));
    g2d.fillRect(0,0,width,height);

    g2d.setColor(Color.black);
    oMathBase.paint(g2d);
    return new ImageIcon(image, casString);
  }

  

public void actionPerformed(ActionEvent ae)
   { if (ae.getSource() == exitButton)
     { this.dispose();
       return;
     }
   }
}
