/*
 * Builds a panel that lists the construction's objects in a table under a delete button and an
 * edit button. It owns an ObDataModel holding the rows and forwards the construction's add,
 * delete, clear and setObjs calls to it. Each model change comes back through tableChanged and
 * repaints the canvas once the constructor has finished. Deleting removes the selected objects
 * from the construction by name. Editing reopens the function or implicit-curve dialog for the
 * first selected curve until a term is accepted or the user gives up.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 *  Tabelle zum Umbenennen und Löschen von Objekten
 */
public class ObjTable extends JPanel implements ActionListener, TableModelListener {
/**
 * Stays false during construction, so the model event fired inside the constructor does not
 * repaint the canvas.
 */
boolean isactive;
JButton delBu, editBu; 
JCheckBox islivebox;
/**
 * Flipped on every item event of islivebox; a JCheckBox fires one event per select or deselect, so
 * islive follows the box while both start unchecked.
 */
boolean islive;

JOTable table;

ObDataModel dataModel;
ObjTable lastObj;
DGSConstruction constru;

public ObjTable(DGSConstruction constru){
    this.constru=constru;
    isactive=false;
    islive=false;
    lastObj=this;
    setLayout(new BorderLayout());
    JPanel top=new JPanel();
    add(top,BorderLayout.NORTH);
    delBu= new JButton(Msg.get("delObj"));
    editBu= new JButton(Msg.get("edit"));
    islivebox= new JCheckBox("live",islive);
    top.add(delBu); top.add(editBu);
    islivebox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
              if (e.getSource()==islivebox) islive=!islive;
            }
                
        });
    delBu.addActionListener(this);
    delBu.setBorder(BorderFactory.createRaisedBevelBorder());

    editBu.addActionListener(this);
    editBu.setBorder(BorderFactory.createRaisedBevelBorder());

    dataModel = new ObDataModel(this.constru);
    dataModel.setMyTable(this);
    table = new JOTable(dataModel);
    TableModel model = table.getModel();
    
    // Registering this panel is what makes every fire from ObDataModel reach tableChanged and
    // repaint the canvas.
    model.addTableModelListener(this); // WICHTIG

  // Gives the first three columns (name, type, colour) a preferred width of 60; the other columns
  // keep the table's default.
  for (int i = 0; i < 3; i++) {
  TableColumn column = table.getColumnModel().getColumn(i);
  switch (i) {
    case 0:
      column.setPreferredWidth(60);
      break;
    case 1:
      column.setPreferredWidth(60);
      break;
    default:
      column.setPreferredWidth(60);
      break;
  }
}
  

   dataModel.fireTableDataChanged();


    add(new JScrollPane(table), BorderLayout.CENTER);

    this.isactive=true;
    setVisible(true);
}


 /**
  * Selects the first row whose object has this name; an unknown name leaves the selection
  * unchanged.
  */
 public void setSelected(String name)
 { int n=dataModel.getPos(name);
   if (n!=-1)
    table.setRowSelectionInterval(n,n);
 }
    
// --------------------------------------------------------------------
   
  public   void setMenuLang() {
       delBu.setLabel(Msg.get("Objekt löschen"));
    }
  
 /**
  * Appends to the model's list without firing an event, unlike addObject, so the new row appears
  * only at the next fire.
  */
 public void add(GeoObj obj)
 {  dataModel.obj.add(obj);
 }
 
    
 public void fire(){
             dataModel.fireTableDataChanged();
             }
 

/**
 * When live is off this does nothing, and the table keeps showing the state of its last
 * unconditional fire.
 */
public void fireiflive(){  
             if (islive) {
                                    dataModel.fireTableDataChanged(); 
                               }            
             }

/**
 * Repaints the existing rows without rebuilding them, and only when live is on.
 */
