/*
 * Turns a relation string into a normalized expression `def`: the left side minus the bracketed
 * right side, wrapped in `-( )` for `<` and `<=`. `setup()` then parses `def` into `mTerm`, checks
 * every variable against the construction `co` and compiles `tc`. `getDefect()` reads the current
 * variable values from `co` into `x` and evaluates `tc`. Shortcut constructors build `def`
 * directly and then call the same `setup()`. `applySubs`, `renameVar` and `simplify` rewrite the
 * strings and rebuild. `forSave`/`fromLoad` round-trip `def0` and the comment.
 */
import java.util.Vector;

/** Gleichungen, Ungleichungen und Terme
 */
public class Equation implements Cloneable {
	/**
	 * Gates diagnostic output; 0 disables it, and some traces need a level above 5.
	 */
	private static int debugLevel=0;
	private static int verboseLevel=0;
	final static int equation=0;
	final static int inequation=1;
	final static int term=2;
	/**
	 * Chosen in `setup0` from the relational operator; `getDefect` clamps only for `inequation`,
	 * and `toString` prints `=0` only for `equation`.
	 */
	int typ; // typ 0,1,2= equation,inequation, Term
	/**
	 * Normalized so that an equation holds when `def` is 0 and an inequality holds when `def` is
	 * at least 0.
	 */
	String def;
	String defm;  // def in java
 String def0;  // def im Aufruf

	                      // falls Ungleichung: Darzustellen def>=0,  nicht def<=0
	String[] vars;
	boolean isok;
	String comment;
	/**
	 * Evaluation buffer with one slot per `vars` entry; `setup` reallocates it and `getDefect`
	 * fills it in `vars` order.
	 */
	private double[] x;
	DGSConstruction co;
	public String lastError;
 JSTerm mTerm;
	Vector < JSTerm > conditions;
	TermCompiler tc;


	public Equation(String term, DGSConstruction l){
		setup0(term,l);
	}

	private void setup0(String term1, DGSConstruction l){
		String term=term1;
		// A blank input becomes the term `0`, which makes `isNull()` true.
		if(term.trim().equals("")) term="0"; 
		if(debugLevel>0) System.out.println("New Equation: "+term);
		mTerm=null;
		// replace superscript 2 and 3  ( used for m^2,km^3) ..
		// TODO:  passiert nicht bei onX   !?  onY!?
		term=term.replace("\u00B2","^2");
		term=term.replace("\u00B3","^3");
			 def0=term;
		String rhs=Utils.rhs(term);
			 // Example: `a=b+1` gives `a-(b+1)`, while `a=0` gives just `a`.
			 if(rhs.trim().equals("0")) defm=Utils.lhs(term);
			 else defm = Utils.lhs(term)+"-("+rhs+")";
		co=l;
		lastError="";

		if(rhs.trim().equals("0"))	 def=Utils.lhs(term);
		else def=Utils.lhs(term)+"-"+"("+Utils.rhs(term)+")";
		String oper = Utils.relOp(term).trim();
		System.out.println("** Konstruktor Equation:"+term+" operator:"+oper+"|");
				 // Example: `a<b` ends as `inequation` with `def` `-(a-(b))`, while `defm` stays
				 // `a-(b)`; an unrecognized operator falls back to `equation`.
				 if(oper.equals("="))             typ=equation;
				 else if(oper.equals(""))         typ=Equation.term;
		  else if(oper.equals(">") ||  oper.equals(">=") ) {
			   typ=inequation;}
			 else if(oper.equals("<") ||  oper.equals("<=") ) {
				 typ=inequation;    def ="-("+def+")";}
			 else typ=equation;          // TODO: interval etc..

			 comment="";
			 isok=true;
			 // On failure `isok` stays false, so callers such as `fromLoad` must check it.
			 if(!setup()){ isok=false; return;};
			 if(debugLevel>0) System.out.println("equation:Ende Konstruktor:New Equation: "+term+" wurde zu def="+def+" mit "+vars.length+" Variablen ; typ="+typ);
	}



	/** 
	 * Vorgaenge onX und onY sind Abkuerzungen */
	public Equation(String vorgang, String name, DGSConstruction l){
		co=l;
		isok=true;
		lastError="";
		mTerm=null;
		if(vorgang.equals("onX")){
			typ=equation;
			comment=name+" liegt auf der X-Achse";
			// For point `P` the equation becomes `Py=0`.
			defm=def =name+"y" ;
			def0=defm+"=0";
			if(!setup()){ isok=false; return;};}
		if(vorgang.equals("onY")){
			typ=equation;
			comment=name+" liegt auf der Y-Achse";
			defm=def =name+"x" ;
			def0=defm+"=0";
			if(!setup()){ isok=false; return;};}
	}


