/*
 * Swing component that draws a geometry construction and turns mouse input into edits of that
 * construction. A mouse press is dispatched on the current modus. It can create free points, start
 * a drag through the construction's movemini calls, pan the viewport, delete an object, or collect
 * picked objects and hand a pair to behandleKonst, which adds a new object and the equations tying
 * it to its inputs. The press, move, drag and release handlers share modus, status, obj1 and the
 * last click and move positions, so a tool runs as a short sequence of clicks with a rubber-band
 * preview drawn between them. Changes go into constru and are mirrored into mainwindow's object
 * and equation tables, and backupConstru is called ahead of many of them. paint redraws the
 * background, grid, axes, the construction's text and every object through the viewport vp.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Canvas holding the current tool state. It depends on setmw having supplied mainwindow before the
 * first click, because nearly every handler writes to mainwindow's tables or history. It also
 * needs vp to exist: vp is assigned only in init, which runs on each resize and in reset.
 */
public class DGSCanvas extends JComponent {
    /**
     * World/screen mapping. Every mouse position is converted to world coordinates with xS2W/yS2W,
     * and every drawing call goes back through xW2S/yW2S.
     */
    Viewport vp;
    /**
     * Current tool number, set by setMode and read by every handler. Several branches set it back
     * to 0 themselves; 0 is the drag mode.
     */
    private int modus;
    /**
     * Step counter for multi-click tools. 0 means nothing is picked yet. 1 means obj1 holds the
     * first pick, and the next pick calls behandleKonst. The preview drawing in mouseMoved only
     * runs while status is 1.
     */
    public int status;

    /**
     * World coordinates of the point grabbed when panning starts in modus 101. They stay fixed
     * during the drag because each translate puts that point back under the cursor.
     */
    double oldx, oldy;
    /**
     * Screen position of the last press. The rubber-band previews are anchored here, and
     * intersection mode 4 uses it as its numeric start point.
     */
    int lastclickX, lastclickY;
    /**
     * Screen position where the current preview was last drawn, so that XOR-drawing at it again
     * erases it. The value -1 means nothing has been drawn since the last press or release.
     */
    int lastMoveX, lastMoveY;

    /**
     * First picked object of a two-click tool, or the object being dragged in modes 0, 30 and 31.
     */
    GeoObj obj1;// used for moving and as first selected object
    /**
     * Pair stored on the first step of modus 222 and 223.
     */
    GeoObj OBJ1, OBJ2; // used for abstand
    /**
     * Text field that supplies the numeric value for modus 8 (radius) and modus 224 (length). A
     * comma is accepted as the decimal separator.
     */
    JTextField eingabe;
    DGSConstruction constru;
    DGSCanvasOptions copt;
    /**
     * Reference to this canvas, used as the dialog parent inside the anonymous listener classes,
     * where a bare this would name the listener instead.
     */
    DGSCanvas thiscanvas;
    /**
     * Main window that owns the undo history and the object and equation tables. It stays null
     * until setmw is called.
     */
    DGSFelix mainwindow = null;
    /**
     * Object the user last chose in the StringPicker. getObjectHit returns it again without asking
     * as long as it is still among the hit objects.
     */
    GeoObj primedObject;

    static int verboseLevel = 0;

    DGSConstruction oldconst;

    /**
     * Called just before a change to constru, so that mainwindow.pushHistory() records the state
     * that existed before the change.
     */
    public void backupConstru() {
	    mainwindow.pushHistory();
    }


    // discards the undo history
    public void forgetBackup(){
        // Replaces the history with an empty vector. histpointer -1 marks that no entry is
        // current.
        mainwindow.history=new Vector<Vector<String>>();
        mainwindow.histpointer=-1;
    }

