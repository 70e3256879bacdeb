/*
 * Adapts the construction's geometric objects to a JTable, with one row per entry of the obj list
 * and eleven fixed columns. The owning ObjTable pushes objects in through add, delete, clear and
 * setObjs, and each of these fires a full data-changed event. Edits made in the table come back
 * through setValueAt and are applied to the object. Renames go through the construction, and
 * coordinate changes are followed by relax and a canvas repaint. setMyTable must be called before
 * editing, since error dialogs and the post-rename refresh use that table.
 */
import java.awt.Color;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 *  Tabellenmodell für die Objekte der Konstruktion
 */
class ObDataModel extends AbstractTableModel {

/**
 * Public and replaced by a new list in clear and setObjs, so code holding the old reference keeps
 * a stale list.
 */
public LinkedList<GeoObj> obj;
private DGSConstruction constru;
private ObjTable myTable;

    final String[] names = { "Name", "Typ", "Farbe", "Fix", "Sichtbar", "Zeige N", "Variablen", "Wert1","Wert2","Wert3", "Wert4" };

ObDataModel(DGSConstruction constru)
{ this.constru=constru;
    obj=new LinkedList<GeoObj>();

}

    public void setMyTable(ObjTable myTable){this.myTable=myTable;}


    /**
     * Linear search by name that returns the index of the first match.
     */
    public int getPos(String name)  // -1 für nicht gefunden
    {  for(int i=0;i<obj.size();i++)
       {  if (obj.get(i).name.equals(name)) return i;
       }
        return -1;
    }


public void clear(){obj = new LinkedList<GeoObj>(); fireTableDataChanged();} // delete all values

    // alle Objekte mit Namen löschen. Anhand von Namen statt Referenz um dieses nutzen
    // zu können um alle GeoObj mit dem gleichen namen zu löschen. Wahrscheinlich so nicht empfehlenswert
public void delete(String name)
{ for(int i=0;i<obj.size();i++)
    if ( obj.get(i).name.equals(name)) { obj.remove(i); i--; }
    fireTableDataChanged();
}


public void add(GeoObj object){obj.add(object);
                                     fireTableDataChanged();}

public void deleteRowN(int i){     // ein Objekt an dieser Position löschen
    obj.remove(i);
    fireTableDataChanged();    
}

/**
 * The TreeMap yields its values in ascending key order, so the rows come out sorted by key.
 */
public void setObjs(TreeMap<String,GeoObj> objs)  // gespeicherte Objekte übernehmen
{ obj = new LinkedList<GeoObj>();
  for (GeoObj ob : objs.values())
       obj.add(ob);
  fireTableDataChanged();
}

public int getColumnCount() { return names.length; }
public int getRowCount() { return obj.size(); }



public Object getValueAt(int row, int col)
    { 
         if (col==0) return obj.get(row).name;
         else
         if (col==1) return Msg.get(obj.get(row).getType());
         else
         if (col==2) return obj.get(row).getColor();
         else
         if (col==2) return Utils.Col2Str(obj.get(row).getColor());
         else
         if (col==3) return new Boolean(obj.get(row).isbasic);  // fixe Punkte
         else
         if (col==4) return new Boolean(obj.get(row).visible);
         else
         if (col==5) return new Boolean(obj.get(row).showName);
         else   if (col==6) { GeoObj go=obj.get(row);
                                    // Column 6 names the parameters of the object's kind;
                                    // isCellEditable keeps it read-only.
                                    if (go instanceof GeoPoint) return "x,y";
                               else if (go instanceof GeoLine) return "a,b,c";
                               else if (go instanceof GeoVector) return "x,y,vx,vy";
                               else if (go instanceof GeoCircle) return "x,y,r";
                               else return "Variablen";

                               
                              }
         else   if (col>=7) { double X[] = obj.get(row).getCoords().clone();   // Kopie der Koordinaten
                              // Columns 7 to 10 show coordinates 0 to 3, so an object with only
                              // two coordinates shows "*" under Wert3 and Wert4.
                              int n = X.length; // Anzahl der Parameter
                          // The Formatter uses the default format locale, so 3.14159 becomes "
                          // 3.14", or "  3,14" in a German locale; setValueAt turns commas back
                          // into points before parsing.
                          Formatter f = new Formatter();

                          if (col-7<n) 
                                return f.format("%6.2f",X[col-7]).toString();
                            else return "*";
                                
                            }
                    else

    return "";
}



    public String getColumnName(int i)
    {
        return names[i];
    }

    public Class getColumnClass(int column) {
    // Reports the class of row 0's value in each column, so columns 3 to 5 report Boolean and
    // column 2 reports the colour's class; JTable picks its renderers and editors from this.
    return getValueAt(0, column).getClass();
    }

  /**
   * Coordinate cells past an object's last coordinate are editable too, but setValueAt ignores
   * writes to them.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) 
  { if (columnIndex==1 || columnIndex==6) return false;
    return true;
  }  // alle Spalten außer Typ und Variablen editierbar

  public void setValueAt(Object value, int row, int col) 
  {
      GeoObj go = obj.get(row);
          if (col==0)
          { String newName=(String)value;
            // Surrounding whitespace is removed before the construction checks the new name.
            newName=newName.trim();
            // On a refused rename the row keeps its old name and no view is refreshed.
            if ( !constru.renameObject(go.name, newName)){  System.out.println("Umbenennung nicht möglich!");
                                                           JOptionPane.showMessageDialog(myTable, "Fehler: Umbenennung nicht möglich!");
                                                            return;}

             constru.mycanvas.repaint();
             // After a successful rename the canvas, the equation table and this table are all
             // refreshed, so every view shows the new name.
             constru.mycanvas.mainwindow.eqTable.updateFromConstruction();
             myTable.fire();
          }
          else if (col==2) { go.setColor((Color)value); constru.mycanvas.repaint(); }
               else if (col==3) { go.setBasic(((Boolean)value));
                                    constru.mycanvas.repaint(); }
               else if (col==4) { go.setVisible(((Boolean)value));
                                       constru.mycanvas.repaint(); }
              else if (col==5) { go.setShowName(((Boolean)value)); constru.mycanvas.repaint(); }
          else if  (col>=7) { int n=col-7;
                              double[] coord= go.getCoords();
                 // A write to a column past the last coordinate changes nothing.
                 if  (n<coord.length){
                                          if (value instanceof String)
                                          { String text = (String)value;
                                             System.out.println("Neuer String in Zelle: "+text);
                                             // Commas become points, so a value typed in the
                                             // displayed German format such as "2,5" parses as
                                             // 2.5.
                                             double val = Utils.parsedouble(text.replace(",","."));
                                            coord[n]=val;
                                            constru.relax(); // Abhängige Objekte neu berechnen
                                             constru.mycanvas.repaint();
                                          }
                                          if (value instanceof Double)
                                          {  if (((Double)value).isNaN())
                                              JOptionPane.showMessageDialog(myTable, Msg.get("Eingabefehler(2)!"));
                                             else { coord[n]=(Double)value;
                                             constru.relax(); // Abhängige Objekte neu berechnen
                                             constru.mycanvas.repaint();  }
                                          }
                 }
         }
        }

   }// setValueAt
