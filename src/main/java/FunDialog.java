/*
 * A modal dialog for entering a function term and its variable, with both fields prefilled. With
 * an empty term it shows only the input panel; otherwise a second row holds a scroll pane around
 * `label`. The accept button or Enter in the term field copies the fields into `fterm`/`fvar`,
 * sets `result` and disposes. The cancel button leaves them unchanged. After `show()` returns, the
 * caller reads `result`, `fterm` and `fvar`, as `main` does.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FunDialog extends Dialog implements ActionListener{
	JButton yesButton;
	JButton noButton;
	String fterm;
	String fvar;
	boolean result;
	boolean neu;
	JPanel      panel;
	JLabel   label;
	Image    image;
	JScrollPane scrollPane;
	TextField tf,tv;

	public FunDialog(Frame frame, String title, String fterm, String fvar){
		super(frame, title, true);
		// An empty initial term selects the compact single-panel layout.
		neu=fterm.equals("");
		image=null;
		scrollPane=null;
		if(neu) setSize(350,110); else setSize(400,180);
		Point p=frame.getLocation();
		setLocation(p.x+30,p.y+30);
		this.fterm=fterm;
		this.fvar=fvar;
		result=false;
		panel=new JPanel();
		label = new JLabel();   label.setBackground(Color.white);
		if(neu){setLayout(new BorderLayout());
			add(panel,BorderLayout.CENTER);}
		else{setLayout(new GridLayout(2,1));
			scrollPane = new JScrollPane(label);
			add(panel);
			add(scrollPane);}
		panel.setLayout(new GridLayout(3,2));
		panel.add(new JLabel("Funktionsterm"));
		tf=new TextField(fterm,100);
		panel.add(tf);
		panel.add(new JLabel("Variable"));
		tv=new TextField(fvar,10);
		panel.add(tv);
		yesButton = new JButton("Funktion eintragen");
		yesButton.addActionListener(this);
		noButton  = new JButton ("Abbrechen");
		noButton.addActionListener(this);
		tf.addActionListener(this);
		panel.add(noButton);
		panel.add(yesButton);
	}

	/**
	 * Enter in the term field is treated like the accept button.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == yesButton){
			result=true;
			fterm=tf.getText();
			fvar=tv.getText();
			dispose();
		}
		if(e.getSource() == tf){   // Das eigentlich ueberfluessig
			result=true;
			fterm=tf.getText();
			fvar=tv.getText();
			dispose();
		}
		// Cancelling leaves `fterm` and `fvar` at their constructor values.
		if(e.getSource() == noButton){result=false;
			dispose();
		}
		if(e.getSource() == tf){result=true;      dispose();} // Enter im Termfeld
	}

	public void paint(Graphics g){
		panel.repaint();
		if(scrollPane!=null) scrollPane.repaint();
		// The label exists in both layouts but is repainted only when it is shown.
		if(!neu) label.repaint();
	}


	public static void main(String[] args){
		Frame f=new Frame("Hallo");
		FunDialog f2=new FunDialog(f,"Test","fff","xxx");
		f2.show();
		if(f2.result) System.out.println("f="+f2.fterm+" x="+f2.fvar); else System.out.println("ignored");
		System.exit(0);
	}
}