    /**
     * Starts in modus 0 with status 0, so that clicking and dragging move objects until another
     * tool is chosen. vp is not built here; the first componentResized call creates it.
     */
    public DGSCanvas(DGSConstruction con, JTextField eingabe) {
        constru = con;
        thiscanvas = this;
        copt = new DGSCanvasOptions();
        modus = 0;
        status = 0;
        this.eingabe = eingabe;
        primedObject = null;

        // A resize rebuilds the viewport from scratch with init. The view then returns to its
        // default range, and any earlier panning is dropped.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                System.out.println("################################## canvas resized");
                init();
                repaint();
            }
        });

        // The press handler does most of the work. It runs one-click tools directly and advances
        // status for multi-click tools. The release handler only ends a drag.
        addMouseListener(
                                 new MouseAdapter() {
                                     public void mousePressed(MouseEvent evt) {

                                         // The press position is saved before any branch runs,
                                         // because both the preview drawing and intersection mode
                                         // 4 read it later.
                                         lastclickX = evt.getX();
                                         lastclickY = evt.getY();
                                         // Resetting to -1 makes the next mouseMoved only record a
                                         // start position instead of erasing a preview that was
                                         // never drawn.
                                         lastMoveX = -1;
                                         lastMoveY = -1;

                                         // World coordinates of the click. Modes that snap a point
                                         // change these copies before they create the point.
                                         double mx = vp.xS2W(evt.getX());
                                         double my = vp.yS2W(evt.getY());
                                         // 3=rechte Maustaste
                                         if (evt.getButton() == MouseEvent.BUTTON3) {
                                             // Right button: the hit object is only highlighted in
                                             // both side tables by its name. A click on empty
                                             // space does nothing, and the construction is never
                                             // changed here.
                                             GeoObj symb = getObjectHit(evt.getX(), evt.getY(), vp);
                                             if (symb==null) return; 
                                             mainwindow.eqTable.setSelected(symb.name);
                                             mainwindow.objTable.setSelected(symb.name);
                                             return;
                                         }

                                         // Pan mode only records the grabbed world point here;
                                         // mouseDragged performs the actual translation.
                                         if (modus == 101) { // Ziehen zum Verschieben der Ansicht
                                             oldx = mx;
                                             oldy = my;
                                             return;
                                         }

                                         // Modus 1 and modus 9 both put a new GeoPoint at the
                                         // click with the next free point name. They differ only
                                         // in the last constructor argument, which is true here
                                         // and false for modus 9.
                                         if (modus == 1) {
                                             backupConstru();
                                             // freier punkt

                                             // wir muessen nun einen Namen finden fuer den neuen Punkt

                                             String newPointName = newPointName();
                                             // newPointName only returns names that getObj reports
                                             // as absent, so this check guards against hasObject
                                             // and getObj disagreeing. In that case the press is
                                             // abandoned and status is reset.
                                             if (constru.hasObject(newPointName)) {
                                                 System.out.println("DGSCanvas: Name existiert schon");
                                                 status = 0;
                                                 return;
                                             }

                                             // The undo state was already pushed before the name
                                             // was chosen, so even an abandoned click leaves a
                                             // history entry.
                                             GeoObj p = new GeoPoint(constru, newPointName, mx, my, true);
                                             constru.addObject(p);
                                             mainwindow.objTable.addObject(p);
                                             constru.fire();
                                             repaint();
                                         } else if (modus == 9) {
                                             // Same as modus 1 except that the point is created
                                             // with false as the last argument.
                                             backupConstru();
                                             // freier punkt

                                             // wir muessen nun einen Namen finden fuer den neuen Punkt

                                             String newPointName = newPointName();
                                             if (constru.hasObject(newPointName)) {
                                                 System.out.println("DGSCanvas: Name existiert schon");
                                                 status = 0;
                                                 return;
                                             }

                                             GeoObj p = new GeoPoint(constru, newPointName, mx, my, false);
                                             constru.addObject(p);
                                             mainwindow.objTable.addObject(p);
                                             constru.fire();
                                             repaint();
                                         } else {


                                             // Every other mode needs to know what is under the
                                             // cursor. If several objects overlap, this call can
                                             // open the picker dialog.
                                             GeoObj symb = getObjectHit(evt.getX(), evt.getY(), vp);

                                             // On empty space, quick point generation lets the
                                             // point-based tools in the listed modes drop a new
                                             // point at the click and go on as if it had been hit.
                                             // This way a two-point construction can start or
                                             // finish on blank canvas.
                                             if (symb == null)   {
                                                 // Freier Bereich
                                                 if (copt.quickPointGen 
                                                             && (   modus == 12
                                                		 ||  modus == 13
                                                		 ||  modus == 2
                                                		 ||  modus == 3
                                                		 ||  modus == 5
                                                		 ||  modus == 10
                                                		 ||  modus == 8)) {

		     // Punkt direkt an der Klickposition erzeugen
		     String newPointName= newPointName();

		     // No backupConstru call comes before this point creation. The click is then handled
		     // further below with the new point as symb.
		     GeoObj p=new GeoPoint(constru,newPointName, mx, my, false);
		     constru.addObject(p);
		     mainwindow.objTable.addObject(p);
		     constru.fire();
		     repaint();
		     // From here on the new point takes part in the mode's normal step logic, for example
		     // as obj1 when status is 0.
		     symb = p;

                                                 } else if (modus == 7
                                                		&& (vp.nearXaxis(mx, my) || vp.nearYaxis(mx, my))  ) {
                                                     // Punkt auf einer Koordinatenachse einrasten lassen

                                                     String newPointName = newPointName();
                                                     // Modus 7 on empty space near an axis creates a
                                                     // point snapped onto that axis, tied to it by an onX
                                                     // or onY equation.
                                                     backupConstru();
                                                     
                                                     boolean overX=false;
                                                     boolean overY=false;
                                                     
                                                     // The x-axis is tested first and sets my to 0. The
                                                     // y-axis test then runs with that snapped y, and a
                                                     // click near both axes ends at the origin with both
                                                     // equations.
                                                     if ( vp.nearXaxis(mx, my)){
                                                	 overX=true;
                                                	 my=0.0;
                                                     }
                                                     if ( vp.nearYaxis(mx, my)){
                                                	 overY=true;
                                                	 mx=0.0;
                                                     }

                                                     GeoObj p = new GeoPoint(constru, newPointName, mx, my, false);
                                                     constru.addObject(p);
                                                     mainwindow.objTable.addObject(p);
                                                     // The equations are added after the point exists, so
                                                     // the Equation constructor can resolve p.name
                                                     // against constru.
                                                     if (overX){
                                                	 Equation eq=new Equation("onX",p.name,constru);
                                                	 mainwindow.eqTable.addEquation(eq);
                                                	 constru.addEquation(eq);
                                                     }
                                                     if (overY){
                                                	 Equation eq=new Equation("onY",p.name,constru);
                                                	 mainwindow.eqTable.addEquation(eq);
                                                	 constru.addEquation(eq);
                                                     }
                                                     constru.deselectAll();
                                                     // relax is called after the equations are added, so
                                                     // the new point is adjusted to satisfy them before
                                                     // fire notifies the views.
                                                     constru.relax();
                                                     constru.fire();
                                                     repaint();
                                                     return;
                                                 }  else {
                                                // Nirvana
                                                primedObject = null;
                                                // A click on empty space in any other mode clears
                                                // the remembered picker choice. It does not touch
                                                // status, so a half-finished two-click tool keeps
                                                // its first pick.
                                                repaint();
                                                return;
                                                 }
                                             }

                                             // Modus 102 asks the dialog for a term related to the
                                             // clicked point and turns it into a new curve. Only a
                                             // GeoPoint is accepted.
                                             if (modus == 102) {// relativer Bewegungspfad 
                                                 if (!(symb instanceof GeoPoint)) {
                                                     JOptionPane.showMessageDialog(mainwindow, Msg.get("RelCurveError"), Msg.get("RCNeedsPoint"), JOptionPane.ERROR_MESSAGE);
                                                     return;
                                                 }
                                                 // show blocks until the dialog closes. Afterwards
                                                 // rcd.eq and rcd.result carry the outcome, and a
                                                 // null term or a false result aborts without
                                                 // changing anything.
                                                 RCDialog rcd = new RCDialog(mainwindow, null, symb.name, constru);
                                                 rcd.show();
                                                 JSTerm eq = rcd.eq; // resultat
                                                 if (eq == null || ! rcd.result) {
                                                     JOptionPane.showMessageDialog(mainwindow, Msg.get("RelCurveError"), Msg.get("Fehler!"), JOptionPane.ERROR_MESSAGE);
                                                     return;
                                                 }
                                                 // The point's x and y variables (name plus "x" or
                                                 // "y") are replaced in the term by what myexpr gives
                                                 // for "x" and "y". This way the curve is written in
                                                 // the plain variables x and y.
                                                 JSTerm vorfaktorsubstx = eq.subst("" + symb.name + "x" , eq.myexpr("x"));
                                                 JSTerm vorfaktorsubsty = vorfaktorsubstx.subst("" + symb.name + "y" , vorfaktorsubstx.myexpr("y"));

                                                 backupConstru();
                                                 // The curve name is taken from the shared counter
                                                 // with prefix F, for example F4 if the counter
                                                 // yields 4 and F4 is free.
                                                 String kName = newname("F");

                                                 // The curve's expression is the substituted term as
                                                 // a string, in variables x and y, and it takes the
                                                 // color of the clicked point.
                                                 GeoCurve kurve = new GeoCurve(constru, kName, vorfaktorsubsty.toString(), "x", "y");
                                                 kurve.setColor(symb.col);
                                                 constru.addObject(kurve);
                                                 mainwindow.objTable.add(kurve);
                                                 constru.fire();
                                                 // The tool is one-shot: after a curve is created,
                                                 // the canvas returns to drag mode.
                                                 modus = 0; // reset
                                             } else 

                                             if (modus == 0) {// pseudo-modus Punkte bewegen

                                                 // Drag start. The hit object becomes obj1, and
                                                 // moveminiInit prepares the construction for it.
                                                 // status 1 then enables mouseDragged. Modes 30 and
                                                 // 31 do the same with the Power and Penalty variants
                                                 // of the init call.
                                                 obj1 = symb;
                                                 constru.moveminiInit(obj1);
                                                 status = 1;
                                             } else if (modus == 30) {// pseudo-modus Punkte bewegenmit powereffekt
                                                 obj1 = symb;
                                                 constru.moveminiInitPower(obj1);
                                                 status = 1;
                                             } else if (modus == 31) {// pseudo-modus Punkte bewegen unter zufuehrung kleiner zwag zum ende
                                                 obj1 = symb;
                                                 constru.moveminiInitPenalty(obj1);
                                                 status = 1;
                                             } else if (modus == -1) {// // Loeschen
                                                 // Deletion goes by name, so the object picked in the
                                                 // dialog is removed even when other objects
                                                 // overlapped it.
                                                 backupConstru();
                                                 constru.deleteObject(symb.name);
                                                 status = 0;
                                             } else if (modus == 7) { // Punkt auf Objekt


                                                 // Modus 7 on a point creates a second point at the
                                                 // same coordinates and ties their x and y together
                                                 // with two equations. For example, clicking point A
                                                 // while B is the next free name gives Ax=Bx and
                                                 // Ay=By.
                                                 if (symb instanceof GeoPoint) {
                                                     String pointname = newPointName();
                                                     // getCoords is read before the new point exists; the
                                                     // new point copies these values as its start
                                                     // position.
                                                     double koord[] = symb.getCoords();
                                                     backupConstru();
                                                     GeoObj o = new GeoPoint(constru, pointname, koord[0], koord[1], false);
                                                     constru.addObject(o);
                                                     mainwindow.objTable.addObject(o);
                                                     Equation eq1 = new Equation(symb.name + "x=" + pointname + "x", constru);
                                                     Equation eq2 = new Equation(symb.name + "y=" + pointname + "y", constru);
                                                     constru.addEquation(eq1);
                                                     constru.addEquation(eq2);
                                                     mainwindow.eqTable.addEquation(eq1);
                                                     mainwindow.eqTable.addEquation(eq2);
                                                     // relax comes before deselectAll and fire, so that
                                                     // the views show the coupled position.
                                                     constru.relax();
                                                     constru.deselectAll();
                                                     constru.fire();
                                                     repaint();
                                                     status = 0;
                                                 } else {
                                                     // freier punkt
                                                     String newPointName = newPointName();
                                                     // berechne den projizierten Punkt
                                                     double koord2[] = symb.projectTo(mx, my);
                                                     // projectTo may return null. In that case no point
                                                     // is made and status is cleared, but the name from
                                                     // newPointName is simply never used.
                                                     if (koord2 == null) {
                                                         System.out.println("Punkt auf obj fehler, project");
                                                         status = 0;
                                                         return;

                                                     }
                                                     // The point starts at the projection of the click
                                                     // onto the object, so its start position already
                                                     // lies close to the curve the equation demands.
                                                     GeoObj p = new GeoPoint(constru, newPointName, koord2[0], koord2[1], false);
                                                     constru.addObject(p);
                                                     mainwindow.objTable.addObject(p);
                                                     // eqPointOnStr builds the object's own incidence
                                                     // expression for the new point's name. It is set to
                                                     // 0 and stored as one equation.
                                                     String pointOnEq = symb.eqPointOnStr(newPointName) + "=0";
                                                     Equation quax = new Equation(pointOnEq, constru);
                                                     mainwindow.eqTable.addEquation(quax);
                                                     constru.addEquation(quax);
                                                     // auf einem Vektor muss der Punkt zwischen Anfang und Ende bleiben
                                                     if (symb instanceof GeoVector) {
                                                         // The two inequalities from ungl1 and ungl2, each
                                                         // required to be >= 0, are added only for vectors.
                                                         // The existing comment describes them as keeping the
                                                         // point between start and end.
                                                         GeoVector vec = (GeoVector) symb;
                                                         Equation ungl1 = new Equation(vec.ungl1(newPointName) + ">=0", constru);
                                                         constru.addEquation(ungl1);
                                                         mainwindow.eqTable.addEquation(ungl1);
                                                         Equation ungl2 = new Equation(vec.ungl2(newPointName) + ">=0", constru);
                                                         constru.addEquation(ungl2);
                                                         mainwindow.eqTable.addEquation(ungl2);
                                                     }

                                                     constru.deselectAll();
                                                     constru.fire();
                                                     repaint();
                                                 }
                                             } else {

                                                 // Every remaining mode marks the hit object
                                                 // selected, so the first pick stays highlighted
                                                 // while the second click is awaited.
                                                 symb.setSelected(true);
                                                 repaint();

                                                 // Alle Modi, die mit einem Klick und einem Wert
                                                 // aus dem Eingabefeld auskommen, stehen hier

                                                 if (modus == 8) {
                                                     // Kreis mittels Punkt und Radius
                                                     newname("R");
                                                     backupConstru();
                                                     // The start value -1 is replaced by the parsed
                                                     // radius. A parse failure returns before it is used.
                                                     double s = -1;

                                                     if (symb instanceof GeoPoint) {

                                                         GeoPoint p = (GeoPoint) symb;
                                                         // radius aus dem Eingabefeld
                                                         try {
                                                             // A comma is turned into a dot before parsing, so
                                                             // "2,5" is read as 2.5. Any other malformed text
                                                             // shows numbererror and cancels the click.
                                                             s = Double.parseDouble(eingabe.getText().replace(",", "."));
                                                         } catch (NumberFormatException ex) {
                                                             JOptionPane.showMessageDialog(thiscanvas, Msg.get("numbererror"));
                                                             constru.deselectAll();
                                                             repaint();
                                                             return;
                                                         }
                                                         // Written as !(s >= 0) so that a typed "NaN", which
                                                         // parseDouble accepts, is rejected together with
                                                         // negative values.
                                                         if (!(s >= 0)) {
                                                             JOptionPane.showMessageDialog(thiscanvas, Msg.get("negNum"));
                                                             constru.deselectAll();
                                                             repaint();
                                                             return;
                                                         }
                                                         // The circle name is chosen only after validation. A
                                                         // rejected input therefore never uses up a circle
                                                         // name.
                                                         String newCircleName = newCircleName();

                                                         double cx = p.getX();
                                                         double cy = p.getY();

                                                         GeoObj p2 = new GeoCircle(constru, newCircleName, cx, cy, s, false);
                                                         constru.addObject(p2);
                                                         mainwindow.objTable.addObject(p2);
                                                         // The circle's center is tied to the point with two
                                                         // equations, and its radius is fixed by a third, for
                                                         // example k1x=Ax, k1y=Ay, k1r=3.
                                                         Equation xgl = new Equation(newCircleName + "x=" + p.name + "x", constru);
                                                         constru.addEquation(xgl);
                                                         mainwindow.eqTable.addEquation(xgl);
                                                         Equation ygl = new Equation(newCircleName + "y=" + p.name + "y", constru);
                                                         constru.addEquation(ygl);
                                                         mainwindow.eqTable.addEquation(ygl);
                                                         String radiusgl = newCircleName + "r=";
                                                         // A radius close to an integer is written without
                                                         // decimals. For example, 3.0 becomes "k1r=3" rather
                                                         // than "k1r=3.0", while 2.5 stays "k1r=2.5".
                                                         if (Utils.isNearlyInt(s)) {
                                                             radiusgl += (int)s;
                                                         } else {
                                                             radiusgl += s;
                                                         }
                                                         Equation agl = new Equation(radiusgl, constru);
                                                         constru.addEquation(agl);
                                                         mainwindow.eqTable.addEquation(agl);
                                                         constru.fire();
                                                         repaint();
                                                         status = 0;
                                                     } else {
                                                         JOptionPane.showMessageDialog(thiscanvas, Msg.get("CRPerror"));
                                                         constru.deselectAll();
                                                         repaint();
                                                         return;
                                                     }

                                                     // This runs only on the success path, because both
                                                     // error branches above return.
                                                     constru.deselectAll();
                                                     repaint();
                                                 } else if (modus == 224) { //Laenge uebernehmen
                                                     // Modus 224 fixes the size of the clicked object to
                                                     // the typed value. It parses the value the same way
                                                     // as modus 8, so a comma is accepted.
                                                     double s = -1;
                                                     try {
                                                         s = Double.parseDouble(eingabe.getText().replace(",", "."));
                                                     } catch (NumberFormatException ex) {
                                                         JOptionPane.showMessageDialog(thiscanvas, Msg.get("numbererror"));
                                                         constru.deselectAll();
                                                         repaint();
                                                         return;
                                                     }
                                                     String s2;
                                                     // A value near an integer is rendered as an int, so
                                                     // 4.0 yields "4". This string is used only in the
                                                     // vector equation.
                                                     if (Utils.isNearlyInt(s)) {
                                                         s2 = (int)s + "";
                                                     } else {
                                                         s2 = s + "";
                                                     }

                                                     backupConstru();
                                                     // NaN fails this test as well and ends in the negNum
                                                     // branch. That branch runs after backupConstru, so
                                                     // the history already has an entry.
                                                     if (s >= 0) {

                                                         // A vector's length is fixed through its squared
                                                         // components, for example v with input 5 gives
                                                         // vx^2+vy^2=5^2. A circle gets its radius variable
                                                         // set directly. Any other object type receives no
                                                         // equation.
                                                         if (symb instanceof GeoVector) {
                                                             GeoVector vec = (GeoVector) symb;
                                                             System.out.println("Deklaration der laenge durch: " + vec.name + "x^2+" + vec.name + "y^2" + "=" + s + "^2");
                                                             Equation abe = new Equation(vec.name + "x^2+" + vec.name + "y^2" + "=" + s2 + "^2", constru);
                                                             constru.addEquation(abe);
                                                             mainwindow.eqTable.addEquation(abe);
                                                         } else if (symb instanceof GeoCircle) {
                                                             GeoCircle circle = (GeoCircle) symb;
                                                             Equation abe = new Equation(circle.name + "r=" + s, constru);
                                                             constru.addEquation(abe);
                                                             mainwindow.eqTable.addEquation(abe);
                                                         }

                                                         constru.relax();
                                                         constru.fire();
                                                         constru.deselectAll();
                                                         repaint();
                                                     } else {
                                                         JOptionPane.showMessageDialog(thiscanvas, Msg.get("negNum"));
                                                         constru.deselectAll();
                                                         repaint();
                                                         return;
                                                     }

                                                 } else {
                                                     // Generic two-step handling for every other mode.
                                                     // The first hit is kept in obj1, and the second hit
                                                     // goes to behandleKonst together with the click
                                                     // position.
                                                     if (status == 0) {
                                                         obj1 = symb;
                                                         status++;
                                                     } else {
                                                         behandleKonst(obj1, symb, mx, my, evt.getX(), evt.getY());
                                                     }
                                                 }
                                             }
                                         }
                                     }

                                     // Ends a drag. The preview sentinels are reset on every
                                     // release, including a right-button release, which returns
                                     // right after.
                                     public void mouseReleased(MouseEvent evt) {
                                         lastMoveX = -1;
                                         lastMoveY = -1;

                                         if (evt.getButton()==MouseEvent.BUTTON3){ return;}

                                         // Modes 0 and 31 both finish with moveminiClose, and
                                         // modus 30 finishes with moveminiClosePower. Only these
                                         // modes reach a close call, and only if a drag started on
                                         // an object.
                                         if ((modus == 0 || modus == 31) && obj1 != null) {

                                             if (modus == 31) {
                                             }

                                             // Release resets status to 0 but keeps obj1 set.
                                             // mouseDragged checks status, so a later drag that
                                             // starts on empty space does not move the old object.
                                             constru.moveminiClose(obj1);

                                             status = 0;
                                             repaint();
                                         } if (modus == 30  && obj1 != null) {

                                             constru.moveminiClosePower(obj1);


                                             status = 0;
                                             repaint();
                                         }

                                     }
                                 }
                                 );
        // mouseMoved runs while no button is held. It updates the cursor and draws the preview for
        // tools whose first point is picked. mouseDragged runs while a button is held, and it pans
        // or moves.
        addMouseMotionListener(
                                       new MouseMotionAdapter() {
                                           public void mouseMoved(MouseEvent evt) {

                                               // pick=false keeps hovering from ever opening the
                                               // picker dialog. When several objects overlap, the
                                               // first hit is enough to decide the cursor.
                                               GeoObj symb = getObjectHit(evt.getX(), evt.getY(), vp,false);

                                               if (symb != null) {
                                                   Cursor cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
                                                   setCursor(cursor);
                                               } else {
                                                   Cursor normalc = new Cursor(Cursor.DEFAULT_CURSOR);
                                                   setCursor(normalc);
                                               }


                                               // Each preview uses XOR mode with white. Drawing the
                                               // same shape twice restores the pixels, so the old
                                               // shape is drawn again to erase it, and then the new
                                               // one is drawn.
                                               if (modus == 12 || modus == 13) { // Strecke oder Vektor
                                                   if (status == 1) {
                                                       // The first move after a press only records a
                                                       // position. Nothing is drawn yet, so there is
                                                       // nothing to erase.
                                                       if (lastMoveX < 0) {
                                                           //nur ganz am Anfang
                                                           lastMoveX = evt.getX();
                                                           lastMoveY = evt.getY();
                                                           return;
                                                       }

                                                       // getGraphics draws directly on screen outside
                                                       // paint, and each obtained context is disposed at
                                                       // the end. A later repaint wipes these XOR marks.
                                                       Graphics g = getGraphics();
                                                       g.setXORMode(Color.white);
                                                       //loeschen
                                                       g.drawLine(lastclickX, lastclickY, lastMoveX, lastMoveY);
                                                       // malen
                                                       g.drawLine(lastclickX, lastclickY, evt.getX(), evt.getY());

                                                       lastMoveX = evt.getX();
                                                       lastMoveY = evt.getY();
                                                       g.dispose();

                                                   }
                                               }

                                               // Midpoint preview: a circle of radius 4 pixels at
                                               // the screen midpoint of the click and the cursor.
                                               // For example, click (100,100) and cursor (120,140)
                                               // put it at (110,120).
                                               if (modus == 5) { // Mittelpunkt
                                                   if (status == 1) {
                                                       if (lastMoveX < 0) {
                                                           //nur ganz am Anfang
                                                           lastMoveX = evt.getX();
                                                           lastMoveY = evt.getY();
                                                           return;
                                                       }

                                                       Graphics g = getGraphics();
                                                       g.setXORMode(Color.white);
                                                       //loeschen
                                                       int pointsize = 4;
                                                       // Integer division gives the midpoint in whole
                                                       // pixels, and the same formula is used for erasing,
                                                       // so the erased oval matches the drawn one exactly.
                                                       g.drawOval((lastclickX + lastMoveX) / 2 - pointsize, (lastclickY + lastMoveY) / 2 - pointsize, 2 * pointsize, 2 * pointsize);
                                                       // malen
                                                       g.drawOval((lastclickX + evt.getX()) / 2 - pointsize, (lastclickY + evt.getY()) / 2 - pointsize, 2 * pointsize, 2 * pointsize);

                                                       lastMoveX = evt.getX();
                                                       lastMoveY = evt.getY();
                                                       g.dispose();

                                                   }
                                               }

                                               // Line preview: the segment from click to cursor is
                                               // extended by three times its own length on each
                                               // side. For example, click (100,100) and cursor
                                               // (110,100) give dx=10 and a line from x=70 to
                                               // x=140.
                                               if (modus == 2) { // Gerade durch 2 Punkte
                                                   if (status == 1) {
                                                       if (lastMoveX < 0) {
                                                           //nur ganz am Anfang
                                                           lastMoveX = evt.getX();
                                                           lastMoveY = evt.getY();
                                                           return;
                                                       }

                                                       Graphics g = getGraphics();
                                                       g.setXORMode(Color.white);
                                                       //loeschen
                                                       int dx = -lastclickX + lastMoveX;
                                                       int dy = -lastclickY + lastMoveY;
                                                       // The erase pass rebuilds dx and dy from the old
                                                       // cursor position, so it covers exactly the line
                                                       // drawn at that position.
                                                       g.drawLine(lastclickX - 3 * dx, lastclickY - 3 * dy, lastMoveX + 3 * dx, lastMoveY + 3 * dy);
                                                       // malen
                                                       dx = -lastclickX + evt.getX();
                                                       dy = -lastclickY + evt.getY();
                                                       g.drawLine(lastclickX - 3 * dx, lastclickY - 3 * dy, evt.getX() + 3 * dx, evt.getY() + 3 * dy);

                                                       lastMoveX = evt.getX();
                                                       lastMoveY = evt.getY();
                                                       g.dispose();

                                                   }
                                               }

                                               // Circle preview: centered at the click, with the
                                               // distance to the cursor as radius. For example,
                                               // click (0,0) and cursor (3,4) give radius 5 and an
                                               // oval box from (-5,-5) with width and height 10.
                                               if (modus == 3) { // Kreis durch 2 Punkte
                                                   if (status == 1) {
                                                       if (lastMoveX < 0) {
                                                           //nur ganz am Anfang
                                                           lastMoveX = evt.getX();
                                                           lastMoveY = evt.getY();
                                                           return;
                                                       }

                                                       Graphics g = getGraphics();
                                                       g.setXORMode(Color.white);
                                                       //loeschen
                                                       int radius = (int) Math.sqrt((lastclickX - lastMoveX) * (lastclickX - lastMoveX) + (lastclickY - lastMoveY) * (lastclickY - lastMoveY));
                                                       // The radius is truncated to an int before drawing.
                                                       // Erasing recomputes it from the stored lastMove
                                                       // values, so the same oval is hit again.
                                                       g.drawOval(lastclickX - radius, lastclickY - radius, 2 * radius, 2 * radius);
                                                       // malen
                                                       radius = (int) Math.sqrt((lastclickX - evt.getX()) * (lastclickX - evt.getX()) + (lastclickY - evt.getY()) * (lastclickY - evt.getY()));
                                                       g.drawOval(lastclickX - radius, lastclickY - radius, 2 * radius, 2 * radius);

                                                       lastMoveX = evt.getX();
                                                       lastMoveY = evt.getY();
                                                       g.dispose();

                                                   }
                                               }
                                           }

                                           public void mouseDragged(MouseEvent evt) {
                                               // oldx and oldy are not updated during the pan.
                                               // After each translate the grabbed world point lies
                                               // under the cursor again, so the next event measures
                                               // from the same point.
                                               if (modus == 101) {
                                                   double mx = vp.xS2W(evt.getX());
                                                   double my = vp.yS2W(evt.getY());
                                                   // The view is shifted by the world distance the
                                                   // cursor moved from the grabbed point, which is then
                                                   // under the cursor again.
                                                   vp.translate(oldx - mx, oldy - my);
                                                   repaint();
                                                   return;
                                               }


                                               // Moves need status 1, which mousePressed sets only
                                               // after a hit in a drag mode. A drag that starts on
                                               // empty space therefore changes nothing.
                                               if ((modus == 0 || modus == 31) && obj1 != null && status == 1) {

                                                   if (modus == 31) {
                                                   }

                                                   // The cursor position is passed to movemini in world
                                                   // coordinates. Modes 0 and 31 have no repaint here,
                                                   // while modus 30 calls repaint after each step.
                                                   constru.movemini(obj1,
                                                                           vp.xS2W(evt.getX()),
                                                                           vp.yS2W(evt.getY()));
                                               }
                                               if (modus == 30 && obj1 != null && status == 1) {
                                                   constru.moveminiPower(obj1,
                                                                                 vp.xS2W(evt.getX()),
                                                                                 vp.yS2W(evt.getY()));

                                                   repaint();
                                               }
                                           }
                                       }
                                       );


    }

    /**
     * Must be called before the first mouse event, since the handlers use mainwindow without a
     * null check.
     */
    public void setmw(DGSFelix dgsfelix) {
        mainwindow = dgsfelix;
    }

    /**
     * Convenience form that allows the picker dialog to open when the hit is ambiguous.
     */
    public GeoObj getObjectHit(int cx, int cy, Viewport vp){
	return getObjectHit(cx, cy, vp, true);
    }


    /**
     * Finds the object under a screen position. No hit returns null, and a single hit returns that
     * object. Among several hits, exactly one point wins. Otherwise the remembered primedObject
     * wins if it is hit again. Otherwise, with pick false, the first hit is returned, and with
     * pick true the user chooses from a list of names.
     */
    public GeoObj getObjectHit(int cx, int cy, Viewport vp, boolean pick) {
        int nrPoints = 0;
        int indexOfFirstHitPoint = -1;
        // Hits are collected in the iteration order of constru.getObjs().values(), and that order
        // decides which object counts as first when pick is false.
        LinkedList objecthitlist = new LinkedList();
        Iterator iter = constru.getObjs().values().iterator();
        int index=0;
        // Every object in the construction is tested with its own hit method, using the screen
        // coordinates and the viewport.
        while (iter.hasNext()) {
            GeoObj obj = (GeoObj) iter.next();
	     if (obj.hit(cx, cy, vp)) { // This one is hit
		  objecthitlist.add(obj);
		  if (obj instanceof GeoPoint) {
		      nrPoints++;
		      indexOfFirstHitPoint = index;
		  }
		  // index counts hits only, so indexOfFirstHitPoint is a position in objecthitlist rather
		  // than in the construction. For example, with a line, a point and a circle hit, the
		  // point's index is 1.
		  index++;
	     }
	}
        // With several hit points the point rule does not apply, because nrPoints must be exactly
        // 1.
        if (objecthitlist.size() == 0) {
            return null;
        } else if (objecthitlist.size() == 1) {
            return (GeoObj) objecthitlist.get(0);
        } else if (nrPoints == 1) { // return the point
            return (GeoObj) objecthitlist.get(indexOfFirstHitPoint);

        } else if (primedObject != null) {
            // prefer the object the user picked before, if it is hit again
            for (int i = 0; i < objecthitlist.size(); i++) {
                GeoObj g = (GeoObj) objecthitlist.get(i);
                // Comparison is by name, and the stored primedObject is returned rather than the
                // list entry.
                if (  g.name.equals(primedObject.name)) return primedObject;
            }
            // A remembered choice that is no longer among the hits is forgotten, so the next
            // ambiguous click asks again.
            primedObject=null;
	   }

	    // Without picking, the first hit is returned and primedObject stays unchanged, except that
	    // it was cleared above if it was not hit.
	    if (!pick){
		return (GeoObj) objecthitlist.get(0);
	}


	// more than one object hit: user must choose what object she wants
        String objlist[]=new String[objecthitlist.size()];
        // The picker shows object names in hit-list order. The returned index maps straight back
        // into objecthitlist.
        for (int i = 0; i < objecthitlist.size(); i++) {
            GeoObj g = (GeoObj) objecthitlist.get(i);
            objlist[i] =g.name;
        }
        
        // The picker opens near the click, offset by 30 and 50 pixels, with "None" as its empty
        // choice.
        StringPicker sp = new StringPicker(this.mainwindow.fr, "None", cx+30, cy+50, objlist );
        sp.show();
        // A result of -1 covers None, cancel and escape. It returns null and clears the remembered
        // choice.
        int res=sp.getResult();
        // none, canceled or escaped
        if (res ==-1) {primedObject=null;return null;}
        // otherwise we return the GeoObj, and prime that object
        primedObject= (GeoObj) objecthitlist.get(res);
        // The chosen object is remembered, so later clicks on the same overlap return it without
        // asking.
        return primedObject;
    }

    /**
     * Runs when a second object is picked in a two-click tool. The parameters obj1 and obj2 shadow
     * the field obj1, so reassigning them, as modus 6 does, has no effect outside this call. Each
     * case checks the object types, then adds the new object and its defining equations to constru
     * and to mainwindow's tables.
     */
    public void behandleKonst(GeoObj obj1, GeoObj obj2, double mx, double my, int x, int y) {

        // Modes 222 and 223 store the pair in OBJ1 and OBJ2 and raise status to 2, then return
        // before the generic handling below.
        if (modus == 222) { //Abstand zweier objekte
            if (status == 1) {

                // The objects are only stored; no equation is built in this step.
                OBJ1 = obj1;
                OBJ2 = obj2;

                status++;
                return;

            } else if (status == 2) {

            }

            modus = 0;
            constru.deselectAll();
            repaint();
        }


        if (modus == 223) { //Winkel dreier objekte
            if (status == 1) {
                OBJ1 = obj1;
                OBJ2 = obj2;


                status++;
                return;


            } else if (status == 2) {
            }
            modus = 0;

            constru.deselectAll();
            repaint();
        }

        // The name is chosen by mode before the switch. Only modes 4 and 5 use pointname in their
        // cases, and every other mode picks its name again with newLineName, newCircleName or
        // newSegmentName.
        String pointname = "";

        // Each newname call here takes a value from the shared counter, even when the case below
        // later fails its type check.
        if (modus == 4 || modus == 5) { // Schnittpunkte(4) oder Mittelpunkt (5)
            pointname = newname("P");
        }
        if (modus == 12) { // Strecke
            pointname = newname("S");
        }
        if (modus == 13) { // Vektor
            pointname = newname("V");
        }
        if (modus == 2 || modus == 6 ||modus == 10 ||modus == 226 ||modus == 227 ) { // Gerade
            pointname = newname("L");
        }
        if (modus == 3) { // Kreis mit 2 Punkten
            pointname = newname("C");
        }

        // Most cases act only when status is 1, meaning the first pick is stored. The cases for
        // 226 and 227 do not test status.
        switch (modus) {
	// Line through two points. The new line L satisfies La*x+Lb*y=Lc at both points, so each point
	// yields one equation of that form.
	case 2:
            if (status == 1) {
		 if (obj1 instanceof GeoPoint && obj2 instanceof GeoPoint) {
		      String newLineName = newLineName();
		      backupConstru();
		      // berechne die gerade durch die beiden punkte
                      
                      GeoPoint p1= (GeoPoint) obj1;
                      GeoPoint p2= (GeoPoint) obj2;
                      
                      // Start coefficients come from Utils.crossProduct of the homogeneous points
                      // (x1,y1,1) and (x2,y2,1). Its third component is negated to fit the form
                      // a*x+b*y=c.
                      double[] eq=Utils.crossProduct(p1.getX(), p1.getY(), 1, p2.getX(), p2.getY(),1);
                      double a=eq[0];
                      double b=eq[1];
                      double c=-eq[2];
                      

		      // The line is created with these start values, but it is kept on the points only by
		      // the two equations added next.
		      GeoObj l = new GeoLine(constru, newLineName, a, b, c, false);
		      constru.addObject(l);
		      mainwindow.objTable.addObject(l);
		      // For line g through points A and B this builds "ga*Ax+gb*Ay=gc"; the next equation
		      // does the same for B.
		      Equation eq1 = new Equation(newLineName + "a*" + p1.name + "x+" + newLineName + "b*" + p1.name + "y=" + newLineName + "c", constru);
		      constru.addEquation(eq1);
		      mainwindow.eqTable.addEquation(eq1);
		      Equation eq2 = new Equation(newLineName + "a*" + p2.name + "x+" + newLineName + "b*" + p2.name + "y=" + newLineName + "c", constru);
		      constru.addEquation(eq2);
		      mainwindow.eqTable.addEquation(eq2);
		      constru.fire();
		      repaint();
		      status = 0;

		 } else {
		      System.out.println("FEHLER gerade 2p ");
		 }
            }
	    break;
        // Circle centered at the first point and passing through the second.
        case 3:

            if (status == 1) {
		 if (obj1 instanceof GeoPoint && obj2 instanceof GeoPoint) {

		      String newCircleName = newCircleName();
		      backupConstru();

		      GeoPoint p1 = (GeoPoint) obj1;
		      GeoPoint p2 = (GeoPoint) obj2;

		      double cx = p1.getX();
		      double cy = p1.getY();
		      double sx = p2.getX();
		      double sy = p2.getY();


		      // The start radius is the Euclidean distance, for example 5 for centers (0,0) and
		      // (3,4).
		      double radius = Math.sqrt((cx - sx) * (cx - sx) + (cy - sy) * (cy - sy));

		      GeoObj c = new GeoCircle(constru, newCircleName, cx, cy, radius, false);
		      constru.addObject(c);
		      mainwindow.objTable.addObject(c);
		      Equation xgl = new Equation(newCircleName + "x=" + p1.name + "x", constru);
		      constru.addEquation(xgl);
		      mainwindow.eqTable.addEquation(xgl);
		      Equation ygl = new Equation(newCircleName + "y=" + p1.name + "y", constru);
		      constru.addEquation(ygl);
		      mainwindow.eqTable.addEquation(ygl);
		      // The radius is tied to the points in squared form,
		      // (Ax-Bx)*(Ax-Bx)+(Ay-By)*(Ay-By)=kr*kr, so no square root appears in the equation.
		      String radiusgl = "(" + p1.name + "x-" + p2.name + "x)*(" + p1.name + "x-" + p2.name + "x)+(" + p1.name + "y-" + p2.name + "y)*(" + p1.name + "y-" + p2.name + "y)=" + newCircleName + "r*" + newCircleName + "r";
		      Equation agl = new Equation(radiusgl, constru);
		      constru.addEquation(agl);
		      mainwindow.eqTable.addEquation(agl);
		      constru.fire();
		      repaint();
		      status = 0;
		 } else {
		      System.out.println("FEHLER kreis 2p ");
		 }
            }
	    break;
        // Intersection of two objects that are both non-points; if either pick is a point, nothing
        // happens.
        case 4: // Schnittpunkt irgendwie

		 if (status == 1) {
		      // der Schnittpunkt wird numerisch bestimmt

		      if (!(obj1 instanceof GeoPoint) && !(obj2 instanceof GeoPoint)) {
			   // start vector = aktuelle Clickposition
			   double initpoint[] = new double[2];
			   // The press position in world coordinates seeds the numeric search, so the
			   // intersection closest to the click is the likely result when several exist.
			   initpoint[0] = vp.xS2W(lastclickX);
			   initpoint[1] = vp.yS2W(lastclickY);

					// If no intersection is found (null result), the new point is placed under the
					// click, and the two pointOn equations plus relax then pull it onto both
					// objects.
					double result[] = Utils.calcIntersection(obj1, obj2, initpoint);
					double newx;
					double newy;

							  if (result == null) {// nichts gefunden
								 // ausweichloesung - Schnittpunkt wird unter den Klick gesetzt
				newx = initpoint[0];
				newy = initpoint[1];
							  } else {
				newx = result[0];
				newy = result[1];
							  }
			   backupConstru();
			   GeoPoint p = new GeoPoint(constru, pointname, newx, newy, false);
				constru.addObject(p);
				mainwindow.objTable.addObject(p);
							  // One pointOn equation per object keeps the point on both of them as
							  // the construction changes.
							  Equation eq1 = new Equation("pointOn", p, obj1, constru);
				Equation eq2 = new Equation("pointOn", p, obj2, constru);
				constru.addEquation(eq1);
				constru.addEquation(eq2);
				mainwindow.eqTable.addEquation(eq1);
				mainwindow.eqTable.addEquation(eq2);
						constru.relax();
				constru.fire();

						status = 0;
				repaint();
		      }
		 }
	    break;
	// Midpoint of two points, tied by the midpointX and midpointY equations.
	case 5:
		  if (status == 1) {
		      if (obj1 instanceof GeoPoint && obj2 instanceof GeoPoint) {
			   // pointname came from newname, which already returns an absent name. This check
			   // only aborts the click if hasObject disagrees.
			   if (constru.hasObject(pointname)) {
				System.out.println("DGSCanvas: Name existiert schon");
				status = 0;
				return;
			   }

			   // The start position is the average of the two points, for example (0,0) and (2,4)
			   // give (1,2).
			   double px = 0.5 * (((GeoPoint) obj1).getX() + ((GeoPoint) obj2).getX());
			   double py = 0.5 * (((GeoPoint) obj1).getY() + ((GeoPoint) obj2).getY());
			   backupConstru();
			   GeoObj p = new GeoPoint(constru, pointname, px, py, false);
				constru.addObject(p);
				mainwindow.objTable.addObject(p);

					// The Equation constructor receives both source names and the new name. The
					// built-in rules midpointX and midpointY supply the actual formulas.
					Equation eq1 = new Equation("midpointX", obj1.name, obj2.name, pointname, constru);
				Equation eq2 = new Equation("midpointY", obj1.name, obj2.name, pointname, constru);
				constru.addEquation(eq1);
				constru.addEquation(eq2);
				mainwindow.eqTable.addEquation(eq1);
				mainwindow.eqTable.addEquation(eq2);
				constru.fire();
				status = 0;
				repaint();
		      } else {
			   System.out.println("FEHLER midp 2p ");
		      }
		 }
	    break;
	// Perpendicular through a point. The order of the two picks does not matter, because the point
	// is swapped into first place.
	case 6: // Lot  (einem Objekt und dem senkrechten Vektor darauf)
	    if (status == 1) {

		 // Punkt soll obj1 sein, Gerade oder Vektor obj2
		 // tausche die objekte wenn noetig
		 if (obj2 instanceof GeoPoint && (obj1 instanceof GeoVector
						  || obj1 instanceof GeoLine)) {
		      // The swap changes only the parameters of this call.
		      GeoObj hilfs = obj2;
		      obj2 = obj1;
		      obj1 = hilfs;
		 }

		 // If the picks are not a point plus a line or vector, this case prints a message and adds
		 // nothing.
		 if (obj1 instanceof GeoPoint &&
			 (obj2 instanceof GeoVector || obj2 instanceof GeoLine)) {


		      String newLineName = newLineName();
		      backupConstru();

		      double px = ((GeoPoint) obj1).getX();

		      double py = ((GeoPoint) obj1).getY();

		      GeoObj l = null;


		      double vx, vy;
		      // The direction of obj2 is taken as (x,y) for a vector and as (b,-a) for a line with
		      // a*x+b*y=c.
		      if (obj2 instanceof GeoVector) {
			   vx = ((GeoVector) obj2).getX();
			   vy = ((GeoVector) obj2).getY();
		      } else { // Gerade
			   vx = ((GeoLine) obj2).getB();
			   vy = -((GeoLine) obj2).getA();
				}
				double vxn = vx;
				double vyn = vy;

				// vxn * x + vyn * y = c !
				// px * vxn + py * vyn = c !
				double c = px * vxn + py * vyn;

				l = new GeoLine(constru, newLineName, vxn, vyn, c, false);
				constru.addObject(l);

				mainwindow.objTable.addObject(l);

				Equation eq;
				Equation orth;


				// The first equation keeps the point on the new line. The second keeps the new
				// line's normal parallel to the vector, or orthogonal to the given line's normal.
				if (obj2 instanceof GeoVector) {
				     eq = new Equation(obj1.name + "x*" + newLineName + "a+" + obj1.name + "y*" + newLineName + "b=" + newLineName + "c", constru);
				     // For vector V and new line L this reads Vx*Lb-Vy*La=0, which means (La,Lb)
				     // is parallel to (Vx,Vy).
				     orth = new Equation(obj2.name + "x*" + newLineName + "b-" + obj2.name + "y*" + newLineName + "a=0", constru);
				} else {
				     eq = new Equation(obj1.name + "x*" + newLineName + "a+" + obj1.name + "y*" + newLineName + "b=" + newLineName + "c", constru);
				     // For a given line the normals must be orthogonal, so ga*La+gb*Lb=0.
				     orth = new Equation(obj2.name + "a*" + newLineName + "a+" + obj2.name + "b*" + newLineName + "b=0", constru);
				}
				constru.addEquation(eq);
				constru.addEquation(orth);
				mainwindow.eqTable.addEquation(eq);
				mainwindow.eqTable.addEquation(orth);
				constru.fire();
				status = 0;
				repaint();
		 } else {
		      System.out.println("FEHLER Lot!");
		 }
	    }
            break;
        // Parallel through a point. It needs the point as the first pick and has no swap and no
        // error message for other combinations.
        case 10: // Parallele durch einen Punkt
            if (status == 1) {

                if (obj1 instanceof GeoPoint &&
                        (obj2 instanceof GeoVector || obj2 instanceof GeoLine)) {


                    String newLineName = newLineName();
                    backupConstru();

                    double px = ((GeoPoint) obj1).getX();

                    double py = ((GeoPoint) obj1).getY();

                    GeoObj l = null;


                    double vx, vy;
                    if (obj2 instanceof GeoVector) {
                        vx = ((GeoVector) obj2).getX();
                        vy = ((GeoVector) obj2).getY();
                    } else { // Gerade
                        vx = ((GeoLine) obj2).getB();
                        vy = -((GeoLine) obj2).getA();
                    }
                    // The normal is the direction rotated by a quarter turn, (-vy,vx). For
                    // example, vector (1,0) gives normal (0,1), so a point (2,5) gives y=5.
                    double vxn = -vy;
                    double vyn = vx;

                    // vxn * x + vyn * y = c !
                    // px * vxn + py * vyn = c !
                    double c = px * vxn + py * vyn;

                    l = new GeoLine(constru, newLineName, vxn, vyn, c, false);
                    constru.addObject(l);

                    mainwindow.objTable.addObject(l);

                    Equation eq;
                    Equation orth;


                    // The orthogonality equation ties the new normal to the source. Vx*La+Vy*Lb=0
                    // keeps the normal at right angles to the vector.
                    if (obj2 instanceof GeoVector) {
                        eq = new Equation(obj1.name + "x*" + newLineName + "a+" + obj1.name + "y*" + newLineName + "b=" + newLineName + "c", constru);
                        orth = new Equation(obj2.name + "x*" + newLineName + "a+" + obj2.name + "y*" + newLineName + "b=0", constru);
                    } else {
                        eq = new Equation(obj1.name + "x*" + newLineName + "a+" + obj1.name + "y*" + newLineName + "b=" + newLineName + "c", constru);


                        // For a given line the normals must be parallel, so gb*La-ga*Lb=0.
                        orth = new Equation(obj2.name + "b*" + newLineName + "a-" + obj2.name + "a*" + newLineName + "b=0", constru);
                    }
                    constru.addEquation(eq);
                    constru.addEquation(orth);
                    mainwindow.eqTable.addEquation(eq);
                    mainwindow.eqTable.addEquation(orth);
                    constru.fire();
                    status = 0;
                    repaint();
                }
            }
            break;
        // Modes 12 and 13 both create a GeoVector anchored at the first point, with components
        // p2-p1. They differ only in the sixth constructor argument, which is true here and false
        // in modus 13.
        case 12: // Strecke zwischen 2 Punkten
            if (status == 1) {
                if (obj1 instanceof GeoPoint && obj2 instanceof GeoPoint) {
                    String newsegmentname = newSegmentName();
                    backupConstru();
                    GeoPoint p1 = (GeoPoint) obj1;
                    GeoPoint p2 = (GeoPoint) obj2;
                    double cx = p1.getX();
                    double cy = p1.getY();
                    double sx = p2.getX();
                    double sy = p2.getY();

                    // Start components are the coordinate differences, for example (3,4) for
                    // points (1,1) and (4,5).
                    GeoObj c = new GeoVector(constru, newsegmentname, p1, sx - cx, sy - cy, true, false);
                    constru.addObject(c);
                    mainwindow.objTable.addObject(c);

                    // The components are tied to the points, for example "ax=Bx-Ax", so moving
                    // either point updates the object.
                    String x_str = newsegmentname + "x=" + p2.name + "x-" + p1.name + "x";

                    Equation eq1 = new Equation(x_str, constru);
                    constru.addEquation(eq1);
                    mainwindow.eqTable.addEquation(eq1);
                    String y_str = newsegmentname + "y=" + p2.name + "y-" + p1.name + "y";

                    Equation eq2 = new Equation(y_str, constru);
                    constru.addEquation(eq2);
                    mainwindow.eqTable.addEquation(eq2);
                    constru.fire();
                    repaint();
                    status = 0;
                } else {
                    System.out.println("FEHLER strecke 2p ");
                }
            }
            break;
        // Same construction as modus 12, with false as the sixth GeoVector argument. The name
        // comes from the same newSegmentName sequence.
        case 13: // Vektor der 2 Punkte verbindet
            if (status == 1) {
                if (obj1 instanceof GeoPoint && obj2 instanceof GeoPoint) {

                    String newsegmentname = newSegmentName();
                    backupConstru();
                    GeoPoint p1 = (GeoPoint) obj1;
                    GeoPoint p2 = (GeoPoint) obj2;
                    double cx = p1.getX();
                    double cy = p1.getY();
                    double sx = p2.getX();
                    double sy = p2.getY();

                    // The vector starts at p1 and its components track p2-p1 through the two
                    // equations below.
                    GeoObj c = new GeoVector(constru, newsegmentname, p1, sx - cx, sy - cy, false, false);
                    constru.addObject(c);
                    mainwindow.objTable.addObject(c);
                    Equation eq1 = new Equation(newsegmentname + "x=" + p2.name + "x-" + p1.name + "x", constru);
                    constru.addEquation(eq1);
                    mainwindow.eqTable.addEquation(eq1);
                    Equation eq2 = new Equation(newsegmentname + "y=" + p2.name + "y-" + p1.name + "y", constru);
                    constru.addEquation(eq2);
                    mainwindow.eqTable.addEquation(eq2);
                    constru.fire();
                    repaint();
                    status = 0;
                } else {
                    System.out.println("FEHLER vektor 2p ");
                }
            }

            break;
        // Makes two existing lines or vectors perpendicular by adding one equation, with no new
        // object. Any other pair shows a message.
        case 26: // senkrecht

            if (status == 1) {
		 // Both picks must be a line or a vector. The type tests below then pick exactly one of
		 // the four equation forms.
		 if (  !(  (obj1 instanceof GeoLine ) || (obj1 instanceof GeoVector)) 
			   || !( (obj2 instanceof GeoVector) || (obj2 instanceof GeoLine) ) ){
		      JOptionPane.showMessageDialog(this, Msg.get("Ld2S"));


		 } else {

		      String eqstr="";
		      String obj1name=obj1.name;
		      String obj2name=obj2.name;
		      backupConstru();
		      // For two lines, the normals (a,b) must be orthogonal: g1a*g2a+g1b*g2b=0.
		      if (obj1 instanceof GeoLine && obj2 instanceof GeoLine){
			   eqstr=obj1name + "a*" + obj2name + "a+" + obj1name + "b*" + obj2name + "b";
		      }
		      // For a line and a vector, the vector must be parallel to the line's normal,
		      // -a*vy+b*vx=0. Either pick order gives the same formula.
		      if (obj1 instanceof GeoLine && obj2 instanceof GeoVector){
			   eqstr= "-"+obj1name + "a*" + obj2name + "y+" + obj1name + "b*" + obj2name + "x";
		      }
		      if (obj2 instanceof GeoLine && obj1 instanceof GeoVector){
			   eqstr= "-"+obj2name + "a*" + obj1name + "y+" + obj2name + "b*" + obj1name + "x";
		      }
		      // For two vectors, the dot product must be zero.
		      if (obj1 instanceof GeoVector && obj2 instanceof GeoVector){
			   eqstr= obj1name + "x*" + obj2name + "x+" + obj1name + "y*" + obj2name + "y";
		      }
		      eqstr+= "=0";

		      Equation eqlot=new Equation(eqstr,constru);
		      constru.addEquation(eqlot);
		      mainwindow.eqTable.addEquation(eqlot);
		      constru.relax();
		      constru.fire();
		      status = 0;
		      repaint();
		 }
		 // status is reset and the canvas repainted on both the success and the message path.
		 repaint();
		 status = 0;
            }
            break;
        // Makes two existing lines or vectors parallel by adding one equation. The structure
        // matches modus 26.
        case 27: //Parallel
	    if (status == 1) {
		 if (!
			 (  (obj1 instanceof GeoLine ) || (obj1 instanceof GeoVector)) 
			 || !( (obj2 instanceof GeoVector) || (obj2 instanceof GeoLine) ) ){
		      JOptionPane.showMessageDialog(this, Msg.get("Pd2S"));


		 } else {

		      String eqstr="";
		      String obj1name=obj1.name;
		      String obj2name=obj2.name;
		      backupConstru();

		      // For two lines, the normals must be parallel: g1a*g2b-g1b*g2a=0.
		      if (obj1 instanceof GeoLine && obj2 instanceof GeoLine){
			   eqstr=obj1name + "a*" + obj2name + "b-" + obj1name + "b*" + obj2name + "a";
		      }
		      // For a line and a vector, the vector must be orthogonal to the line's normal,
		      // a*vx+b*vy=0.
		      if (obj1 instanceof GeoLine && obj2 instanceof GeoVector){
			   eqstr= obj1name + "a*" + obj2name + "x" + "+" + obj1name + "b*" + obj2name + "y";
		      }
		      if (obj2 instanceof GeoLine && obj1 instanceof GeoVector){
			   eqstr= obj2name + "a*" + obj1name + "x" + "+" + obj2name + "b*" + obj1name + "y";
		      }
		      if (obj1 instanceof GeoVector && obj2 instanceof GeoVector){
			  // For two vectors, the 2D cross product must be zero.
			  eqstr= obj1name + "x*" + obj2name +"y"+"-"+ obj1name + "y*" + obj2name + "x";
		      }
		      eqstr+= "=0";

		      Equation eqlot=new Equation(eqstr,constru);
		      constru.addEquation(eqlot);
		      mainwindow.eqTable.addEquation(eqlot);
		      constru.relax();
		      constru.fire();
		      status = 0;
		      repaint();
		 }
		 repaint();
		 status = 0;
	    }
            break;
        // Glues an existing point onto another object, which may also be a point, using one
        // pointOn equation and no new object.
        case 28: //Punkt auf Gerade/Vektor/Kreis/Kurve oder Punkt festkleben

            if (status == 1) {
                if (obj1 instanceof GeoPoint && (obj2 instanceof GeoPoint || obj2 instanceof GeoVector || obj2 instanceof GeoLine || obj2 instanceof GeoCircle || obj2 instanceof GeoCurve)) {

		     Equation pointon;

		     // The equation is built before the history push, so an invalid combination can be
		     // rejected without leaving a history entry.
		     pointon = new Equation("pointOn",(GeoPoint) obj1, obj2, constru);

		     // isok and lastError report whether the Equation constructor could build the pointOn
		     // form for this pair. On failure nothing is added.
		     if (! pointon.isok){
			  System.out.println("GlueTo fehler: "+pointon.lastError);
			  status = 0;
			  repaint();
			  return;
		     }



		     // After the equation is added, the point is moved straight to obj2.projectTo of its
		     // current coordinates. For vectors two inequalities follow, and relax then settles
		     // the whole construction.
		     backupConstru();
		     constru.addEquation(pointon);
					mainwindow.eqTable.addEquation(pointon);


					// schiebe punkt nun auf das Objekt
					obj1.setCoords(obj2.projectTo(obj1.getCoords()));

					// auf einem Vektor muss der Punkt zwischen Anfang und Ende bleiben
					if (obj2 instanceof GeoVector){
			     GeoVector vec=(GeoVector) obj2;
			     Equation ungl1=new Equation(vec.ungl1(obj1.name)+">=0",constru);
			     constru.addEquation(ungl1);
			     mainwindow.eqTable.addEquation(ungl1);
			     Equation ungl2=new Equation(vec.ungl2(obj1.name)+">=0",constru);
			     constru.addEquation(ungl2);
			     mainwindow.eqTable.addEquation(ungl2);
					}


		     constru.relax();

		     constru.fire();
		     status = 0;
		     repaint();
                }
            }
            break;
						
        // Perpendicular bisector of two points. The normal is the connecting vector p2-p1, and the
        // line passes through the midpoint.
        case 179:
	    if (status == 1) {

			// Mittelsenkrechte

                if (obj1 instanceof GeoPoint && obj2 instanceof GeoPoint) {

                    String newlinename = newLineName();
                    backupConstru();
                    double x1=((GeoPoint) obj1).getX();
                    double y1=((GeoPoint) obj1).getY();
                    double x2=((GeoPoint) obj2).getX();
                    double y2=((GeoPoint) obj2).getY();

			// Normalenvektor ist die Verbindung der Punkte, die Gerade geht durch die Mitte
					double a=(x2-x1);
					// The normal is (x2-x1, y2-y1) and c is its dot product with the midpoint. For
					// example, points (0,0) and (2,0) give 2*x+0*y=2, which is x=1.
					double b=(y2-y1);
					double c=(x2-x1)/2*(x1+x2)+(y2-y1)/2*(y1+y2);

                    GeoObj l = new GeoLine(constru, newlinename, a,b,c, false);
                    constru.addObject(l);
                    mainwindow.objTable.addObject(l);

                    // The midpoint equation is multiplied by 2 to avoid fractions:
                    // La*(Ax+Bx)+Lb*(Ay+By)=2*Lc.
                    Equation eq1 = new Equation(newlinename + "a*(" + obj1.name + "x+" + obj2.name + "x)+"+newlinename+"b*("+obj1.name+
                        "y+"+obj2.name+"y)=2*"+newlinename+"c",
                        constru);

                    // Lb*(Bx-Ax)-La*(By-Ay)=0 keeps the normal (La,Lb) parallel to the connecting
                    // vector.
                    Equation senk = new Equation(newlinename + "b*(" + obj2.name + "x-" + obj1.name + "x)-"+newlinename+"a*("+obj2.name+
                        "y-"+obj1.name+"y)=0",
                        constru);

                    constru.addEquation(eq1);
                    constru.addEquation(senk);
                    mainwindow.eqTable.addEquation(eq1);
                    mainwindow.eqTable.addEquation(senk);

                    constru.fire();
                    status = 0;
                    repaint();
                }
            }
            break;
	// Equal length of two vectors, stated with squared components so that no square root is
	// needed. Any other pair shows a message.
	case 225: // Laenge gleich von Objekten

	     if (status==1){
		  if ((obj1 instanceof GeoVector) && (obj2 instanceof GeoVector)) {
		       backupConstru();
		       String obj1name=obj1.name;
		       String obj2name=obj2.name;
		       
		       // For vectors a and b this gives "ax^2+ay^2=bx^2+by^2".
		       String eqstr=obj1name+"x^2+"+obj1name+"y^2="+obj2name+"x^2+"+obj2name+
			    "y^2";
		       Equation eq2=new Equation(eqstr,constru);
		       constru.addEquation(eq2);
		       mainwindow.eqTable.addEquation(eq2);
		       constru.relax();
		       constru.fire();
		       status = 0;
		       repaint();
		  } else {
		       JOptionPane.showMessageDialog(this, Msg.get("Dekleq"));
		  }
		  
		  repaint();
		  status = 0;
	     }
	    break;    
	// Angle bisector of two lines or vectors. Both modes build the same incidence equation and
	// differ only in the angle equation chosen below.
	case 226: // winkelhalbierende
	case 227:
	     // Runs whenever behandleKonst is called in these modes, with no status check. Both picks
	     // must be lines or vectors.
	     if (!
		 (  (obj1 instanceof GeoLine ) || (obj1 instanceof GeoVector)) 
		 || !( (obj2 instanceof GeoVector) || (obj2 instanceof GeoLine) ) ){
		  JOptionPane.showMessageDialog(this, Msg.get("Pd2S"));
	     } else {
		  String newlinename=newLineName();
		  backupConstru();
		  
		  String obj1name=obj1.name;
		  String obj2name=obj2.name;
		  
		  String obj1a=obj1name+"a";
		  String obj1b=obj1name+"b";
		  String obj1c=obj1name+"c";
		  String obj2a=obj2name+"a";
		  String obj2b=obj2name+"b";
		  String obj2c=obj2name+"c";
		  
		  // The equation sets the 3x3 determinant of rows (La,Lb,Lc), (a1,b1,c1) and (a2,b2,c2) to
		  // zero, which is the condition that the three lines share a point. The bisector
		  // therefore passes through the intersection of the two inputs.
		  String eg=newlinename+"a*("+obj1b+"*"+obj2c+"-"+obj1c+"*"+obj2b+
		    ")-"+newlinename+"b*("+obj1a+"*"+obj2c+"-"+obj1c+"*"+obj2a+")+"+newlinename+"c*("+obj1a+"*"+obj2b+"-"+obj1b+"*"+obj2a+")";
		  
		  // Vektoren werden wie Geraden mit a=-y, b=x behandelt
		  if (obj1 instanceof GeoVector){
		       // A vector enters the determinant as the line with a=-vy and b=vx. Its c comes from
		       // getCExpr, and varReplace swaps whole variable names.
		       eg=Utils.varReplace(eg,obj1name+"a","(-"+obj1name+"y)");
		       eg=Utils.varReplace(eg,obj1name+"b",obj1name+"x");
		       eg=Utils.varReplace(eg,obj1name+"c",((GeoVector)obj1).getCExpr());
		  }
		  if (obj2 instanceof GeoVector){
		       eg=Utils.varReplace(eg,obj2name+"a","(-"+obj2name+"y)");
		       eg=Utils.varReplace(eg,obj2name+"b",obj2name+"x");
		       eg=Utils.varReplace(eg,obj2name+"c",((GeoVector)obj2).getCExpr());
		  }
		  eg+="=0";
		  String ph;
		  // For 227, 2*L_ph equals the sum of the two _ph values. For 226, pi is added to the left
		  // side, so the new line's _ph is lower by pi/2. For example, inputs at 0 and pi/2 give
		  // pi/4 in modus 227 and -pi/4 in modus 226.
		  if (modus==227){
		       ph="2*"+newlinename+"_ph=" +obj1name+"_ph+"+obj2name+"_ph";
		  } else {
		       ph="2*"+newlinename+"_ph+pi=" +obj1name+"_ph+"+obj2name+"_ph";
		  }

		  // The line is created with the fixed coefficients 1, 2, 3. Its position relative to the
		  // inputs comes only from the two equations added next and from relax.
		  GeoLine l=new GeoLine(constru,newlinename, 1,2,3,false);
		  constru.addObject(l);
		  mainwindow.objTable.addObject(l);

		  // The angle equation is added before the incidence equation, and relax runs only after
		  // both are present.
		  Equation eqdgs=new Equation(ph,constru);

		  constru.addEquation(eqdgs);
		  mainwindow.eqTable.addEquation(eqdgs);

		  Equation eqmaxima=new Equation(eg,constru);

		  constru.addEquation(eqmaxima);
		  mainwindow.eqTable.addEquation(eqmaxima);
		  constru.relax();
		  constru.fire();
		  status = 0;
		  repaint();
	     }
	     repaint();
	     status = 0;
	     break;
	// Unknown modes, and modes 222 and 223 once they have reset modus to 0, only print a message.
	default:
	    System.out.println("Keine Aktion im Modus "+modus);
	}
        // Every path that reaches the end of the switch clears the selection and notifies
        // listeners. Early returns inside cases skip this step.
        constru.deselectAll();
        constru.fire();
    }

    /**
     * Returns the prefix followed by the first counter value whose name is absent. Each try takes
     * a new value from constru.incCounter, so the counter is shared by all prefixes. For example,
     * after F3 was issued, newname("L") can give L4 at the earliest.
     */
    public String newname(String s) {

        while (true) {
            // The loop has no upper bound; it stops only when getObj returns null for the
            // candidate name.
            int co = constru.incCounter();
            String nameToCheck = s + co;
            if (null == constru.getObj(nameToCheck)) {
                return nameToCheck;
            }
        }


    }


    /**
     * Point names are tried in order: the single letters A to Z, then A1 to A9, B1 to B9 and so on
     * up to Z9, which adds 234 more names, and finally PP plus a counter value. For example, with
     * A and B taken the result is C.
     */
    public String newPointName() {
	     // try all letters from A to Z
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // The first free single letter is returned. Names with digits are only tried once all 26
        // single letters are in use.
        for (int pos = 0; pos < letters.length(); pos++) {
            String nameToCheck = letters.substring(pos, pos + 1);
            if (null == constru.getObj(nameToCheck)) {
                return nameToCheck;
            }
        }
	     // try all letters from A to Z plus numbers (A1,A2,..., B1, B2,...)
        for (int pos = 0; pos < letters.length(); pos++) {
            for (int i = 1; i < 10; i++) {
                String nameToCheck = letters.substring(pos, pos + 1) + i;
                if (null == constru.getObj(nameToCheck)) {
                    return nameToCheck;
                }
            }
        }
	      // fall back to counter based names PP1, PP2, ...
        return newname("PP");
    }

    /**
     * Circle names are tried in the order k1 to k9, then c1 to c9, and then C plus a counter
     * value. Single letters are never used here.
     */
    public String newCircleName() {
        String letters = "kc";
        for (int pos = 0; pos < letters.length(); pos++) {
            for (int i = 1; i < 10; i++) {
                String nameToCheck = letters.substring(pos, pos + 1) + i;
                if (null == constru.getObj(nameToCheck)) {
                    return nameToCheck;
                }
            }
        }

        // The fallback prefix C also appears in newSegmentName, but newname still returns only
        // names that are absent.
        return newname("C");
    }


    /**
     * Names for segments and vectors: first the single letters in the string (which has no i to
     * q), then the same letters with digits 1 to 9, then C plus a counter value.
     */
    public String newSegmentName() {
        String letters = "abcdefghrstuvwxyz";
        for (int pos = 0; pos < letters.length(); pos++) {
            String nameToCheck = letters.substring(pos, pos + 1);
            if (null == constru.getObj(nameToCheck)) {
                return nameToCheck;
            }
        }
        for (int pos = 0; pos < letters.length(); pos++) {
            for (int i = 1; i < 10; i++) {
                String nameToCheck = letters.substring(pos, pos + 1) + i;
                if (null == constru.getObj(nameToCheck)) {
                    return nameToCheck;
                }
            }
        }
        // With all 170 letter-based names taken, the counter-based name is returned.
        return newname("C");
    }

    /**
     * Line names are tried in the order g, h, l, then g1 to g9, h1 to h9, l1 to l9, and finally g
     * plus a counter value.
     */
    public String newLineName() {
        String letters = "ghl";
        for (int pos = 0; pos < letters.length(); pos++) {
            String nameToCheck = letters.substring(pos, pos + 1);
            if (null == constru.getObj(nameToCheck)) {
                return nameToCheck;
            }
        }
        for (int pos = 0; pos < letters.length(); pos++) {
            for (int i = 1; i < 10; i++) {
                String nameToCheck = letters.substring(pos, pos + 1) + i;
                if (null == constru.getObj(nameToCheck)) {
                    return nameToCheck;
                }
            }
        }
        // The counter fallback gives names such as g12, which can also appear in the loop above
        // for single digits only. newname skips any name that is already taken.
        return newname("g");
    }


    /**
     * Only the tool number is changed. status and obj1 are left as they are, so a first pick from
     * the previous tool carries into the next click.
     */
    public void setMode(int modno) {
        this.modus = modno;
    }

    /**
     * Draws in layers: background, then the grid at whole world units, then the axes, then the
     * construction's text, and finally each object on top.
     */
    public void paint(Graphics g) {
        if (g == null) {return ; }

        // The background is filled over the full viewport size before anything else, so an earlier
        // frame never shows through.
        g.setColor(copt.bgcolor);
        g.fillRect(0, 0, vp.width, vp.height);
        // Gitter zeichnen
        if (vp != null) {
            g.setColor(copt.gridcolor);
            // Vertical grid lines are drawn at each integer x from floor(xmin) to floor(xmax). For
            // example, xmin -10.3 and xmax 10 give lines at -11 to 10.
            for (int i = (int) Math.floor(vp.xmin); i <= (int) Math.floor(vp.xmax); i++) {
                g.drawLine(vp.xW2S(i), 0, vp.xW2S(i), vp.height);
            }
            // Horizontal lines go one unit past floor(ymax), so the top edge is covered even when
            // ymax lies between integers.
            for (int i = (int) Math.floor(vp.ymin); i <= (int) Math.floor(vp.ymax) + 1; i++) {
                g.drawLine(0, vp.yW2S(i), vp.width, vp.yW2S(i));
            }
            g.setColor(copt.axescolor);
            // Koordinatenachsen zeichnen
            g.drawLine(vp.xW2S(0), 0, vp.xW2S(0), vp.height);
            // The axes are the lines through world 0 and are drawn in axescolor over the grid.
            g.drawLine(0, vp.yW2S(0), vp.width, vp.yW2S(0));
        }

        // The construction's text is split on "<br>" and drawn in black, one line every 16 pixels,
        // starting at y=20.
        String felixtext = constru.getFelixText();
        if (felixtext != null && !felixtext.equals("")) {
		  String linien[] = felixtext.split("<br>");
            g.setColor(Color.black);
		  for (int i = 0; i < linien.length; i++) {
                g.drawString(linien[i], 10, 20 + 16 * i);
		  }
        }
		// Zeichnen an die Objekte delegieren
        Iterator iter = constru.getObjs().values().iterator();

        // Each object draws itself in iteration order, so objects later in getObjs() are drawn
        // over earlier ones.
        while (iter.hasNext()) {
            GeoObj obj = (GeoObj) iter.next();
            obj.paint(g, vp);
        }
    }

    /**
     * Length of the viewport's diagonal in world units. For example, a 20 by 15 world range gives
     * 25.
     */
    public double diagonal() {
        return Math.sqrt((vp.xmax - vp.xmin) * (vp.xmax - vp.xmin) + (vp.ymax - vp.ymin) * (vp.ymax - vp.ymin));
    }

    /**
     * Lists every object's toString on its own line, each prefixed with "Objekt: ".
     */
    public String toString() {
        String result = "";
        Iterator iter = constru.getObjs().values().iterator();

        while (iter.hasNext()) {
            GeoObj obj = (GeoObj) iter.next();
            result += "Objekt: " + obj.toString() + "\n";
        }
        return result;
    }

    /**
     * Rebuilds the viewport to span x from -10 to 10, with a y range that keeps the component's
     * aspect ratio.
     */
    public void init() {
        double ymax;
        double ymin;

        // ymax is 20*h/w and both y bounds are halved below, so the y range is ±10*h/w. For
        // example, 800x600 gives 15 and a range of -7.5 to 7.5, matching the 20-unit width at the
        // same scale.
        ymax = 20.0 * getBounds().height / getBounds().width;
        ymin = -ymax;

        // Replacing vp discards any panning. Screen and world coordinates change immediately for
        // all handlers.
        vp = new Viewport(getBounds().width, getBounds().height, -10, 10, ymin / 2, ymax / 2);
        vp.scaleY();
    }

    /**
     * Returns the canvas to its starting state: a new viewport, an empty construction, default
     * options, drag mode with no pick, and the name counter at 0.
     */
    public void reset() {
        init();
        constru.reset();
        copt = new DGSCanvasOptions();
        modus = 0;
        status = 0;
        // Resetting the counter makes newname start again from the lowest numbers, because
        // constru.reset has just been called.
        constru.setCounter(0);

        repaint();


    }


}
