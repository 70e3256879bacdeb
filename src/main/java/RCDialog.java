import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Computes a curve on a worker thread while this modal dialog offers a stop button.
 */
public class RCDialog extends Dialog implements ActionListener,Runnable {
    JButton stopButton;
    boolean result;
    JSTerm eq;
    String P;
    DGSConstruction constru;
    Thread t;
    JTextArea ta;


    public RCDialog (Frame parent,JSTerm eq,String P,DGSConstruction construction){
        super(parent, Msg.get("RCcalc"),true); this.constru=construction;
         this.eq=eq;
         this.P=P;
        setSize(300,90);
        setResizable(false);
        Point loc=parent.getLocation();
        setLocation(loc.x+70,loc.y+100);
        result=false;
       setLayout(new GridLayout(2,1));
	   add(new JLabel(Msg.get("BeReRelCurve")+" : "+P));
       stopButton = new JButton(Msg.get("stop"));
	   stopButton.addActionListener(this);
       add(stopButton);
       // The thread starts in the constructor, before the caller shows the dialog; both stop and
       // run close the dialog through dispose().
       t= new Thread( this );
       t.start();
    }
    public  void  actionPerformed(ActionEvent e)   {
        if (e.getSource() == stopButton) { // cancel dialog
                    // Stopping sets result to false; the worker only learns of the interrupt,
                    // computes on and its result is dropped (see run).
                    t.interrupt();
                    result=false;
                    dispose();
                   }
    }

    /**
     * Runs off the event thread; result is true only when calcRelCurve returns and stop was not pressed.
     */
    public void run() {   eq=constru.calcRelCurve(P);
       result=!t.isInterrupted(); dispose();
    }

}
