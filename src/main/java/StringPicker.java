import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/** Modale Auswahl eines Namens, z.B. bei mehreren getroffenen Objekten */
public class StringPicker extends JDialog implements ActionListener {
	private int result=-1;
	private JButton[] bu;

	/** One button per item and one for none; x,y are taken relative to the frame. */
	public StringPicker(JFrame f, String none, int x, int y, String[] items){
		super(f,true);
		setTitle(Msg.get("Auswählen"));
		setLayout(new GridLayout(items.length+1,1));
		bu=new JButton[items.length];
		for (int i=0;i<items.length;i++) {
			add(bu[i]=new JButton(items[i]));
			bu[i].addActionListener(this);
		}
		JButton nb=new JButton(Msg.get(none));
		nb.addActionListener(this);
		add(nb);
		// Escape und Schliessen lassen result auf -1
		getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocation(f.getX()+x, f.getY()+y);
	}

	public void actionPerformed(ActionEvent e){
		for (int i=0;i<bu.length;i++) if (e.getSource()==bu[i]) result=i;
		dispose();
	}

	/** Index of the chosen item, -1 for none, Escape or close. */
	public int getResult(){ return result;}
}
