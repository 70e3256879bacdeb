/*
 * Window that shows a local file as read-only HTML inside a scroll pane.
 */
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/** Fenster mit der Hilfeseite */
public class HTMLWindow extends JFrame {
	public HTMLWindow(String file){
		super(Msg.get("Hilfe"));
		HTMLEditorPane pane=new HTMLEditorPane();
		pane.setEditable(false);
		try {
			pane.setPage(new File(file).toURI().toURL());
		} catch (Exception e) {
			// On any load failure the pane shows the error text and the path instead.
			pane.setText(Msg.get("Error")+": "+file);
		}
		add(new JScrollPane(pane));
		setSize(640, 560);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
