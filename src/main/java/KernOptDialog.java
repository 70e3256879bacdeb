/*
 * Shows a modal dialog with three option checkboxes and an integer field R, and returns the
 * choices through public fields. The constructor copies the incoming values into lpp, cons, cr and
 * R and stacks seven components. Pressing Enter in the field and the accept button both parse the
 * text through ZahlVerarb. Only the accept button, and only after a successful parse, copies the
 * checkbox states and sets result to true.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 *   Dialog für einige Optionen
 */


public class KernOptDialog extends Dialog implements ActionListener, ItemListener {

    Button yesButton, noButton;
    public boolean result, lpp, cons, cr;
    public int R;
    JCheckBox boxLPP;
    JCheckBox boxConservative;
    JCheckBox boxConservativeRelax;
    private JTextField tf;
    /**
     * Last text that parsed, starting as the initial R; it is written back into the field when a
     * new entry fails.
     */
    private String oldtext;


    public KernOptDialog(Frame parent, String title, boolean lpprin, boolean consin, boolean cri, int Rin) {
        super(parent, title, true);
        lpp = lpprin;
        cons = consin;
        R = Rin;
        cr = cri;
        setSize(280, 180);
        setResizable(false);
        Point loc = parent.getLocation();
        setLocation(loc.x + 30, loc.y + 30);
        result = false;

        // Seven rows for the seven components added below: three checkboxes, label, text field and
        // two buttons.
        setLayout(new GridLayout(7, 1));
        add(boxLPP = new JCheckBox(Msg.get("LinPP"), lpp));
        add(boxConservative = new JCheckBox(Msg.get("conservative"), cons));
        add(boxConservativeRelax = new JCheckBox(Msg.get("conservativeRelax"), cr));
        boxLPP.addItemListener(this);
        boxConservative.addItemListener(this);
        boxConservativeRelax.addItemListener(this);

        tf = new JTextField(oldtext = ("" + Rin), 20);
        tf.addActionListener(this);

        add(new JLabel(Msg.get("randR")));
        add(tf);
        yesButton = new Button(Msg.get("nehmen"));
        yesButton.addActionListener(this);
        add(yesButton);

        noButton = new Button(Msg.get("ignore"));
        noButton.addActionListener(this);
        add(noButton);
    }


    // Implementierung ItemListener
    public void itemStateChanged(ItemEvent e) {
    }


// Implementierung von ActionListener
    public void actionPerformed(ActionEvent evt) {
        // Textfeld-Aktivität
        if (evt.getSource() == tf) {
            ZahlVerarb();
            return;
        }


        // Wenn OK gedrückt wird
        if (evt.getSource() == yesButton)
            if (ZahlVerarb()) {
                result = true;
                cons = boxConservative.isSelected();
                cr = boxConservativeRelax.isSelected();
                lpp = boxLPP.isSelected();
                dispose();
            }
        // gegebenenfalls abbrechen
        if (evt.getSource() == noButton) {
            // Cancel keeps lpp, cons and cr as passed in, but R may already hold a value accepted
            // earlier with Enter.
            result = false;
            dispose();
        }

    }




    /* Eingegebene Zahl verarbeiten
    */
    private boolean ZahlVerarb() {
        try {
            // Parsed as a double and cast, so fractions truncate toward zero ("3.7" gives 3,
            // "-2.9" gives -2), and values beyond int range clamp, with "1e10" giving 2147483647.
            R = (int) Double.parseDouble(tf.getText());
            oldtext = tf.getText();
            return true;

        } catch (NumberFormatException e1) {  // Probleme beim Parsen des Textes, Zahl nicht richtig?

            // R changes only on a successful parse, so restoring the last good text keeps the
            // field and R in agreement.
            tf.setText(oldtext);
            JOptionPane.showMessageDialog(this, Msg.get("ZahlF"));
            return false;
        }
    }

}