public void repaintIflive(){  
             if (islive) {
                                    table.repaint();       
                               }            
             }             

   public  void  actionPerformed(ActionEvent e)   {
         // The backup is taken before the selection is checked, so one is made even when no row is
         // selected.
         if (e.getSource() == delBu) { constru.mycanvas.backupConstru();

             int rows[] = table.getSelectedRows();
             if (rows.length==0) return;
             // Names are read from column 0 of every selected row first, and the construction then
             // deletes them by name in a single call.
             String names[] = new String[rows.length];
             for(int i=0;i<rows.length;i++)
              names[i]=(String)dataModel.getValueAt(rows[i], 0);
             constru.deleteObject(names);
        }

         if (e.getSource() == editBu) { constru.mycanvas.backupConstru();
             
             int sel[] = table.getSelectedRows();
             
             if (sel.length==0) return; // nothing to do
             // Only the first selected row is edited.
             int pos = sel[0];
              
              String name = (String)dataModel.getValueAt(pos,0);
              GeoObj obj= constru.getObj(name);
              if (obj==null) return; 

                      
             // Only curves of type func or impl have an edit dialog; any other object or curve
             // type returns after the backup.
             if (!(obj instanceof GeoCurve)) return;
              GeoCurve curve= (GeoCurve)obj;
              if (curve.typ==GeoCurve.func)
              {  String term=curve.termy0;
                 String var=curve.vari;
                    
                   // Reopens the dialog with the last entered term and variable until curve.modify
                   // succeeds, the user cancels, or the user confirms the abort question after an
                   // error; on success constru.fire refreshes the views.
                   while (true)
                    { FunDialog dia=new FunDialog(constru.mycanvas.mainwindow,Msg.get("ferst"),term,var);
                      dia.show();
                      if (!dia.result) return;
                      if (dia.result)
                      { curve.modify(name,dia.fterm,dia.fvar.trim());
                        if (curve.isok==false)
                            { if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(constru.mycanvas,Msg.get("Fehler!")+" "+curve.lasterror+" "+Msg.get("abbrechen?"),"",JOptionPane.YES_NO_OPTION)) return;
                               else {  var=dia.fvar; term=dia.fterm;} } else {constru.fire(); return;}
                 }    else{ if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(constru.mycanvas,Msg.get("Fehler!")+" "+Msg.get("abbrechen?"),"",JOptionPane.YES_NO_OPTION)) return;
                                                else {  var=dia.fvar; term=dia.fterm;} }
                }
              } else
              if ( curve.typ==GeoCurve.impl ){  String term=curve.term0;
                                                      String varx=curve.varx;
                                                      String vary=curve.vary;
                                                      // Same retry loop as the function case, with
                                                      // separate variable names for x and y.
                                                      while (true)
                                                        { ImplDialog dia=new ImplDialog(constru.mycanvas.mainwindow,Msg.get("ferst"),term,varx,vary);
                                                          dia.show();
                                                          if (!dia.result) return;
                                                          if (dia.result)
                                                          {curve.modify(name,dia.fterm,dia.fxvar.trim(),dia.fyvar.trim()); 
                                                            if (curve.isok==false){ if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(constru.mycanvas,Msg.get("Fehler!")+" "+curve.lasterror+" "+Msg.get("abbrechen?"),"",JOptionPane.YES_NO_OPTION)) return;
                                                                                     else {  varx=dia.fxvar; vary=dia.fyvar; term=dia.fterm;}
                                                                                   } else {constru.fire(); return;}
                                                          }    else{ if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(constru.mycanvas,Msg.get("Fehler!")+" "+Msg.get("abbrechen?"),"",JOptionPane.YES_NO_OPTION)) return;
                                                                                          else {  varx=dia.fxvar; vary=dia.fyvar; term=dia.fterm;} }
                                                        }
                                                      }

                                    }
       
        
    }

  // Implementierung von TableModelListener
 public void tableChanged(TableModelEvent evt) {
   
    // Events that arrive before the constructor finishes are ignored.
    if (isactive)
    {
       constru.mycanvas.repaint();
        }

 }

 
 /**
  * Replaces all rows with the map's objects in key order and fires a refresh.
  */
 public void setObjs(TreeMap<String, GeoObj> objs) {
      dataModel.setObjs(objs);
 }
 
 
 public void clear() {
       dataModel.clear();  
 }
 
 
 public void delete(String name) {
       dataModel.delete(name);  // alte objekte mit namen aus tabelle löschen
 }


 /**
  * Unlike add, this goes through the model's add, which fires a change event and so also repaints
  * the canvas.
  */
 public void addObject(GeoObj object) { dataModel.add(object); // add a new Object 
 }
 
}// Class ObjTable
