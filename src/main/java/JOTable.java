import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/** Objekttabelle: Farbe als farbige Zelle, Auswahl mit JColorChooser */
public class JOTable extends JTable {
	public JOTable(ObDataModel m){
		super(m);
		setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
				super.getTableCellRendererComponent(t, "", s, f, r, c);
				setBackground((Color)v);
				return this;
			}
		});
		setDefaultEditor(Color.class, new ColorEditor());
	}

	/** The model reads row 0 for the class, so an empty table asks nothing. */
	public Class<?> getColumnClass(int c){
		return getRowCount()==0 ? Object.class : super.getColumnClass(c);
	}

	/** A click on the cell opens the chooser; cancel keeps the old colour. */
	private class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		Color color;
		JButton button=new JButton();
		ColorEditor(){
			button.setBorderPainted(false);
			button.addActionListener(this);
		}
		public void actionPerformed(ActionEvent e){
			Color c=JColorChooser.showDialog(button, Msg.get("farbwahl"), color);
			if (c!=null) color=c;
			fireEditingStopped();
		}
		public Object getCellEditorValue(){ return color;}
		public Component getTableCellEditorComponent(JTable t, Object v, boolean s, int r, int c){
			color=(Color)v;
			button.setBackground(color);
			return button;
		}
	}
}
