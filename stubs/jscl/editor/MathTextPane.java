package jscl.editor;

import javax.swing.JTextPane;

/**
 * Stand-in for MathTextPane of jscl's editor module, which no registry serves: a text pane that
 * shows a rendered formula; insertIcon comes from JTextPane.
 */
public class MathTextPane extends JTextPane {
	public MathTextPane(){
		setEditable(false);
	}
}
