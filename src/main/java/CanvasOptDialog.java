/*
 * Shows a modal dialog that edits a shared DGSCanvasOptions in place. Three buttons open color
 * choosers for the background, axes and grid colors, and a checkbox sets quick point generation.
 * Each change goes straight into opt as it is made, and the constructor keeps the four starting
 * values in old. The accept button only closes the dialog, while the ignore button writes old back
 * into opt and then closes it.
 */
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * <p>Dialog box fuer VisualParameter  </p>
 */

public class CanvasOptDialog extends Dialog implements ActionListener, ItemListener {
    JColorChooser cs;
    JButton exitButton,noButton, bgCh, axCh, grCh;
    JCheckBox quickPoint;
    private double R;
    JCheckBox boxLPP, boxSP;
    private JTextField tf1;
    DGSCanvasOptions opt, old;
    private JLabel lgrid;
    private JLabel lbg;
    private JLabel laxes;

    public CanvasOptDialog(Frame frm, String Titel, DGSCanvasOptions op) {
        super(frm, Titel, true);
        // opt is the caller's object, so every edit made in this dialog is visible to the caller
        // at once.
        opt=op;
        // Holds the four editable values as they were on opening; the ignore button restores them.
        // Fields not copied here are not restored.
        old=new DGSCanvasOptions();
        old.bgcolor=opt.bgcolor;
        old.gridcolor=opt.gridcolor;
        old.axescolor=opt.axescolor;
        old.quickPointGen=opt.quickPointGen;
        setSize(480, 200);
        setResizable(false);
        Point location=frm.getLocation();
        setLocation(location.x + 30,
                    location.y + 30);
        // Five rows of two cells, filled in add order: each color label beside its button, the
        // checkbox beside an empty label, then accept beside ignore.
        GridLayout gl= new GridLayout(5, 2);

        setLayout(gl);


        quickPoint=new JCheckBox(Msg.get("quickP"), opt.quickPointGen);
        quickPoint.addItemListener(this);

        bgCh=new JButton(Msg.get("bgCh"));
        axCh=new JButton(Msg.get("axCh"));
        grCh=new JButton(Msg.get("grCh"));
        bgCh.addActionListener(this);
        axCh.addActionListener(this);
        grCh.addActionListener(this);
        lbg= new JLabel(Msg.get("bgcol"));
        lbg.setBackground(opt.bgcolor);
        // Without setOpaque a JLabel does not paint its background, so the label would not show
        // the color.
        lbg.setOpaque(true);

        add(lbg);
        add(bgCh);
        laxes=new JLabel(Msg.get("axescol"));
        laxes.setBackground(opt.axescolor);
        laxes.setOpaque(true);
        add(laxes);
        add(axCh);
        lgrid=new JLabel(Msg.get("gridcol"));
        lgrid.setBackground(opt.gridcolor);
        lgrid.setOpaque(true);
        add(lgrid);
        add(grCh);

        add(quickPoint);
        add(new JLabel(""));


        exitButton = new JButton(Msg.get("nehmen"));
              add(exitButton);
              exitButton.addActionListener(this);
        noButton = new JButton(Msg.get("ignore"));
        add(noButton );
        noButton.addActionListener(this);
    }


    public void itemStateChanged(ItemEvent e) {
        JCheckBox src=(JCheckBox)e.getSource();
        // Stores the checkbox state in opt right away, so ignore must undo it from old.
        if (src==quickPoint) opt.quickPointGen=src.isSelected();
    }

/**
 * Listener that does nothing. It serves as the cancel listener of each color chooser, so
 * cancelling leaves opt unchanged, and it is subclassed to copy the chosen color on OK.
 */
private class ActionAdapter implements ActionListener{
    public ActionAdapter(){}

    public void actionPerformed(ActionEvent e){
      ;
    }
  }
    public void actionPerformed(ActionEvent e){
        if (e.getSource( )== exitButton) {
             dispose();
              }
        if (e.getSource( )== noButton) {
            opt.bgcolor=old.bgcolor;
            opt.gridcolor=old.gridcolor;
            opt.axescolor=old.axescolor;
            opt.quickPointGen=old.quickPointGen;
            dispose();
              }
        if (e.getSource( )== bgCh) {
            JColorChooser cs=new JColorChooser(opt.bgcolor);
            // The OK listener writes the chosen color into opt. Because the chooser dialog is
            // modal, show blocks until it closes, and only then is the label recolored from opt.
            JDialog jc=JColorChooser.createDialog(this,Msg.get("bgcol")+" "+Msg.get("waehlen"),true, cs,new ActionAdapter() {public void actionPerformed(ActionEvent e){
                opt.bgcolor=cs.getColor();
            }}, new ActionAdapter());
            jc.setModal(true);
              jc.show();
            lbg.setBackground(opt.bgcolor);
            repaint();
        }
        if (e.getSource( )== axCh) {
            JColorChooser cs=new JColorChooser(opt.axescolor);
            JDialog jc=JColorChooser.createDialog(this,Msg.get("axcol")+" "+Msg.get("waehlen"),true, cs,new ActionAdapter() {public void actionPerformed(ActionEvent e){
                opt.axescolor=cs.getColor();
            }}, new ActionAdapter());
            jc.setModal(true);
            jc.show();
            laxes.setBackground(opt.axescolor);
            repaint();
        }
        if (e.getSource( )== grCh) {
            JColorChooser cs=new JColorChooser(opt.gridcolor);
            JDialog jc=
            JColorChooser.createDialog(this,Msg.get("grcol")+" "+Msg.get("waehlen"),true, cs,new ActionAdapter() {public void actionPerformed(ActionEvent e){
                opt.gridcolor=cs.getColor();
            }}, new ActionAdapter());
            jc.setModal(true);
            jc.show();
            lgrid.setBackground(opt.gridcolor);
            repaint();
        }
    }


    /**
     * Parses the field's text into R and returns true. If the text is not a number, it shows the
     * ZahlF message, returns false and leaves R unchanged.
     */
    private boolean ZahlVerarb(JTextField ww){
        try{
            R= Double.parseDouble(ww.getText());
            return true;
        }catch (NumberFormatException e){
            JOptionPane.showMessageDialog(this, Msg.get("ZahlF"));
            return false;
        }
    }
}
