import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Shared state for all objects: coordinates co with their variable names vars at matching indices,
 * two spherical variables, and display flags.
 */
public abstract class GeoObj{
    // Ein Geometrisches Objekt ist die Basisklasse für alle geometrischen Objekte, 
    //macht die Verarbeitung darstellung etc.
    // Variablen geprefixt mit $name
    //.$spVars[0] und $spVars[1] sind die sphärischen Variablen.
    
    static final double numeps=1/1.0d/10000000000d;
    public String name;
    boolean visible,exists,selected,isbasic,showName;
    Color col; // Farbe der Darstellung
    double [] co; // Koordinaten
    String [] vars; // Namen der Variablen
    public DGSConstruction constru; // Construction this object belongs to
    boolean needsrecalc; // Ob der Wert neu berechnet werden musz.
    String [] spVarNames; // 0,1 Namen der sphärischen Variablen
    
    public GeoObj(DGSConstruction constru,String name){
    	String name1=name.trim(); // Leerzeichen am Anfang und ende entfernen
    	// Appends the value returned by constru.incCounter() until the name is free, so two
    	// objects never get the same name.
    	while (constru.getObj(name1)!=null){ // Um zu verhindern, dasz ein existierender Name benutzt wird.
    		name1=name1+constru.incCounter();
    	}
    	// The comparison is made against the untrimmed argument, so a name that only loses
    	// whitespace is also reported.
    	if (!name1.equals(name)) System.out.println("Name set to"+name1);
    	this.name=name1;
    	this.constru=constru;
	col=Color.red;
	visible=true;
	exists=true;
	selected=false;
	isbasic=true;
	showName=true;
	needsrecalc=false;
    }
    /** Setzt die Koordinaten aus den sphärischen Parametern.
     */
    public abstract void setSph(double sph[]);
    /** Liefert die sphärischen Parameter des Objekts.
     */
    public abstract double[] getSph();
    /** Regeln, die vars aus den spVarNames ausdrücken.
     */
    public abstract Vector <String []> getSphmEditorRules();
    /** Regeln, die spVarNames aus den vars ausdrücken.
     */
    public abstract Vector <String []> getInvSphmEditorRules();

    
    public void setColor(Color col) {
	this.col=col;
    }
    public void setColor(String s) {
	col=Utils.Str2Col(s);
    }
    public void setName(String name) {
	this.name=name;
    }
    public void setVisible(boolean val) {
	visible=val;
    }
    public void setExists(boolean val) {
	exists=val;
    }
    public void setSelected(boolean val) {
	selected=val;
    }
    public void setBasic(boolean val) {
	isbasic=val;
    }
    public void setShowName(boolean val) {
	showName=val;
    }
    public abstract boolean hit(int sx,int sy,Viewport vp); // Mouse-Click
    /** Setzt die Variable mit name var auf val
     */
    public abstract void setVar(String var,double val);
    /** Holt die Koordinaten des Objekts.
     */
    public double[] getCoords(){
	// Returns the internal array itself, so writes by the caller change the object.
	return co;
    }
    /** Setze die Koordinaten des Objekts, Achtung mit Abhängigkeiten!
     */
    public void setCoords(double[] dd){
    	// Arrays of the wrong length are rejected with only a console message. dd is stored as
    	// given, without normalizing or copying it.
    	if (co.length!=dd.length){
    		System.out.println("setCoords:"+name+": Fehler argscount!");
    		return;
    	}
    	co=dd;
    }
    /** Gleichung dafuer, dass der Punkt p auf dem Objekt liegt.
     */
    abstract public String eqPointOnStr(String p);
    /** Projiziert den Punkt [x,y] Orthogonal auf dieses Objekt und gibt ihn zurueck.
     */
    abstract double[] projectTo(double x,double y);
    abstract double[] projectTo(double[] x);
    /** Benennt das Objekt und seine Variablen um.
     * @param name Neuer Name. Alle vars werden mit name neu benannt,
     * bei allen spVars wird nur der Namensbereich angepasst.
     * @return Ersetzungs Vector um mit subs auf die neuen Variablen zu editieren
     */
    public Vector<SymBind> setNameGetSubs(String name){
    	Vector<SymBind> v=chVarNames(this.name,name);
    	this.name=name;
    	return v;
    }
    private Vector<SymBind> chVarNames(String oldname,String newname){
    	Vector<SymBind> v=new Vector<SymBind>();
    	for (int i=0;i<vars.length;i++){
    		String vname=vars[i];
    		// Keeps only the last character as the suffix, so every entry of vars must end in a
    		// one-character suffix such as "a" or "x".
    		vars[i]=newname+vname.substring(vname.length()-1,vname.length());
    		v.add(new SymBind(vname,vars[i]));
    	}
    	for (int i=0;i<spVarNames.length;i++){
    		String old=spVarNames[i];
    		int s=old.indexOf(Utils.mdelim);
    		// Spherical names without Utils.mdelim stay unchanged and produce no substitution.
    		if (s!=-1){
    			spVarNames[i]=newname+old.substring(s,old.length());
    			v.add(new SymBind(old,spVarNames[i]));
    			System.out.println("Variable umbenannt: "+old+"->"+spVarNames[i]);
    		}
    	}
    	return v;
    }
    /** Macht das als zahlen Vector.
     * @return .
     * <br>[var 1] [wert]
     * <br>[var 2] [value]
     */
    public Vector<NumBind> getSubslist(){
    	Vector<NumBind> s=new Vector<NumBind>();
    	// vars[i] is paired with co[i], so both arrays must have the same length.
    	for (int i=0;i<vars.length;i++){
    		s.add(new NumBind(vars[i],co[i]));
    	}
    	return s;
    }
    /** Macht das als zahlen Vector.
     * @return .
     * <br>[var 1] [wert]
     * <br>[var 2] [value]
     * <br>[spvar 0] [value]
     * <br>[spvar 1] [value]
     */
    public Vector<NumBind> getSubslistAll(){
    	Vector<NumBind> s=new Vector<NumBind>();
    	for (int i=0;i<vars.length;i++){
    		s.add(new NumBind(vars[i],co[i]));
    	}
    	// Spherical values are computed fresh from co, not stored.
    	double sph[]=getSph();
    	for (int i=0;i<spVarNames.length;i++){
    		s.add(new NumBind(spVarNames[i],sph[i]));
    	}
    	return s;
    }
    /** Ohne Wirkung in der Basisklasse.
     */
    public void applySubs(Vector<SymBind> subs){
    }
    /** 
     * @return OB das Objekt von der Variablen direkt (nicht nur indirekt) abhaengt.
     */
    public boolean hasVar(String var){
    	for (int i=0;i<vars.length;i++){
    		if (vars[i].equals(var)) return true;
    	}
    	return false;
    }
    /** Geht ueber spvars und vars
     * @return OB das Objekt von der Variablen abhaengt.
     */
    public boolean hasVarAll(String var){
    	for (int i=0;i<vars.length;i++){
    		if (vars[i].equals(var)) return true;
    	}
    	for (int i=0;i<spVarNames.length;i++){
    		if (spVarNames[i].equals(var)) return true;
    	}
    	return false;
    }
    /** 
     * @return Wert von Var, NaN falls ungueltig.
     */
    public double getValue(String var){
    	for (int i=0;i<vars.length;i++){
    		if (vars[i].equals(var)) return co[i];
    	}
    	return Double.NaN;
    }
    
