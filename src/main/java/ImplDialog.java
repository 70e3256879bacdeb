/*
 * Modal dialog that asks for an equation and the names of its x and y variables. An empty initial
 * term selects a small layout with only the input panel; otherwise a two-row grid adds a scroll
 * pane around a label. Enter in the equation field or the accept button stores the three field
 * texts and sets result to true; cancel sets it to false; both close the dialog, leaving the
 * values in fterm, fxvar, fyvar and result.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImplDialog extends JDialog implements ActionListener
{
    JButton yesButton, noButton;
    String fterm;
    String fxvar;
	String fyvar;
    boolean result;
    boolean neu;
	JPanel panel;
	JLabel label;
	Image image;
	JScrollPane scrollPane;
	TextField tf;
	TextField tvx;
	TextField tvy;

    public ImplDialog( Frame frame, String title, String _ft, String _xv, String _yv)
    { 	super(frame, title, true); 
		// neu is true only for an empty initial term and picks both the size and the layout below.
		neu = _ft.equals("");
		image = null;
		scrollPane = null;
		if( neu)
    		setSize(350, 130);
		else
	    	setSize(600, 250);
		Point loc = frame.getLocation();
		// Places the dialog 30 pixels right of and below the owner frame's corner.
		setLocation(loc.x+30,loc.y+30);

		fterm = _ft;
		fxvar = _xv;
		fyvar = _yv;
		result = false;
	
		// panel: eingabe
		panel = new JPanel();
		label = new JLabel();
		label.setBackground(Color.white);
	
		if( neu)
		{
	    	setLayout(new BorderLayout());
			add(panel,BorderLayout.CENTER);
		} 
		else 
		{
	    	setLayout(new GridLayout(2,1));
			scrollPane = new JScrollPane(label);
			add(panel);
			add(scrollPane);
		}

		// Four rows of two cells: three label/field pairs, then the cancel and accept buttons.
		panel.setLayout(new GridLayout(4,2));
		panel.add(new Label(Msg.get("Gleichung")));
	    tf = new TextField(fterm,100);
	    panel.add(tf);
	    tf.addActionListener(this);
	    panel.add(new Label(Msg.get("x-Variable")));
	    tvx = new TextField(fxvar,20);
	    panel.add(tvx);
	    panel.add(new Label(Msg.get("y-Variable")));
	    tvy = new TextField(fyvar,20);
	    panel.add(tvy);
		yesButton = new JButton(Msg.get("Relation_eintragen"));
	    yesButton.addActionListener(this);
		noButton = new JButton(Msg.get("Abbrechen"));
	    noButton.addActionListener(this);
	    panel.add(noButton);
	    panel.add(yesButton);

		addWindowListener( new WindowAdapter() {
	    	public void windowClosing(WindowEvent event) { dispose(); }
		});
   	}
	
	public void paint(Graphics g) {
    	// Repaints the child containers only; the dialog itself draws nothing of its own.
    	panel.repaint();
		if( scrollPane!=null)
			scrollPane.repaint();
	}
		

	public void actionPerformed(ActionEvent event) {
		// Enter in the equation field acts like the accept button; the variable fields have no
		// listener.
		if( event.getSource()==tf )
		{
			result = true;
			fterm = tf.getText();
			fxvar = tvx.getText();
			fyvar = tvy.getText();
	      	dispose();
		}
		if ( event.getSource()==yesButton ) {
			result = true;
			fterm = tf.getText();
			fxvar = tvx.getText();
			fyvar = tvy.getText();
	      	dispose();
		}; 
		if ( event.getSource()==noButton ) {
	      	result = false;
	      	dispose();
		};
    }
}
