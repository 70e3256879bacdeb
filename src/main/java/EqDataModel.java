/*
 * Table model that lists the construction's equations in four columns: row number, equation text,
 * defect and comment. It keeps four parallel arrays of one length, one entry per row. These arrays
 * are filled from the construction's equation list, from a Vector, or by replacing them whole
 * through setData. An edit to the equation column is parsed into a new Equation, which is swapped
 * into the construction; the construction is then relaxed and the defects refreshed.
 */
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class EqDataModel extends AbstractTableModel {
	
  /**
   * Parallel to comment, defekt and oeqs: index i of each array describes row i, and getRowCount
   * reads this array's length.
   */
  public String eqs[]; // Equations in textual form
  public String comment[];
  public double defekt[];
  public Equation oeqs[];  // Equations in binary representations
  /**
   * When false, both setData methods store their arrays without firing a table event.
   */
  public boolean isactive;
  DGSConstruction constru;
  /**
   * Parent for the syntax-error dialog in setValueAt; set through setTable.
   */
  EqTable myTable;
  
  /**
   * Its length sets the column count; only entry 1 is replaced by setLang.
   */
  String names[]={"Nr.",
		          "Gleichung",
		          "Defekt",
		          "Kommentar"};

  EqDataModel(DGSConstruction constru)
  {
	  super();
	  this.constru=constru;
	  eqs=new String[0];
	  comment=new String[0];
	  defekt=new double[0];
	  oeqs=new Equation[0];
	  isactive=true;
  }
  
  public void setLang()
  {
     names[1]=Msg.get("glg");
  }

  /**
   * Returns the rows whose equation uses the object s, in row order. The first pass
   * counts matches to size the result, so no match gives an empty array.
   */
  public int[] getPos(String s)
  {
     int anz=0;
     for (int i=0;i<eqs.length;i++)
        if (oeqs[i].hasObject(s)) anz++;

     int pos[]=new int[anz];
     int zaehl=0;

     for (int i=0;i<eqs.length;i++)
        if (oeqs[i].hasObject(s)) { pos[zaehl]=i; zaehl++; }

     return pos;
  }
  
  public void setTable(EqTable bt)
  {
	  myTable=bt;
  }

  /**
   * Rebuilds all four arrays from constru.eqs, taking def0, the current defect and the comment of
   * each Equation, and fires regardless of isactive.
   */
  public void updateFromConstruction()
  { int m=constru.eqs.size();
    eqs=new String[m];
    comment=new String[m];
    defekt=new double[m];
    oeqs=new Equation[m];
    for (int i=0;i<m;i++)
    { oeqs[i]=constru.eqs.get(i);
      eqs[i]=constru.eqs.get(i).def0;
      defekt[i]=constru.eqs.get(i).getDefect();
      comment[i]=constru.eqs.get(i).comment;
    }
    fireTableDataChanged();
  }
  /**
   * Removes all equations from the table
   */
  public void clear()
  { eqs=new String[0];
    comment=new String[0];
    defekt=new double[0];
    oeqs=new Equation[0];
    fireTableDataChanged();
  }

  public void setDefects()
  {
	// Goes through setValueAt column 2, which only stores the value; the event afterwards shows them.
	for (int i=0;i<oeqs.length;i++)
	       setValueAt(new Double(oeqs[i].getDefect()),i,2);
	fireTableRowsUpdated(0,oeqs.length-1);
  }


  /**
   * The arrays are stored as given. If any length differs, a message is printed and the old data
   * stays, so 3 texts with 2 defects leave the table unchanged.
   */
  public void setData(String[] eqs, double defekt[], String comment[], Equation[] oeqs)
  {
     if ((eqs.length!=defekt.length)||(eqs.length!= comment.length)||(oeqs.length!= comment.length))
     { System.out.println("EqDataModel inkonsistent! (1)"); return; }

     this.eqs=eqs;
     this.oeqs=oeqs;
     this.defekt=defekt;
     this.comment= comment;
     if (isactive) fireTableDataChanged();
  }
  

  /**
   * Replaces only the defect column; the array must have one entry per current row.
   */
  public void setData(double defekt[])
  { if ((eqs.length!=defekt.length)) 
    { System.out.println("EqDataModel inkonsistent!(2)");
      System.out.println("    #defekt_="+defekt.length+" #defekt="+this.defekt.length+" #eqs="+eqs.length);
      return;
    }
    this.defekt=defekt;
    if (isactive) fireTableDataChanged();
  }
  
  public void deleteRow(Equation e)
  { int i=indexOf(e);
    if (i>-1) deleteRow(i);
  }
  
  /**
   * Compares by identity, so only the very object stored in a row matches.
   */
  public int indexOf(Equation e)
  { for (int i=0;i<oeqs.length;i++) if (oeqs[i]==e) return i;
    return -1;
  }
  
  /**
   * Copies every entry except row i into arrays one shorter, shifting later rows up: deleting row
   * 1 of rows 0,1,2 keeps old rows 0 and 2. The index must be a valid row. Only the table arrays
   * change, not the construction.
   */
  public void deleteRow(int i)
  { String neweqs[]=new String[eqs.length-1];
     Equation neuoeqs[]=new Equation[oeqs.length-1];
     String newcomment[]=new String[eqs.length-1];
     double newdefekt[]=new double[defekt.length-1];
     for (int j=0;j<eqs.length;j++)
     { if (j<i)
       { neweqs[j]=eqs[j];
         newcomment[j]=comment[j];
         neuoeqs[j]=oeqs[j];
         newdefekt[j]=defekt[j];
       }
       else if (j>i)
       { neweqs[j-1]=eqs[j];
         newcomment[j-1]=comment[j];
         neuoeqs[j-1]=oeqs[j];
         newdefekt[j-1]=defekt[j];
       }
     }
    setData(neweqs, newdefekt,newcomment, neuoeqs); 
  }



  /**
   * defekt starts at zero here and is then filled by setDefects from each Equation's current
   * defect.
   */
  public void setEqs(Vector<Equation> eqs)
  { int anz=eqs.size();

    this.eqs=new String[anz];
    this.comment=new String[anz];
    this.defekt=new double[anz];
    this.oeqs=new Equation[anz];
    
    for (int i=0;i<anz;i++)
    { this.eqs[i]=eqs.get(i).def0;
      oeqs[i]=eqs.get(i);
      this.comment[i]=oeqs[i].comment;
    }
    setDefects();
    fireTableDataChanged();
   }
  
  
  public int getColumnCount() {
        return names.length;
  }

  public int getRowCount() {
        return eqs.length;
  }

  public Object getValueAt(int row, int col) {
	if (col==0) return new Integer(row+1);
	if (col==1) return eqs[row];
	if (col==2) return new Double(defekt[row]);
	if (col==3) return comment[row];
	return "";
  }

public String getColumnName(int column) {
       return names[column];
    }

 /**
  * The class is taken from the row-0 value, so it follows each column's runtime type.
  */
 public Class getColumnClass(int c) {
       return getValueAt(0,c).getClass();
    }

 public boolean isCellEditable(int row, int col) {
       return (col==1);
    }

 public void setValueAt(Object value, int row, int col) {
	if (col==0) return; 
	if (col==1)
        { 
           // The old text is kept so the user can restore it when the new text does not parse.
           String alt=eqs[row];
           constru.mycanvas.backupConstru();
           eqs[row]=(String)value;
           Equation ee=new Equation(eqs[row],constru);
           if (!ee.isok)
           { int res=JOptionPane.showConfirmDialog(myTable, 
        		   Msg.get("glgf")+": "
        		   +ee.lastError+" - "+Msg.get("altwh"), Msg.get("Syntaxfehler"), JOptionPane.YES_NO_OPTION);
             // Yes restores the old text; otherwise the new text stays in the row while oeqs and
             // the construction keep the old Equation.
             if (res==JOptionPane.YES_OPTION) eqs[row]=alt;
             return;
           }
           // The old Equation is swapped out for the new one. relax runs before setDefects so that
           // the defects shown come from the updated construction.
           constru.removeEquation(oeqs[row]);
           constru.addEquation(ee);
           oeqs[row]=ee;
           constru.relax();
           setDefects();
           constru.mycanvas.repaint();
        }
	if (col==2) defekt[row]=((Double)value).doubleValue();
	if (col==3) comment[row]=(String)value;
 }
}