    /** Setzt Var auf Value.
     */
    public void setValue(String var,double value){
    	// Writes co directly. Unlike GeoLine.setVar this does not normalize, and unknown names are
    	// ignored.
    	for (int i=0;i<vars.length;i++){
    		if (vars[i].equals(var)){
    			co[i]=value;
    			return;
    		}
    	}
    }
    
    /** Geht ueber spvars und vars
     * @return Wert von Var, NaN falls ungueltig.
     */
    public double getValueAll(String var){
    	for (int i=0;i<vars.length;i++){
    		if (vars[i].equals(var)) return co[i];
    	}
    	for (int i=0;i<spVarNames.length;i++){
    		if (spVarNames[i].equals(var)){
    			// getSph is computed again on every lookup.
    			return getSph()[i];
    		}
    	}
    	return Double.NaN;
    }
    public boolean isBasic(){
    	return isbasic;
    }
    public abstract void paint(Graphics g,Viewport v);
    public abstract String toString();
    public String [] getVars() {
	return vars;
    }
    public String getName() {
	return name;
    }
    public Color getColor() {
	return col;
    }
    public String getType() {
	if (this instanceof GeoPoint) return "point";
	if (this instanceof GeoLine) return "line";
	if (this instanceof GeoCircle) return "circle";
	if (this instanceof GeoVector) return "vector";
	if (this instanceof GeoCurve) return "curve";
	return "";
    }
    public abstract String forSave();
    public abstract String forMuPADSave();
    /**
     * The prefix is matched after trimming. Unknown types return null, which callers must handle.
     */
    public static GeoObj fromLoad(DGSConstruction constru, String line){
    	String line1=line.trim();
    	if (line1.startsWith("point")){
    		return GeoPoint.fromLoad(constru,line1);
    	}
    	if (line1.startsWith("line")){
    		return GeoLine.fromLoad(constru,line1);
    	}
    	if (line1.startsWith("vector")){
    		return GeoVector.fromLoad(constru,line1);
    	}
    	if (line1.startsWith("circle")){
    		return GeoCircle.fromLoad(constru,line1);
    	}
    	if (line1.startsWith("curve")){
    		return GeoCurve.fromLoad(constru,line1);
    	}
    	return null;
    }
}