	/** Check whether a term (named obj) has something in common with this equation*/
	public boolean hasObject(String obj){
		System.out.println("hasObject("+obj+")");
		GeoObj go=co.getObj(obj);                 if(go==null) return false;
		String[] omvars=go.vars;                  if(omvars==null) return false;
		for(int i=0;i<omvars.length;i++) {
			System.out.println("  "+mTerm+":hasObject("+obj+"):"+omvars[i]+" Ergebnis:"+mTerm.hasVar(omvars[i]));
			if(mTerm.hasVar(omvars[i])) return true;
		}
		String []spVar=go.spVarNames;  if(spVar==null) return false;
		for(int i=0;i<spVar.length;i++){ if(mTerm.hasVar(spVar[i])) return true; }	
		return false;
	}


	/**
	 Vorgang pointOn: der Punkt po liegt auf dem Objekt o
		    */
    // TODO: Umbenennen in ConstrFromObj
	public Equation(String vorgang, GeoPoint po, GeoObj o, DGSConstruction l){
		co=l;
		isok=true;
		lastError="";
		mTerm=null;    // !
	  if(vorgang.equals("pointOn")){
			   typ=equation;
		    comment=po.name+" liegt auf "+o.name;
		    if(debugLevel>5) System.out.println("Equation:"+comment);
		    // The object supplies the expression that is zero when the point lies on it.
		    defm=def =o.eqPointOnStr(po.name);
		    if(debugLevel>5) System.out.println("Equation:defm="+defm);
		    def0= def+"=0";
		    if(!setup()){ isok=false; return;};}
	}
	
	/**
	 * vorgänge: midpointX, midpointY , 
	 * a: Dreieckspunkt, b: Dreieckspunkt, mpt: Name des Mittelpunkts
	 */
 public Equation(String vorgang, String a, String b, String mpt,  DGSConstruction l){
		 	co=l;
		 	isok=true;
		 	lastError="";
			   if(vorgang.equals("midpointX")){
					   typ=equation;
				    comment="x coordinate: "+mpt+" is midpoint of "+a+" and "+b;
				    // Example: `a`=`A`, `b`=`B`, `mpt`=`M` gives `def` `2*Mx-Ax-Bx`.
				    def0="2*"+mpt+"x=" +   a+"x+"+b+"x" ;
				    defm=def ="2*"+mpt+"x-"+a+"x-"+b+"x" ;
				    if(!setup()){ isok=false; return;};}
			   if(vorgang.equals("midpointY")){
					   typ=equation;
				    comment="y coordinate: "+mpt+" is midpoint of "+a+" and "+b;
				    def0="2*"+mpt+"y=" +   a+"y+"+b+"y" ;
				    defm=def ="2*"+mpt+"y-"+a+"y-"+b+"y" ;
				    if(!setup()){ isok=false; return;};}
    }



public boolean isNull(){
	return def0.trim().equals("0");
}

	public Object clone() throws AssertionError  {
		try{
		Equation h=(Equation)super.clone();
		h.def=new String(def);
		// The clone shares the same `JSTerm` reference, while `x` and `vars` get fresh arrays so
		// evaluation buffers are not shared.
		h.mTerm=mTerm;  // TODO:  Das ist ein consT, zum Glueck!
		h.defm=new String(defm);
		h.def0=new String(def0);
		h.typ=typ;
		h.isok=isok;
		h.comment=new String(comment);
		h.lastError=new String(lastError);
		// Needs a prior successful `setup`, since `x` and `vars` are dereferenced.
		h.x=new double[x.length];                                 for(int i=0;i<x.length;i++) h.x[i]=x[i];
		h.vars=new String[vars.length];                           for(int i=0;i<vars.length;i++) h.vars[i]=new String(vars[i]);
		h.co=co;
		return h;}
		catch(CloneNotSupportedException ex){throw new AssertionError();}
	}

	/**
	 * The substituted `mTerm` is replaced by a new parse of the rewritten `def` when `setup` runs.
	 */
	public void applySubs(Vector<SymBind>subs){
		mTerm=mTerm.subst(subs);              // TODO:  def.. loeschen?     
		for(int i=0;i<subs.size();i++) {
			def=  Utils.varReplace(def,  subs.get(i).name, subs.get(i).value);
			defm= Utils.varReplace(defm, subs.get(i).name, subs.get(i).value);
			def0= Utils.varReplace(def0, subs.get(i).name, subs.get(i).value);
		}
		if(!setup()){ isok=false; return;};
	}

	public void renameVar(String of,String to){
		def=  Utils.varReplace(def, of, to);
		defm=  Utils.varReplace(defm, of, to);
		def0=  Utils.varReplace(def0, of, to);
		// Reset first so a previously failed equation can become valid after renaming.
		isok=true;
		if(!setup()){ isok=false; return;};
	}

	public void simplify(){
		    // `def` takes the simplified form; `vars` is not recomputed, so `tc` is compiled with
		    // the old variable list.
		    mTerm=mTerm.expand().simplify(); 
				def=mTerm.toString(); 
				// A term keeps its old `def0`.
				if(typ==equation) def0=def+"=0";  // TODO: Typen 2 bleiben ohne Bindestrich?
				if(typ==inequation)  def0=def+">=0";
				TermCompiler h=tc;
		tc = new TermCompiler(Utils.elimPower(def),vars);
		if(tc==null){
			 System.out.println("Equation.setup: TermCompiler for simplify() failed");
			 System.out.println("   term="+Utils.elimPower(def)+" vars="+Utils.strArray(vars));
			 tc=h;}
		
	}

