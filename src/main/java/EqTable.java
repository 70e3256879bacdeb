/*
 * Panel showing the construction's equations in a table, with buttons to add, delete, simplify and
 * view them. Its EqDataModel holds the rows. Button handlers change constru, first taking an undo
 * backup for new, delete and simplify, then rebuild or extend the model. A static reference to the
 * most recently built panel lets updateList push arrays in from anywhere, and the panel also
 * listens to its own model's events.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import jscl.math.Expression;
import jscl.math.Generic;

/**
 *  An equation table to edit equations.
 *
 */


public class EqTable extends JPanel implements ActionListener, TableModelListener
{
  /**
   * Gates paint and tableChanged: when false, the panel draws nothing and ignores model events.
   */
  boolean isactive;
  JButton delBu,newBu,chBu,simpBu, viewBu;
  JETable table;
  EqDataModel dataModel;
  /**
   * Overwritten by each constructor call, so updateList targets the most recently created table.
   */
  static EqTable lastObj;
  DGSConstruction constru;

  public EqTable(DGSConstruction c)
  { 
    this.constru=c;
	isactive=true;  
    lastObj=this;
    this.setLayout(new BorderLayout());
    JPanel tt=new JPanel();
    this.add(tt,BorderLayout.NORTH);
    
    chBu=new JButton(Msg.get("GlgApp"));
    newBu=new JButton(Msg.get("GlgNew"));
    delBu=new JButton(Msg.get("GlgDel"));
    simpBu=new JButton(Msg.get("GlgSimp"));
    viewBu=new JButton(Msg.get("VEQ"));
     
    tt.add(newBu);
    tt.add(delBu);
    tt.add(simpBu);
    tt.add(viewBu);
    chBu.addActionListener(this);
    newBu.addActionListener(this);
    delBu.addActionListener(this);
    simpBu.addActionListener(this);
    viewBu.addActionListener(this);
    viewBu.setBorder(BorderFactory.createRaisedBevelBorder());
    simpBu.setBorder(BorderFactory.createRaisedBevelBorder());
    chBu.setBorder(BorderFactory.createRaisedBevelBorder());
    delBu.setBorder(BorderFactory.createRaisedBevelBorder());
    newBu.setBorder(BorderFactory.createRaisedBevelBorder());
   
    this.dataModel = new EqDataModel(constru);
    dataModel.setTable(this);
    this.table = new JETable(dataModel);

    table.getModel().addTableModelListener(this);
    // Preferred widths of the four model columns; most space goes to the equation text.
    for (int i=0;i<4;i++)
    { TableColumn column=table.getColumnModel().getColumn(i);
      if (i==0)  column.setPreferredWidth(3);
      if (i==1)  column.setPreferredWidth(220);
      if (i==2) column.setPreferredWidth(12);
      if (i==3) column.setPreferredWidth(50);
    }
   
    dataModel.fireTableDataChanged();
    this.add(new JScrollPane(table),BorderLayout.CENTER);
    isactive=true;
    setFont(new Font("Default",Font.PLAIN,13));


	setVisible(true);
  }

  public void setMenuLang()
  { delBu.setLabel(Msg.get("delEq"));
    chBu.setLabel(Msg.get("Andernung anwenden"));
    newBu.setLabel(Msg.get("neue Glg."));
    simpBu.setLabel(Msg.get("GlgSimp"));
    viewBu.setLabel(Msg.get("VEQ"));
    table.setLang();
  }

  /**
   * Selects every row whose equation uses object s. The first match replaces the current selection
   * and later matches are added, so matches at rows 2 and 5 select just those two; with no match
   * the old selection stays.
   */
  public void setSelected(String s)
  { int pos[]=dataModel.getPos(s);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    for (int i=0;i<pos.length;i++) 
      if (i==0) table.setRowSelectionInterval(pos[i],pos[i]);
      else table.addRowSelectionInterval(pos[i],pos[i]); 
    repaint();
  }

  public void fire()
  { dataModel.fireTableDataChanged();
  }
  
  public void setDefects()
  {
	  dataModel.setDefects();
  }
  
  public void updateFromConstruction()
  { dataModel.updateFromConstruction();
  }

  /**
   * Passes the caller's arrays on to the last built table. The other lengths are checked in setData.
   */
  public static void updateList(String[] eqs,double[] defekt, String[] comment, Equation oeqs[])
  { if (eqs.length!=defekt.length) { System.out.println("updateList: Dim Mismatch"); return; }
    // A table must have been constructed first, since lastObj is used directly.
    lastObj.dataModel.setData(eqs,defekt,comment, oeqs);
    lastObj.fire();
  }

