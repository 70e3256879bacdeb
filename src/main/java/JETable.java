import javax.swing.JTable;

/** Gleichungstabelle */
public class JETable extends JTable {
	public JETable(EqDataModel m){ super(m);}

	/** The model reads row 0 for the class, so an empty table asks nothing. */
	public Class<?> getColumnClass(int c){
		return getRowCount()==0 ? Object.class : super.getColumnClass(c);
	}

	/** Takes the column names from the model again after a language change. */
	public void setLang(){
		((EqDataModel)getModel()).setLang();
		for (int i=0;i<getColumnCount();i++)
			getColumnModel().getColumn(i).setHeaderValue(getModel().getColumnName(convertColumnIndexToModel(i)));
		getTableHeader().repaint();
	}
}
