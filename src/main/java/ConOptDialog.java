/*
 * Modal dialog for the five curve calculation settings held in a DGSConstructionOptions object.
 * The constructor copies each current value into a text field. The accept button parses all five
 * fields and only then writes them back into that same object, so the caller sees the new values
 * after the dialog closes. The other button and closing the window discard the edits.
 */
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** Dialog fuer die Rechenoptionen der Kurven */
public class ConOptDialog extends Dialog implements ActionListener {
	JButton yesButton, noButton;
	DGSConstructionOptions opt;
	private JTextField tgrid, timpl, tcompo, tstep, tfun;

	/** Modal; op is changed only when "nehmen" finds five numbers. */
	public ConOptDialog(Frame frm, String titel, DGSConstructionOptions op){
		super(frm,titel,true);
		opt=op;
		setSize(500, 220);
		setResizable(false);
		Point loc=frm.getLocation();
		setLocation(loc.x+30, loc.y+30);
		// Six rows of two cells: five label and field pairs, then the two buttons side by side.
		setLayout(new GridLayout(6, 2));
		add(new JLabel(Msg.get("cogrid")));
		add(tgrid=new JTextField(""+opt.grid));
		add(new JLabel(Msg.get("coimplN")));
		add(timpl=new JTextField(""+opt.implNmax));
		add(new JLabel(Msg.get("comaxcompo")));
		add(tcompo=new JTextField(""+opt.maxcompo));
		add(new JLabel(Msg.get("costep")));
		add(tstep=new JTextField(""+opt.stepfactor));
		add(new JLabel(Msg.get("cofunN")));
		add(tfun=new JTextField(""+opt.funN));
		yesButton=new JButton(Msg.get("nehmen"));
		yesButton.addActionListener(this);
		add(yesButton);
		noButton=new JButton(Msg.get("ignore"));
		noButton.addActionListener(this);
		add(noButton);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose();}
		});
	}

	public void actionPerformed(ActionEvent e){
		if (e.getSource()==yesButton) {
			int g, in, mc, fn;
			double sf;
			try {
				// whole numbers are cut like in KernOptDialog: "2.9" gives 2
				g=(int)Double.parseDouble(tgrid.getText());
				in=(int)Double.parseDouble(timpl.getText());
				mc=(int)Double.parseDouble(tcompo.getText());
				// The step factor is the only field kept as a double.
				sf=Double.parseDouble(tstep.getText());
				fn=(int)Double.parseDouble(tfun.getText());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, Msg.get("ZahlF"));
				// Returning here leaves the dialog open with the typed text, so the user can
				// correct it.
				return;
			}
			// The fields are written only after every parse succeeded, so one bad entry never
			// leaves the options half updated.
			opt.grid=g; opt.implNmax=in; opt.maxcompo=mc; opt.stepfactor=sf; opt.funN=fn;
			dispose();
		}
		if (e.getSource()==noButton) dispose();
	}
}