  /**
   * Each handler checks the event source in turn, so one click runs the matching branch.
   */
  public void actionPerformed(ActionEvent ae)
  { if (ae.getSource() == chBu)
    { int selRow=table.getSelectedRow();
      if (selRow!=-1)
      { String s=(String)dataModel.getValueAt(selRow,1);
        System.out.println("EqTable:chBu-Event:"+s);
        constru.addEquation(new Equation(s,constru));
      }
    }

    if (ae.getSource() == delBu)
    { constru.mycanvas.backupConstru();
      // Selected rows are mapped to Equation objects before the model is rebuilt, so each removal
      // from constru.eqs uses the object, not a shifting index.
      int selRows[]=table.getSelectedRows();
      for (int i=0;i<selRows.length;i++)
         constru.eqs.remove(dataModel.oeqs[selRows[i]]);
      updateFromConstruction();
      fire();
    }

    if (ae.getSource() == simpBu)
    { constru.mycanvas.backupConstru();
      int selRows[]=table.getSelectedRows();
      for (int i=0;i<selRows.length;i++)
         dataModel.oeqs[selRows[i]].simplify();
      updateFromConstruction();
      fire();
    }

    if (ae.getSource() == viewBu)
    { Generic generics[]=new Generic[dataModel.oeqs.length];
      for (int i=0;i<dataModel.oeqs.length;i++)
      try
      {
    	  generics[i]=Expression.valueOf(Utils.forJSCL(dataModel.eqs[i]));
      } catch (Exception e)
      { generics[i]=null;}
      new EqViewerDialog(constru.mycanvas.mainwindow,generics).show();
    }
    
    if (ae.getSource() == newBu)
    {
       constru.mycanvas.backupConstru();
       // Appends one blank row: old rows are copied into arrays one longer. The last slot gets
       // empty text and comment, defect 0, and an Equation built from the empty string, which is
       // also added to the construction.
       String ee[]=new String[dataModel.eqs.length+1];
       String cc[]=new String[dataModel.eqs.length+1];
       double dd[]=new double[dataModel.defekt.length+1];
       Equation oo[]=new Equation[dataModel.defekt.length+1];
       
       for (int i=0;i<dataModel.eqs.length;i++)
       { ee[i]=dataModel.eqs[i]; 
         cc[i]=dataModel.comment[i];
         oo[i]=dataModel.oeqs[i];
         dd[i]=dataModel.defekt[i];
       }

       ee[dataModel.eqs.length]="";
       cc[dataModel.eqs.length]="";
       dd[dataModel.eqs.length]=0;
       oo[dataModel.eqs.length]=new Equation("",constru);
       constru.addEquation(oo[dataModel.eqs.length]);
       
          dataModel.setData(ee,dd,cc,oo);
          table.getSelectionModel().setLeadSelectionIndex(1);
          fire();
          repaint();
    }
}
  
  /**
   * Appends eq as a new last row without adding it to the construction. The text comes from eq.def
   * by type: a def of a*b becomes a*b=0 for an equation, a*b>=0 for an inequation, and stays a*b
   * otherwise.
   */
  public void addEquation(Equation eq)
  { String ee[]=new String[dataModel.eqs.length+1];
    String cc[]=new String[dataModel.eqs.length+1];
    double dd[]=new double[dataModel.defekt.length+1];
    Equation oo[]=new Equation[dataModel.defekt.length+1];
       
    for (int i=0;i<dataModel.eqs.length;i++)
    { ee[i]=dataModel.eqs[i]; 
      cc[i]=dataModel.comment[i];
      oo[i]=dataModel.oeqs[i];
      dd[i]=dataModel.defekt[i];
    }
    // type 0: equation, type 1: inequality
    if(eq.typ==Equation.equation)
       ee[dataModel.eqs.length]=eq.def+"=0";
     else if(eq.typ==Equation.inequation)
       ee[dataModel.eqs.length]=eq.def+">=0";
     else
       ee[dataModel.eqs.length]=eq.def;
    cc[dataModel.eqs.length]="";
    dd[dataModel.eqs.length]=eq.getDefect();
    oo[dataModel.eqs.length]=eq;
    dataModel.setData(ee,dd,cc,oo);
    fire();
    repaint();
  }

 /**
  * Acts only on events naming column 1: the row text is read back and parsed into a new Equation
  * that replaces the row's entry and is added to the construction. Whole-table events carry no
  * single column, so they change nothing here.
  */
 public void tableChanged(TableModelEvent tme)
 { if (!isactive) return;
   int row=tme.getFirstRow();
   int column=tme.getColumn();
   TableModel model = (TableModel)tme.getSource();
   Object data = model.getValueAt(row, column);
   if (column==1) 
   { dataModel.eqs[row]=(String)data;
     dataModel.oeqs[row]=new Equation(dataModel.eqs[row],constru);
	 constru.addEquation(dataModel.oeqs[row]);
   }
 }


  public void setEqs(Vector<Equation> eqs)
  { dataModel.setEqs(eqs); 
  }
  
  public void clear()
  { dataModel.clear();
  }

 @Override
 public void paint(Graphics g)
 {
   // Nothing is drawn while isactive is false.
   if (isactive) super.paint(g);
 }
 
}