	  /**
	   * Order matters: parse, collect `vars` and size `x`, reject forbidden functions, gather
	   * conditions, require each variable to be known to `co`, then compile. Each failure sets
	   * `isok` false.
	   */
	  public boolean setup(){
		def=def.trim();
   // An empty `def` fails without setting `lastError`.
   if(def.equals("")) return false; // Faulenkonstruktor für Termobj
   mTerm=new JSTerm(def);
   if(mTerm.expr==null) { System.out.println(lastError="Equation.setup:Error: def="+def);   isok=false;      return false;}
	  vars=mTerm.varStrArray();
	  x=new double[vars.length];
			if(!mTerm.onlyAllowedFunctions()) {
			 System.out.println(lastError="Equation.setup:Error: Forbidden funcs");  
				isok=false;
				return false;
			}
			try{ conditions=mTerm.getConditions();}
			catch(Exception e) {System.out.println("Equation:setup:Fehler:"+e); lastError=Msg.get("eqsetuperr"); isok=false; return false;}
	  for(int i=0;i<vars.length;i++){
				   String s=vars[i];
					if(!co.hasVarAll(s))    {    lastError=Msg.get("unbekVar")+" "+s;       isok=false; return false;}
				vars[i]=s;
			}
		tc = new TermCompiler(Utils.elimPower(def),vars);
		if(tc==null){
			 System.out.println("Equation.setup: TermCompiler failed");
			 System.out.println("   term="+Utils.elimPower(def)+" vars="+Utils.strArray(vars));
		  isok=false;
				return false;
			}
	  return true;
	}


					/**
					 * Any non-equation, terms included, prints with `>0`.
					 */
					public String toString(){ String s=""; if(typ==equation)  s="=0"; else s=">0";   return def+s;}
					public String toString0(){return def;}
	public String TOString(){ String s=""; if(typ==equation)  s="=0"; else s=">0";   s+="  Vars=";
	 for(int i=0;i<vars.length;i++) s+=vars[i]+", ";
	 return def+s+"  Defekt:"+getDefect();
	}

	// TODO: Ausbauen
	public double evaluate(){
		return getDefect();
	}


	/**
	 * Returns 0 when satisfied; `stage` records in the log how far variable lookup got. Any
	 * exception yields NaN.
	 */
	public double getDefect() {
		double y;
		NumBindList L; int stage=0;
		try{
				if(co==null) System.out.println("L null");
				L=co.getSubslistAll();
				if(L==null) System.out.println("L null");
		}
		catch(Exception e){ y=Double.NaN;                         System.out.println("getDefect prep0-Fehler:"+e); return Double.NaN; }
		try{stage=1;
			if(vars==null) System.out.println("vars null");
				   for(int i=0;i<vars.length;i++) {
					 	if(debugLevel>5) System.out.println("         Now getting "+vars[i]);
							if(L.get(vars[i])==null) System.out.println("Das ist null!");
				        	x[i]= L.get(vars[i]).value;
						stage=3;
						if(debugLevel>5) System.out.println("         Now got"+vars[i]+"==="+x[i]);
				 }
		}
		catch(Exception e){ y=Double.NaN;                         System.out.println("getDefect prep1("+stage+")-Fehler:"+e); return Double.NaN; }

try{	y=tc.eval(x);}
		catch(Exception e){ y=Double.NaN;                         System.out.println("getDefect eval-Fehler:"+e); }
	// For an inequality a value of 3 becomes 0 and -2 stays -2, so only a violation shows as
	// nonzero.
	if(typ==inequation) if(y>=0.) y=0.;     // Ungleichungen werden so dargestellt
	return y;
}

 public Vector<JSTerm>getConds(){ return conditions;} 
  public JSTerm[]getCondsArray(){JSTerm[]h =new JSTerm[conditions.size()]; for(int i=0;i<conditions.size();i++) h[i]=conditions.get(i); return h;} 

 /**
  * The comment may itself contain colons; `fromLoad` rejoins them.
  */
 public String forSave(){
  return def0+":"+comment;
 }

 public static Equation fromLoad(DGSConstruction li ,  String s){
  // `split` drops trailing empty strings, so `x=1:` yields one part; it is accepted with an empty
  // comment by stripping the final colon.
  String[] p=s.split(":");   if(p.length<2){  
	   if(!s.endsWith(":")){ 	   System.out.println("Equation.fromLoad("+s+"):argcount");   return null;}
	   p=new String[2];{p[1]="";p[0]=s.substring(0,s.length()-1 );}
  }
  Equation e=new Equation(p[0],li);
		if(!e.isok){System.out.println("Equation.fromLoad("+p[0]+"):setup err"); return null;}
  e.comment=p[1];   
  // Example: `a=b:note:x` gives `def0` `a=b` and comment `note:x`.
  for(int i=2;i<p.length;i++)  e.comment+=(":"+p[i]);   
  return e;
 }



}
