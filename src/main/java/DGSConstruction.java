/*
 * Holds a geometric construction: named GeoObj instances in a map sorted by name, plus a list of
 * Equation constraints, and moves objects so the constraints keep holding. A drag calls
 * moveminiInit once. It builds an objective, constraints and their derivatives as C-style strings
 * and passes them to DONLP.SetOptim0. Then movemini runs for each mouse position, solves through
 * myDonlp and writes the solution back through ObjIndex slices. relax builds a similar problem
 * with equations as squared penalties and no drag target. Snapshots in CoHistory are taken before
 * changes, so back and forth can restore coordinates by object name.
 */
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import jscl.math.Generic;
import jscl.math.Variable;

public class DGSConstruction implements Cloneable{
	static private boolean debug=true;
	private TreeMap<String, GeoObj> objs;
	/**
	 * Static, so every construction shares one counter; reset sets it back to zero for all of
	 * them.
	 */
	static private int counter=0;
	public DGSCanvas mycanvas;
	public Vector<Equation> eqs;
	public CoHistory history;
	public DGSConstructionOptions conopt;
	public boolean changed;
	private boolean conservative;
	private boolean conservativeRelax;
	private boolean doLPP;      // lineares Praeprozessing
	private String[] argslist;
	private GeoObj theMovingObj;
	private int[] indexlist;
	private boolean minready;
	private long lastDrag;
	private double lastx=0.0,lasty=0.0;
	private String FelixText;
	//-----------
	private boolean donlpOK;
	/**
	 * Current solver vector; its order matches vn and the offsets stored in movingObjects. It is
	 * kept between movemini calls, so each drag step starts from the previous solution.
	 */
	private double[] thex;
	private double[] err;
	/**
	 * Names of the solver variables, built by collectSpVars; entry i names thex[i].
	 */
	private String[] vn;
	/**
	 * One entry per object that owns a solver variable, giving the slice of thex that belongs to
	 * it.
	 */
	private Vector<ObjIndex> movingObjects;
	private GeoObj theMovingObject;
	/**
	 * Conditions collected from the equations by the last moveminiInit; moveminiClose clears them.
	 */
	private Vector<JSTerm> conditions=null;
	/**
	 * Binds pi to Math.PI; it is appended to every substitution list built below.
	 */
	private NumBind pisubs;
	private boolean useSPH=false;
	private boolean penalty=false; // Gleichungen als Strafterme (moveminiInitPenalty)
    private double err0=0.01;
    /**
     * Scale of the random jitter myDonlp adds on restarts; reset sets it to 1.
     */
    private int donlpRandom;
 	
 	/**
 	 * Stored in the order of elimination; movemini evaluates them in that order after each solve.
 	 */
 	private Vector<LinSubs> vls;  // Lineare Subs für Lineares PP hier gemerkt
 	
	public DGSConstruction() {
		this.conopt=new DGSConstructionOptions();
		pisubs=new NumBind("pi",Math.PI);
		reset();
	}
    /**
     * Returns to an empty construction with a fresh history, conservative solving on for both drag
     * and relax, and linear preprocessing off; the shared counter is zeroed too.
     */
    public void  reset() {
        movingObjects=null;
    	changed=false;
    	history=new CoHistory();
    	DGSConstruction.counter=0;
    	vls=null;
    	objs=new TreeMap<String,GeoObj>();
    	eqs=new Vector<Equation>();
    	conopt=new DGSConstructionOptions();
    	FelixText=null;
    	donlpRandom=1;
    	conservative=true;
    	conservativeRelax=true;
    	// setLPP also passes the flag to JSTerm through its static setter.
    	setLPP(false);
    }
    
    public int getDonlpRandom(){ return donlpRandom;}   
    public void setDonlpRandom(int d){ donlpRandom=d;}  
    
	/**
	 * The object map and the equation vector are copied as containers, but the GeoObj and Equation
	 * instances in them, the history, the canvas and the options are shared with the original.
	 */
	public Object clone() throws AssertionError
	{
	   try{
	     DGSConstruction copy=(DGSConstruction) super.clone();
	     copy.objs=(TreeMap<String, GeoObj>)objs.clone();
	     copy.eqs=(Vector<Equation>)eqs.clone();
	     return copy;
	   }catch(CloneNotSupportedException e){
	     throw new AssertionError();
	   }
	 }	
    
    /**
     * Chooses whether moveminiInit adds a small pull of non-basic variables toward their current
     * values.
     */
    public void setConservative(boolean c){
    	conservative=c;
    }
    public boolean isConservative()
    {
    	return conservative;
    }
    /**
     * The same choice for relax, which uses a larger weight.
     */
    public void setConservativeRelax(boolean c){
    	conservativeRelax=c;
    }
    public boolean isConservativeRelax()
    {
    	return conservativeRelax;
    }
    public void setLPP(boolean l)
    {
    	doLPP=l;
    	JSTerm.setUseLinPP(l);
    	
    }
    public boolean  isLPP()
    {
    	return doLPP;
    }
	public void setCounter(int c)
	{
		DGSConstruction.counter=c;
	}
	public int incCounter()
	{
		// Increments before returning, so after reset the first value handed out is 1.
		DGSConstruction.counter++;
		return DGSConstruction.counter;
	}
	public int getCounter()
	{
		return DGSConstruction.counter;
	}
	public void setCanvas(DGSCanvas c)
	{
		this.mycanvas=c;
	}
	/**
	 * Marks the construction changed; the equation is appended and takes part in the next
	 * moveminiInit or relax.
	 */
	public void addEquation(Equation f)
	{
		changed=true;
		eqs.add(f);
	}
	/**
	 * Concatenates the conditions of every equation in list order; identical conditions from
	 * different equations are kept twice.
	 */
	public Vector<JSTerm> getConds()
	{
		Vector conds=new Vector<JSTerm>();
		for(int i=0;i<eqs.size();i++)
		{
			conds.addAll(eqs.get(i).getConds());
		}
		return conds;
	}
	
	/**
	 * Each equation in the list goes through the single-equation overload, so the canvas takes one
	 * backup per equation.
	 */
	public void deleteEquation(Vector<Equation> vf)
	{
		changed=true;
		  for(int i=0;i<vf.size();i++)
		  {
			  this.deleteEquation(vf.get(i));
		  }
	}
	/**
	 * Removes the row from the equation table and the entry from eqs, then asks the canvas to take
	 * a backup; a failed removal from eqs is only printed.
	 */
	public void deleteEquation(Equation f)
	{
		changed=true;
		mycanvas.mainwindow.eqTable.dataModel.deleteRow(f);
        if(!eqs.remove(f))  
   	     { System.out.println("DGSConstruction:Gleichung nicht erfolgreich entfernt:"+f);
   	     }
		mycanvas.backupConstru();
	}
	/**
	 * Unlike deleteEquation, this leaves the equation table and the canvas backup untouched.
	 */
	public void removeEquation(Equation f)
	{
		changed=true;
       if(!eqs.remove(f))  
       { 
    	   System.out.println("DGSConstruction:Gleichung nicht erfolgreich entfernt:"+f);
       }

	}

	public String getFelixText()
	{
		return this.FelixText;
	}
	public void setFelixText(String f)
	{
		this.FelixText=f;
	}
	
    public void deselectAll() {
       for (GeoObj thisgeo:objs.values())
       {
           thisgeo.setSelected(false);

       }
        mycanvas.repaint();

    }

	public void deselectAllwoRepaint() {
	       for (GeoObj thisgeo:objs.values())
	       {
	           thisgeo.setSelected(false);
	          
	       }
	        mycanvas.repaint();
	     
	}

 /**
  * Gathers the numeric bindings of every object's variables and appends pi, so the list can be
  * substituted into any term of the construction.
  */
 public NumBindList getSubslist()
 {Vector<NumBind> tlist;
   NumBindList list;
   list=new NumBindList();
   for(GeoObj thisgeo:objs.values())
   {
	  tlist=thisgeo.getSubslist();
     list.addAll(tlist);
   }
	  list.add(pisubs);
     return list;
 }
 /**
  * Skips curves; every other object contributes getSubslistAll instead of getSubslist.
  */
 public NumBindList getSubslistAll()
 {Vector<NumBind> tlist;
   NumBindList list;
   list=new NumBindList();
   for(GeoObj thisgeo:objs.values())
   {
	  if(thisgeo instanceof GeoCurve)
		 continue;
	  tlist=thisgeo.getSubslistAll();
     list.addAll(tlist);
   }
	  list.add(pisubs);
     return list;
 }
 /**
  * Same as getSubslist, but leaves out the object named exname, so its variables stay free.
  */
 public NumBindList getSubslist(String exname)
 {Vector<NumBind> tlist;
   NumBindList list;
   list=new NumBindList();
   for(GeoObj thisgeo:objs.values())
   {
	  if(thisgeo.name.equals(exname))
		 continue;
	  tlist=thisgeo.getSubslist();
     list.addAll(tlist);
   }
	 
    list.add(pisubs);
     return list;
 }
 /**
  * Only basic objects contribute, so substituting this list fixes basic objects at their current
  * values and leaves the others as unknowns.
  */
 public NumBindList getSubslistBasic()
 {Vector<NumBind> tlist;
   NumBindList list;
   list=new NumBindList();
   for(GeoObj thisgeo:objs.values())
   {
	  if(!thisgeo.isbasic)
		 continue;
	  tlist=thisgeo.getSubslist();
      list.addAll(tlist);
   }
  list.add(pisubs);
  return list;
 }
 /**
  * Variant used by moveminiInit: the dragged object is left out even when it is basic, so its
  * coordinates stay solver variables.
  */
 public NumBindList getSubslistBasic(String exname)
 {Vector<NumBind> tlist;
   NumBindList list;
   list=new NumBindList();
   for(GeoObj thisgeo:objs.values())
   {
	  if(!thisgeo.isbasic)
		 continue;
	  if(thisgeo.name.equals(exname))
			 continue;
	  tlist=thisgeo.getSubslist();
      list.addAll(tlist);
   }
  list.add(pisubs);
  return list;
 }
 
 /**
  * Uses an empty exclusion name, so rules come from every object whose name is not empty; relax
  * relies on this.
  */
 public Vector<String[]> mEditorShericalList()
 {
	 return mEditorShericalList(""); 
 }
 /**
  * Each entry is a pair: element 0 is a variable to replace, and element 1 is the expression in
  * spherical variables that moveminiInit and relax substitute for it.
  */
 public Vector<String[]> mEditorShericalList(String exname)
 {Vector<String[]> lrhs;
 Vector<String[]> list;
   list=new Vector<String[]>();
   for(GeoObj thisgeo:objs.values())
   { if(thisgeo.name.equals(exname))
		 continue;
	 lrhs=thisgeo.getSphmEditorRules();
     list.addAll(lrhs);
   }
  return list;
 }
 //-----------------
 public void back()
 {
	this.changed=true;
	// The newest state is kept once, so that forth can return to it.
	if(history.isNewest()) { historySnapshot(); history.pop(); }
	// A null snapshot leaves every object unchanged.
	TreeMap<String,double[]> gr=history.pop();
	if(gr==null)
   		    return;
    
     // Coordinates are restored by object name; objects missing from the snapshot keep their
     // current values.
     for(GeoObj thisgeo:objs.values())// geos zurückkopieren
     {
  	   double[] u=gr.get(thisgeo.name);
     if(u==null)
  	   continue;
     thisgeo.setCoords(u); // Vorsicht: kann cancel sein
    }
    
  }
 public void forth()
 {
	this.changed=true;
	// Mirrors back: null leaves everything as it is, and only objects named in the snapshot are
	// updated.
	TreeMap<String,double[]> gr=history.forth();
      if(gr==null)
    		return;
      for(GeoObj thisgeo:objs.values())// geos zurückkopieren
      {
    	 System.out.println("   forth():"+thisgeo.name+":"+Utils.strArray(gr.get(thisgeo.name)));
    	 double[] u=gr.get(thisgeo.name);
    	 if(u==null)
    		 continue;
      thisgeo.setCoords(u); 
      }
 }
 public void historySnapshot()
 {
	history.pushFromConstruction(this);
 }
  
 
  
  /**
   * Each name goes through the repainting overload, so the canvas repaints once per deleted
   * object.
   */
  public void deleteObject(String[] arglist)
 {
	for(int i=0;i<arglist.length;i++)
	{
		deleteObject(arglist[i]);
	}
	 
 }
 public void deleteObject(String arg)
 {
	deleteObject(arg,true);	 
 }

 
 /**
  * Removes one object together with every equation that mentions its name and, for a point, every
  * vector whose P is that point. Equations are deleted first, then the table row and the map
  * entry, and the dependent vectors last.
  */
 public void deleteObject(String arg,boolean repaint)
 {   String name=stripQuotes(arg);
	 GeoObj obj=getObj(name);
	 changed=true;
	 Vector<String> delpoints=new Vector<String>();// abhängige Vektoren merken, die mitgelöscht werden
     if(obj==null)
    	 return;
     if(obj instanceof GeoPoint)// Vektoren, die an diesem Punkt hängen, mitlöschen
     {
    	GeoPoint gp=(GeoPoint)obj; 
    	 for (GeoObj thisgeo:objs.values())
    	 {
    		if(thisgeo instanceof GeoVector)
    		{
    		  // Vectors are only collected here; they are deleted after the point through the
    		  // repainting overload, which also removes their own equations.
    		  if(((GeoVector)thisgeo).P==gp)// muss gelöscht werden
    		  { delpoints.add(thisgeo.name);
    		  }
    		}
    	 }
     }
     
	Vector<Equation> fv=new Vector<Equation>();
	for(int i=0;i<eqs.size();i++)
	{
		if(eqs.get(i).hasObject(name))
		{
			fv.add(eqs.get(i));
			System.out.println("Gleichung "+eqs.get(i)+" muss gelöscht werden" );
		}else
		{
		System.out.println("Gleichung "+eqs.get(i)+" muss NICHT gelöscht werden" );
		}
	}
	deleteEquation(fv);
	
	mycanvas.mainwindow.objTable.delete(name);//visuelles zeugs 
	objs.remove(name);  // objektkonstruktur
	
	for(int j=0;j<delpoints.size();j++)
         deleteObject(delpoints.get(j));
	if(repaint)
	   mycanvas.repaint();
 }
 /**
  * Maps a variable name to its object: the text before Utils.mdelim if that delimiter is present,
  * otherwise the name minus its last character, so "Ax" gives "A". pi and one-character names have
  * no object.
  */
 public GeoObj getObjfromVar(String name)
 {
	 if(name.equals("pi"))
		 return null;
	 if(name.length()<2)
		 return null;
	 
	 int pos=name.indexOf(Utils.mdelim);
	 String tname;
	  if(pos==-1)
		 tname=name.substring(0,name.length()-1);
	 else
		 tname=name.substring(0,pos);
     return getObj(tname);
 }
 public GeoObj getObj(String arg)
 {
	// Surrounding spaces and one quote at each end are ignored, so a lookup with " \"A\" " finds
	// A.
	return objs.get(stripQuotes(arg.trim()).trim());
 }
 
 /**
  * Returns the live map, not a copy; each key must stay equal to its object's name.
  */
 public TreeMap<String, GeoObj> getObjs(){
	return objs;
	}
 

/**
 * Returns false without renaming if the new name is invalid or taken, or the old object is
 * missing. Otherwise the object gets a new key, and the substitutions returned by setNameGetSubs
 * rewrite every equation and every object, the renamed one included.
 */
public boolean renameObject(String oldname,String newname)
{changed=true;
    newname=newname.trim();
 if(! Utils.validName(newname))
 {
	return false;
 } 	 
  	 GeoObj obj=getObj(oldname);
	 if(obj==null)
	 { System.out.println("Rename Objekt existiert nicht:"+oldname);
	   return false;
	 }
	 if(getObj(newname)!=null)
	 {  System.out.println("Rename gescheitert:"+newname);
	    return false;// so einen namen darf es noch  nicht geben
	 }
	 // Removed under the old key before renaming, because the map key must match obj.name for
	 // later lookups.
	 objs.remove(obj.name);// obj in objs aus liste entfernen
	 Vector<SymBind> llist=obj.setNameGetSubs(newname);
	 objs.put(newname, obj);
	 
   	 for(int i=0;i<eqs.size();i++)
 	 {
 		 eqs.get(i).applySubs(llist);
 	 }
   	 for( GeoObj ob: objs.values())
 	 {
 		 ob.applySubs(llist);
    	  
 	 }
	
 return true;
}
 public boolean hasObject(String objname)
{
  return objs.containsKey(objname);
}
 //-------------------
 public boolean hasVar(String arg)
 {
  if(arg.indexOf(Utils.mdelim)>-1)
	  System.out.println("Warnung: DGSConstruction.hasVar auf mdelim:"+arg+":");  
  
  if(arg.length()<2)
      return false;
  String temps=arg.substring(0,arg.length()-1);
  GeoObj geo=getObj(temps);
  if (geo==null)
  {
	  return false;
  }else
  {
	   return geo.hasVar(arg);
  }
 }
 /**
  * pi always counts as present; other names resolve to their object the same way as in
  * getObjfromVar.
  */
 public boolean hasVarAll(String arg)
 {
  if(arg.equals("pi"))
	 return true;
  
  if(arg.length()<2)
      return false;
  int pos=arg.indexOf(Utils.mdelim);
  String temps;
  if(pos==-1)
	 temps=arg.substring(0,arg.length()-1);
  else
	 temps=arg.substring(0,pos);
	  
  GeoObj geo=getObj(temps);
  if (geo==null)
  {
	  return false;
  }else
  {  
	   return geo.hasVarAll(arg);
  }
 }
 //------------------
  public double getValue(String arg)
	 {
     if(arg.length()<2)
		 return Double.NaN;
	  GeoObj obj=getObj(arg.substring(0,arg.length()-1));
	  if(obj==null)
		 return Double.NaN;
     return obj.getValue(arg);
	  
   }
  public void putValue(String arg,double val)
  {
  if(arg.length()<2)
	 return ;
  GeoObj obj=getObj(arg.substring(0,arg.length()-1));
  if(obj==null)
  { System.out.println(" Null Objekt!"); 
	 return ;
  }
  obj.setValue(arg,val);
  
}
 	   
  
  public double getValueAll(String arg)
  {
   if(arg.length()<2)
		 return Double.NaN;
	if(arg.equals("pi"))
	 return(Math.PI);
  int pos=arg.indexOf(Utils.mdelim);
  String temps;
  if(pos==-1)
	 temps=arg.substring(0,arg.length()-1);
  else
	 temps=arg.substring(0,pos);
	  
  GeoObj obj=getObj(temps);
  if(obj==null)
  { System.out.println(" Null Objekt!"); 
	 return Double.NaN;
  }
  return obj.getValueAll(arg);
  
}
  
public String addObject(GeoObj p)
{ changed=true;
	 if(objs.containsKey(p.name))
	 {return null;// wenn schon ein obj mit dem namen existiert
     }
     objs.put(p.name, p);
     changed=true;
     return p.name;
     
}

public String stripQuotes(String arg)
{
	if(arg.startsWith("\""))
	 arg=arg.substring(1);
	if(arg.endsWith("\""))
	 arg=arg.substring(0,arg.length()-1);
	
	return arg;
}
public String getType(String arg)
{
    return getType(getObj(arg));

}
public String getType(GeoObj arg)
{
   if (arg instanceof GeoPoint)
   { return "Point";
   }
   if (arg instanceof GeoLine)
   { return "Line";
   }
   if (arg instanceof GeoCircle)
   { return "Circle";
   }
   if (arg instanceof GeoVector)
   { return "Vector";
   }
   return "Unkown";

}


  
  public void setVectorSegment(String name,boolean segment)
  {
       for (GeoObj thisgeo:objs.values())
       { if(thisgeo.name.equals(name))
       	((GeoVector)(thisgeo)).setSegment(segment);
       }
       mycanvas.repaint();
     
  }
  private double parsedouble(String s)
  { double xi=0.0;
	try{
		 xi=Double.parseDouble(s);
	   } catch(NumberFormatException e)
	   {
		 System.out.println("Kein double String:"+s);
		 xi=Double.NaN;   
	   }
	  return xi;
  }
 //---------------------------------------
   public void moveminiInit(GeoObj obj)
   {
        Date startTime=new Date();
        long t1,t2;
        t1=startTime.getTime();
       	int debug=0; 
       	historySnapshot();
       	donlpOK=false; // erst am Ende wieder true, ein Abbruch laesst kein altes Problem stehen
       	lastDrag=0;
        lastx=0.0;
        if(debug!=0)
        	System.out.println("\nMINIMIZING INIT "+obj.name+" -------------------");
        theMovingObject=obj;
      //#########################		
        String termString="("+obj.name+"x-xziel)*"+"("+obj.name+"x-xziel)"+
                "+"+"("+obj.name+"y-yziel)*"+"("+obj.name+"y-yziel)";
      // Adds 0.00001*d^2/(1+d^2) for every variable of every non-basic object, where d is its
      // distance from the current value. The term stays below 0.00001, e.g. 0.000005 at d=1, so a
      // far move costs little more than a near one.
      if(conservative) 
      { 	  
       for (GeoObj thisgeo:objs.values())
       {
      	 if(thisgeo.isBasic())
      		 continue;
      	 String[] vn=thisgeo.getVars();
      	 double[] u=thisgeo.getCoords();
      	for(int i=0;i<vn.length;i++)
      		termString+="+0.00001"+"*("+vn[i]+"-"+"("+u[i]+")"+")^2/(1+("+vn[i]+"-"+"("+u[i]+")"+")^2)";
       }
      }
       JSTerm T=null;
       try{
       T=new JSTerm(termString);
       }catch(Exception e){
    	 System.out.println("moveminiInit E1 :"+e);
    	 return;
       }
       String[] pn={"xziel","yziel"};
       
      Vector<JSTerm> Eqs=new Vector<JSTerm>();//Gleichungen hier
      Vector<JSTerm> Ineqs=new Vector<JSTerm>();//Ungleichungen hier
      
      for(int i=0;i<eqs.size();i++)
      {
      if(debug!=0)
      System.out.println("Now adding: "+eqs.get(i).def);
      // In penalty mode each equation enters the objective as 100 times its square and is not a
      // hard constraint.
      if(penalty&&(eqs.get(i).typ==Equation.equation))
       { T=T.add(new JSTerm("100").multiply(eqs.get(i).mTerm.multiply(eqs.get(i).mTerm))); continue;}
      if((eqs.get(i).typ==Equation.equation))
       { Eqs.add(eqs.get(i).mTerm);
       }else
       {if((eqs.get(i).typ==Equation.inequation))
        Ineqs.add((eqs.get(i)).mTerm);
       }
      }
      conditions=getConds();
      
      Ineqs.addAll(conditions);// conds auch als Ungleichungen mitnehmen
      
       
     	 Vector<String> vv=new Vector<String>();
     	  
     	 try{
         // A variable becomes a solver variable only if its object is non-basic or is the dragged
         // one, and it occurs in the objective or a constraint; basic variables get their values
         // substituted below.
         for (GeoObj thisgeo:objs.values())
         { String vn[]=thisgeo.getVars();   
           for(int i=0;i<vn.length;i++)// alle objekte
           { String varname=vn[i];
            if((thisgeo.isBasic())&&(!thisgeo.name.equals(obj.name)))
        	{ if(debug!=0)
        	  System.out.println(varname+" wird substitutiert");
        	  continue;
        	}else
        	{ if((T.hasVar(varname))||(Utils.hasVar(Ineqs, varname))||(Utils.hasVar(Eqs, varname)))        	
        	  { if(debug!=0)
        	    System.out.println(varname+" ist optim-variable");
        	    vv.add(varname);
        	  }else
        	  {
        		if(debug!=0)
                  System.out.println(varname+" kommt nicht vor, wird ignoriert!");  
        	  }
        	}
           }
         }
     	 }catch(Exception e){
       	  System.out.println("mini ex : "+e);
       	   return;
         }
     	 //---------------------------Linear PP
     	 if(doLPP)
     	 {
   		if(debug!=0)
     		System.out.println("Lineares PP *****");
     	Vector<JSTerm> LPPvz=new Vector<JSTerm>();
     	  for (GeoObj thisgeo:objs.values())
     	   {
     		  if(thisgeo.isBasic())
     			  continue;
     		  if(thisgeo==obj)
     			  continue;
     		     Vector<NumBind> exl=thisgeo.getSubslist();
     		     for(int i=0;i<exl.size();i++)
     		      LPPvz.add(JSTerm.myVar(exl.get(i).name));
     	   }
    	  for(int i=0;i<LPPvz.size();i++)
    	  {
       		if(debug!=0)
       	   		System.out.println("   "+"nonbasicvar: "+LPPvz.get(i));	  
    	  }
    	  vls=new Vector<LinSubs>();
    	 	int i=0;
    	 	// i advances only when no substitution was found, because removing equation i shifts
    	 	// the next one into its place.
    	 	while(i< Eqs.size())
    	 	{
    	 		LinSubs ls=JSTerm.isSimplePoly(Eqs.get(i).expr,LPPvz,vls);
    	 		if(ls!=null)
    	 		{if(debug!=0)
    	 			System.out.println("moveInit:LinSubs "+ls);
    	 			Ineqs=JSTerm.apply(Ineqs, ls);
    	 			Eqs.removeElementAt(i);
    	 			Eqs=JSTerm.apply(Eqs,ls);
    	 			// Earlier substitutions get the new one applied too, and the new one is
    	 			// appended last.
    	 			for(int j=0;j<vls.size();j++)// auch die höheren subs updaten
    	 			{
    	 			vls.set(j,vls.get(j).apply(ls));	
    	 			}
    	 			
    	 			vls.add(ls);
    	 		}else
    	 			i++;
    	 	}
    	 	if(debug!=0)
    	 	{
    	 		for(int j=0;j<Eqs.size();j++)
    	 					System.out.println("  nach LS: "+j+" : "+Eqs.get(j));
    	 	}
     	 }
     	 //------------------------------------------------------------
     	 
        NumBindList list=getSubslistBasic(obj.name);
       // Basic objects other than the dragged one become constants in the objective, both
       // constraint lists and the stored substitutions.
       T=T.subst(list);
       for(int i=0;i<Eqs.size();i++)
       Eqs.set(i, Eqs.get(i).subst(list));
       for(int i=0;i<Ineqs.size();i++)
       Ineqs.set(i, Ineqs.get(i).subst(list));
       if(doLPP)// Substitutionen sind lastig
       {
     	   for(int i=0;i<vls.size();i++)
      	   {
         	   vls.set(i,vls.get(i).apply(list));
      	   }
       }
       //#################################### 	 
       if(debug!=0)
       { System.out.println("Gleichungen:");
         Utils.printArray(Eqs);
       }
       
       // Rules from mEditorShericalList rewrite the variables of all objects except the dragged
       // one into spherical form, in T and in both constraint lists.
       Vector<String[]> lr=mEditorShericalList(obj.name);
       for(int i=0;i<lr.size();i++)
       {
       T=T.subst(lr.get(i)[0],lr.get(i)[1]);
       for(int j=0;j<Eqs.size();j++)
    	  Eqs.set(j, Eqs.get(j).subst((lr.get(i)[0]), lr.get(i)[1]));
       for(int j=0;j<Ineqs.size();j++)
    	  Ineqs.set(j, Ineqs.get(j).subst((lr.get(i)[0]), lr.get(i)[1]));
       }
       if(debug!=0)
       { System.out.println("Gleichungen auf sphaerisch umgestellt, danach Regeln:"); 
         Utils.printArray(Eqs);
         for(int i=0;i<lr.size();i++)
       	  System.out.println("Regel: "+lr.get(i)[0]+" -> "+lr.get(i)[1]);
       }
       if(debug!=0)
       System.out.println("Basic Values eingesetzt:"); 
       if(debug!=0)
       System.out.println("Term="+T); 
       
       if(debug!=0)
       System.out.println("\n Schleife durch die Variablen");
       //--------------
       vn=collectSpVars(vv,obj.name);// wg. spherics
       thex=new double[vn.length];
       JSTerm[] gradients=new JSTerm[vn.length];
       for(int i=0;i<vn.length;i++)
       { thex[i]=getValueAll(vn[i]);// die gehen direkt zum donpl
         if(debug!=0)
         { System.out.println(" "+i+".te Variable "+vn[i]+"="+thex[i]);
         }
         gradients[i]=T.diff(vn[i]);
         if(debug!=0)
         System.out.println("   grad="+gradients[i]); 
       }
      Vector<JSTerm> nceq=Utils.selectNonConst(Eqs);
      Vector<JSTerm> ncequ=Utils.selectNonConst(Ineqs);
      if(debug!=0)
      System.out.println("1. GLEICHUNGEN");
	 // Jacobians are flattened row by row: the derivative of constraint i by variable j sits at
	 // j+i*n. With n=4 variables, constraint 2 by variable 1 is at index 9.
	 String[] esag=new String[vn.length*nceq.size()];// equality slope array
	 for(int i=0;i<nceq.size();i++)
	 for(int j=0;j<vn.length;j++)
     esag[j+i*vn.length]=nceq.get(i).diff(vn[j]).toCString();// zeilenweise
      if(debug!=0)
      System.out.println("2. UNGLEICHUNGEN");
     String[] iesag=new String[vn.length*ncequ.size()];// inequality slope array
	 for(int i=0;i<ncequ.size();i++)
	 for(int j=0;j<vn.length;j++)
     iesag[j+i*vn.length]=ncequ.get(i).diff(vn[j]).toCString();// zeilenweise
    
      String[] g=new String[gradients.length];
      for(int i=0;i<gradients.length;i++)
          g[i]=gradients[i].toCString();
      String[] e=new String[nceq.size()];
      for(int i=0;i<nceq.size();i++)
          e[i]=nceq.get(i).toCString();
      String[] u=new String[ncequ.size()];
      for(int i=0;i<ncequ.size();i++)
          u[i]=ncequ.get(i).toCString()+"-0.0001";
      if(debug!=0)
      System.out.println("CALLING SetOptim0 --------------");
      if(debug!=0)
      System.out.println("Term="+T);
      if(debug!=0)
      { System.out.println("Variablen vn");
        Utils.printArray2(vn, "=", thex);
      }
      if(debug!=0)
      { System.out.println("Paras");
        Utils.printArray(pn); 
      }
      if(debug!=0)
      { System.out.println("Gradienten");
        Utils.printArray(gradients); 
      }
      if(debug!=0)
      { System.out.println("Gleichungen");
        Utils.printArray(e); 
      }
      if(debug!=0)
      { System.out.println("esag");
        Utils.printArray(esag); 
      }
      if(debug!=0)
      { System.out.println("Ungleichungen");
        Utils.printArray(u); 
      }
      if(debug!=0)
      { System.out.println("iesag");
        Utils.printArray(iesag); 
      }
        startTime=new Date();
      if(debug!=0)
      System.out.println("Vorbereitungen  time: "+(0.001*(startTime.getTime()-t1))+"s");
      
       // Arguments in order: objective, variable names, parameter names, gradient, equalities,
       // inequalities, then the two flattened Jacobians, all as C-style strings.
       DONLP.SetOptim0(T.toCString(),vn,pn,g,e,u,esag,iesag);
       
       startTime=new Date();
       t2=startTime.getTime();
       if(debug!=0)
         System.out.println("DONLP.setOptim0-time: "+(0.001*(t2-t1))+"s");
       if(debug!=0)
         System.out.println("Init Ende -------------------------------");  
    // Reached only when every step succeeded; the early returns leave donlpOK false.
    donlpOK=true;
   }
      
   /**
    * Picks every object that owns at least one name in vv and records, in map order, the slice of
    * the solver vector its variables take. All its names are taken, not only those in vv: plain
    * vars for the object named expt, spVarNames for all others. If P is expt with Px,Py and Q
    * follows with three spherical names, P gets offset 0 and count 2, Q gets offset 2 and count 3,
    * and five names are returned.
    */
   private String[] collectSpVars(Vector<String> vv,String expt) // sphv: Sammelt Variablen vom Typ vv auf
   { movingObjects= new Vector<ObjIndex>();
     String resultstring="";
     int count=0;
	 for (GeoObj thisgeo:objs.values())
     {   boolean hasstuff=false;
		  for(int j=0;j<vv.size();j++)
		  {
			  if(thisgeo.hasVar(vv.get(j)))
			  {  hasstuff=true;
			     break;  
			  }
		  }
		 if(hasstuff)
		 { boolean useSPH;
		   
		   if(thisgeo.name.equals(expt))
		     useSPH=false;
		   else
		     useSPH=true;
		 
           movingObjects.add(new ObjIndex(thisgeo,count,useSPH));
		 
		    
           String[] varnames;
		  if(!thisgeo.name.equals(expt))
          { varnames=thisgeo.spVarNames;// sphaerische Variablen, ausser beim bewegten obj
          }else
          { varnames=thisgeo.vars;
		  } 
		     count+=varnames.length;
		   for(int ii=0;ii<varnames.length;ii++)
 		   { resultstring+=varnames[ii]+",";
 		   }
		 }    
     }
	    if(resultstring.endsWith(","))
		    resultstring=resultstring.substring(0,resultstring.length()-1);
        // An empty selection gives an empty array instead of one empty name.
        if(resultstring.trim().equals(""))
    		return new String[0];

        return resultstring.split(",");
   }

    
   public boolean movemini(GeoObj obj,double xx,double yy)
{   if(!donlpOK)
	   return false;
	  int debug=0;   long t1,t2;
	  Date startTime=new Date();
	  t1=startTime.getTime();
	  if(debug!=0)
	      System.out.println("Movemini nach:: "+xx+", "+yy);
	  
                      
	  double[] parameter=new double[2];// x,y vom moving obj
	  parameter[0]=xx;
	  parameter[1]=yy;
	
	  if(debug!=0)
	  System.out.print("Calling donlp"+": para="+Utils.strArray(parameter));
	  if(debug!=0)
	  System.out.print("Calling donlp"+": x="+Utils.strArray(thex));
	  // myDonlp leaves the chosen result in thex, which is kept for the next drag step.
	  myDonlp(thex,parameter);
	  startTime=new Date();
	  t2=startTime.getTime();
	  if(debug!=0)
	  System.out.println("DONLP-time: "+(0.001*(t2-t1))+"s");
      t1=t2;
      if(debug!=0)
      System.out.println("DONLP Optimization beendet!");
          //--------
      for(int i=0;i<movingObjects.size();i++)
      {
    	movingObjects.get(i).setCo(thex);  
      }
      
      if(doLPP)
      {
       if(debug!=0)
        System.out.println("   moveMini LPP");
 	   // Bindings are taken once, after the solved values are written. Each eliminated variable is
 	   // evaluated from its replacement in stored order and written with putValue.
 	   NumBindList rl= getSubslistAll();
 	   if(debug!=0)
 		  System.out.println("  Bindlist="+rl);
 	   for(int i=0;i<vls.size();i++)
 	   {
 		   LinSubs ls=vls.get(i);
 	
 		 String rep=new JSTerm(ls.repl).subst(rl).numeric().toDouble()+"";
 		
 		 if(debug!=0)
 		   System.out.println("     setting "+ls.v.toString()+"="+rep+" from "+ls.repl+" ex="+new JSTerm(ls.repl).subst(rl).numeric());
 		   
 		putValue(ls.v.toString(),Double.parseDouble(rep));   
 	   }  
       }
      startTime=new Date();
      t1=startTime.getTime();
      if(debug!=0)
      System.out.println(" setValues beendet in Zeit: "+(0.001*(t1-t2))+"s");
      t2=t1;
	  mycanvas.mainwindow.objTable.repaint();
	  startTime=new Date();
	  t1=startTime.getTime();
	  if(debug!=0)
	  System.out.println(" objTable repaint: "+(0.001*(t1-t2))+"s");
      t2=t1;
	  mycanvas.mainwindow.eqTable.setDefects();
	  mycanvas.mainwindow.eqTable.repaint();
	  startTime=new Date();
	  t1=startTime.getTime();
      if(debug!=0)
	  System.out.println(" defect calc&eqTable repaint: "+(0.001*(t1-t2))+"s");
      mycanvas.repaint();
     return true;
}
  

public void moveminiClose(GeoObj obj)
{
	// Ends a drag; it does not clear donlpOK, so movemini stays usable until the next init.
	lastDrag=0;
	conditions=null;
	changed=true;
	  mycanvas.mainwindow.objTable.repaint();
   
}	

/**
 * Like moveminiInit, but the equations only enter the objective as weighted squares, so the point
 * follows the mouse and the construction gives way where the equations cannot all hold.
 */
public void moveminiInitPenalty(GeoObj obj)
{
	// Reset right after the call, so later initialisations keep equations as hard constraints.
	penalty=true;
	moveminiInit(obj);
	penalty=false;
}
public void moveminiInitPower(GeoObj obj)
{
	// Only points can be dragged this way; for anything else theMovingObject is cleared, so
	// moveminiPower refuses.
	if(!(obj instanceof GeoPoint))
	{  theMovingObject=null;
	   System.out.println("Kann nur Punkte bewegen!");
	   return;
	}
	historySnapshot(); 
	theMovingObject=obj;
	System.out.println("Init MINIMIZE POWER DONLP ###############");
}

public boolean moveminiPower(GeoObj obj,double xx,double yy)
{  if(theMovingObject==null)
   {
	  System.out.println("moveminiPower: Null obj");
	  return false;
   }
	double[] x=new double[2];
	x[0]=xx;
	x[1]=yy;
	theMovingObject.setCoords(x);
	boolean wasb=theMovingObject.isBasic();
	theMovingObject.setBasic(true);// beim Relaxen festhalten
	relax(false);
	theMovingObject.setBasic(wasb);
	mycanvas.mainwindow.objTable.repaint();
	mycanvas.mainwindow.eqTable.setDefects();
	mycanvas.mainwindow.eqTable.repaint();
	mycanvas.repaint();
	
    return true;
}

public void moveminiClosePower(GeoObj obj)
{ 
  
   // The final relax takes a snapshot and refreshes the views after a power drag.
   relax();
}


//**************************REX************************
public void relax()
{
	relax(true);
}
public void relax(boolean fire)
{   if(fire)
	  historySnapshot();// erst snappen, dann rekon

   long t0=new Date().getTime();
   int debug=0;
   if(debug!=0)
      System.out.println("RELAXING -------------------");
      String termString="0";
      // Weight 0.005 here against 0.00001 in moveminiInit, so a variable at distance 1 adds
      // 0.0025; objects whose vars and coords differ in length get no term.
      if(conservativeRelax)
      {
    	  if(debug!=0)
    		  System.out.println("Konservatives relaxen");
          for(GeoObj thisgeo:objs.values())
          {
        	 if(thisgeo.isBasic())
        		 continue;
        	 String[] vn=thisgeo.getVars();
           	 double[] u=thisgeo.getCoords();
           	 if(vn.length!=u.length)
           		 continue;
           	for(int i=0;i<vn.length;i++)
           		termString+="+0.005"+"*("+vn[i]+"-"+"("+u[i]+")"+")^2/(1+("+vn[i]+"-"+"("+u[i]+")"+")^2)";
          }
      }
      if(debug!=0)
    	  System.out.println("Relax: "+termString);
      if(debug!=0)
		  System.out.println("Relax: termstring berechnet nach: "+(new Date().getTime()-t0));
      JSTerm T=new JSTerm(termString).expand();
      Vector<JSTerm> Ineqs=new Vector<JSTerm>();//Ungleichungen hier
     
      
      for(int i=0;i<eqs.size();i++)
      {
      if(debug!=0)
    	  System.out.println("Now adding: "+eqs.get(i).def);
      // Each equation term e adds e*e to the objective instead of becoming an equality.
      if((eqs.get(i).typ==Equation.equation))
       { JSTerm e2=(eqs.get(i)).mTerm;
         T=T.add(e2.multiply(e2));
       }else
       {if((eqs.get(i).typ==Equation.inequation))
    	 Ineqs.add((eqs.get(i)).mTerm);
       }
      }
      Ineqs.addAll(getConds());
      
      if(debug!=0)
    	  System.out.println("Term="+T);
      
      if(debug!=0)
    	  System.out.println("Relax: gleichungen berechnet nach: "+(new Date().getTime()-t0));
          	
      Vector<String> vv = new Vector<String>();
   	  
   	 try{
       for(GeoObj thisgeo:objs.values())//alleobjekte
       { String vn[]=thisgeo.getVars();   
         for(int i=0;i<vn.length;i++)// alle objekte
         { String varname=vn[i];
        if((thisgeo.isBasic()))
        {
        	if(debug!=0)
        		System.out.println(varname+" wird substitutiert");
        }else
        {
        	 if((T.hasVar(varname))||(Utils.hasVar(Ineqs, varname)))        	
        	 {
        		if(debug!=0)
        			System.out.println(varname+" ist optim-variable");
        		vv.add(varname);
        	 }else
        	 {
        	   if(debug!=0)
        		System.out.println(varname+" kommt nicht vor, wird ignoriert!");  
        	 }
        }
       }
     }
   	 }catch(Exception e){
   	  System.out.println("mini ex : "+e);
   	   return;
   	 }
        if(debug!=0)
         System.out.println("Relax: vars sortiert: "+(new Date().getTime()-t0));
        // All basic objects become constants; unlike moveminiInit, no object is exempt.
        NumBindList list=getSubslistBasic();
        T=T.subst(list);
       for(int i=0;i<Ineqs.size();i++)
          Ineqs.set(i, Ineqs.get(i).subst(list));
       if(debug!=0)
       System.out.println("Relax: subst nach: "+(new Date().getTime()-t0));
       //----------------------
       Vector<String[]> lr=mEditorShericalList();
       for(int i=0;i<lr.size();i++)
       {T=T.subst(lr.get(i)[0],lr.get(i)[1]);
        for(int j=0;j<Ineqs.size();j++)
       	  Ineqs.set(j, Ineqs.get(j).subst((lr.get(i)[0]), lr.get(i)[1]));
       }
       if(debug!=0)
       System.out.println("Relax: spaerisch vorbereitet: "+(new Date().getTime()-t0));
       
       //#################################### 	 
       
       if(debug!=0)
       System.out.println("Basic Values eingesetzt:"); 
       if(debug!=0)
       System.out.println("Term="+T); 
      
       if(debug!=0)
       System.out.println("\n Schleife durch die Variablen");
       // The empty exclusion name makes collectSpVars use spherical names for every object with a
       // solver variable.
       vn=collectSpVars(vv,"");// wg. spherics
       if(debug!=0)
       System.out.println("Relax: collectSpVars fertig: "+(new Date().getTime()-t0));
       thex=new double[vn.length];
       JSTerm[] gradients=new JSTerm[vn.length];
       if(debug!=0)
       System.out.println("______ Gradientenberechnung von: "+T);
       for(int i=0;i<vn.length;i++)
       { thex[i]=getValueAll(vn[i]);// die gehen direkt zum donpl
         if(debug!=0)
         System.out.println(" "+i+".te Variable "+vn[i]+"="+thex[i]);
         gradients[i]=T.diff(vn[i]);
         if(debug!=0)
         System.out.println("   grad="+gradients[i]); 
       }
       if(debug!=0)
        System.out.println("Relax: gradienten berechnet: "+(new Date().getTime()-t0));
       Vector<JSTerm> ncequ=Utils.selectNonConst(Ineqs);
       
       if(debug!=0)
       System.out.println("UNGLEICHUNGEN");
      String[] iesag=new String[vn.length*ncequ.size()];// inequality slope array
 	  for(int i=0;i<ncequ.size();i++)
 	  for(int j=0;j<vn.length;j++)
      iesag[j+i*vn.length]=ncequ.get(i).diff(vn[j]).toCString();// zeilenweise
       if(debug!=0)
       System.out.println("Relax: Unglg nach C: "+(new Date().getTime()-t0));
       String[] g=new String[gradients.length];
       for(int i=0;i<gradients.length;i++)
           g[i]=gradients[i].toCString();
       String[] u=new String[ncequ.size()];
       for(int i=0;i<ncequ.size();i++)
           u[i]=ncequ.get(i).toCString();
       if(debug!=0)
        System.out.println("Relax: Rest nach C: "+(new Date().getTime()-t0));
       if(debug!=0)
       System.out.println("CALLING SetOptim0 --------------");
       if(debug!=0)
       System.out.println("Term="+T);
       if(debug!=0)
       { System.out.println("Variablen vn");
         Utils.printArray2(vn, "=", thex);
       }
       if(debug!=0)
       { System.out.println("Gradienten");
         Utils.printArray(gradients); 
       }
       if(debug!=0)
       { System.out.println("Ungleichungen");
         Utils.printArray(u); 
       }
       if(debug!=0)
       { System.out.println("iesag");
         Utils.printArray(iesag); 
       }
         
        // An empty array fills the parameter, equality and equality-Jacobian slots, since relax
        // has no drag target and no hard equalities.
        String[] parray=new String[0];
        if(debug!=0)
          System.out.println("Relax: vor setOptim: "+(new Date().getTime()-t0));
        DONLP.SetOptim0(T.toCString(),vn,parray,g,parray,u,parray,iesag);
        if(debug!=0)
      	  System.out.println("Relax: nach setOptim: "+(new Date().getTime()-t0));
        
        myDonlp(thex,new double[0]);
        //---------
      Date  startTime2=new Date();
      long t2=startTime2.getTime();
      if(debug!=0)
      System.out.println("DONLP-time: "+(0.001*(t2-t0))+"s");
      long t1=t2;
      if(debug!=0)
      System.out.println("DONLP Optimization beendet!");
    //-----------
      for(int i=0;i<movingObjects.size();i++)
      {
      movingObjects.get(i).setCo(thex);  
      }
    // The objects are already updated; without fire the caller refreshes the views itself.
    if(!fire)
       	return;
     
     startTime2=new Date();
    t2=startTime2.getTime();
    if(debug!=0)
   System.out.println(" setValues beendet in Zeit: "+(0.001*(t2-t1))+"s");
      t1=t2;
    
       mycanvas.mainwindow.objTable.repaint();
       startTime2=new Date();
      t2=startTime2.getTime();
     if(debug!=0)
     System.out.println(" objTable repaint: "+(0.001*(t2-t1))+"s");
        t1=t2;
        mycanvas.mainwindow.eqTable.setDefects();
        mycanvas.mainwindow.eqTable.repaint();
        startTime2=new Date();
        t2=startTime2.getTime();
        if(debug!=0)
           System.out.println(" defect calc&eqTable repaint: "+(0.001*(t2-t1))+"s");
      
       mycanvas.repaint();
     
}
private void myDonlp(double[] x,double[] p)
{
	int debug=0;
	double cmpeps=0.001;// wenn dist kleiner als das,dann diese variante wählen
	 int count=x.length;
	 double[] x2=new double[count];
	 
	for( int i=0;i<count;i++)
	{
		x2[i]=x[i];
		if(Double.isNaN(x[i]))
		{
			x[i]=mycanvas.vp.xmin+(mycanvas.vp.xmax-mycanvas.vp.xmin)*Math.random();
		}
	}
	DONLP.NOptim(x,p);

    if(debug!=0)
    System.out.println("myDonlp:optite="+DONLP.NOgetOptite()); 
    double dist=0.0;
	for( int i=0;i<count;i++)
	{
		// Sum of absolute changes: moves of 0.0004 and 0.0003 give 0.0007, below cmpeps, so
		// restarts follow.
		dist+=Math.abs(x2[i]-x[i]);
	}
	
	if(dist>cmpeps)
		return;
    
	int ky=3;
	for(int j=0;j<ky;j++)
	{
		if(debug!=0)
	    System.out.println("Randomisieren donlpRandom="+donlpRandom); 
		for( int i=0;i<count;i++)
		{
		 // The jitter grows with each try, up to ±0.005, ±0.01 and then ±0.015 per variable, times
		 // donlpRandom.
		 x2[i]=x[i]+(j+1)*0.01*(Math.random()-0.5)*this.donlpRandom;
		}
		DONLP.NOptim(x2,p);
		 if(debug!=0)
		    System.out.println("myDonlp("+(j+1)+"):optite="+DONLP.NOgetOptite()); 
		    
		 dist=0.0;
		for( int i=0;i<count;i++)
		{
			dist+=Math.abs(x2[i]-x[i]);
		}
		
		// A restart that lands within 0.001 of x gives nothing new, so the next, larger jitter is
		// tried.
		if(dist<cmpeps)
			continue;
		
		for(int k=0;k<count;k++)// kein retour gefunden
		{ x[k]=x2[k];// hin damit
		}
		break;// fuer alle
	}
	
}


//**************************REX*****************	
public void setValue(String key,double val)
{
	setVar(key,val);
	
}
public void setVar(String key,double val)
{  if(key.indexOf(Utils.mdelim)>-1)
	System.out.println("Warnung: setVar:"+key+"|");
    if(key.length()<2)
	return ;
  GeoObj obj=getObj(key.substring(0,key.length()-1));
  if(obj==null)
	 return ;
  obj.setVar(key,val);
 }


	public void fire()
	{
		   // Lets the object table fire its update, then repaints the canvas.
		   this.mycanvas.mainwindow.objTable.fire();
	       this.mycanvas.repaint();
	}

	
	public void printAll() {
		System.out.println("KONSTRUKTION");
	    System.out.println("Gleichungen");
	    for(int i=0;i<eqs.size();i++)
        {
     	  	 System.out.println(" "+eqs.get(i).TOString());
        }
		System.out.println("Objekte");
	    for (GeoObj obj:objs.values())		
	     {
	   	  System.out.println("Objekt "+obj.name+" : "+obj);
	    }
	    System.out.println("--------------------");
		
	}

	/**
	 * Slice of the solver vector for one object: count entries from offset, spherical or plain to
	 * match the names collectSpVars chose, so setCo reads exactly the values named for this
	 * object.
	 */
	private class ObjIndex
   {GeoObj geo;
    int offset;
    int count;
    boolean spherical;
    public ObjIndex(GeoObj geo,int offset,boolean spherical) 
    { this.geo=geo;
      this.offset=offset;
      this.spherical=spherical;
      if(this.spherical)
        count=this.geo.spVarNames.length;
      else
        count=this.geo.vars.length;
    }
    public void setCo(double[] thex)
    { double[] buff=new double[count];
      for(int i=0;i<count;i++)
      { buff[i]=thex[offset+i];
      }
      if(spherical)
       this.geo.setSph(buff);
      else
        this.geo.setCoords(buff);
    }
   }





JSTerm calcRelCurve(String name)
{	 int debug=1;
	Vector<JSTerm> jv=new Vector<JSTerm>();

for (int j=0;j<eqs.size();j++)
{
    if(eqs.get(j).typ==Equation.equation)
    { 
       JSTerm T=eqs.get(j).mTerm;
       T.allfuncs();
       jv.add(T);
       if(debug!=0)
    	   System.out.println("RelCurve: Glg["+j+"]= "+T);
             
    }
}
for(GeoObj obj:objs.values())
{ if(obj.isbasic)
 continue;
 if(obj instanceof GeoLine)
 jv.add(new JSTerm(obj.name+"a^2+"+obj.name+"b^2-1"));
}
JSTerm[] glglist= new JSTerm[jv.size()];// (Vector->Array);

for(int j=0;j<jv.size();j++)
{
	glglist[j]=jv.get(j);
}
if(debug!=0)
	System.out.println("CalcRelCurce: "+name+"  ------------------");
Vector<Variable> elimlist=new Vector<Variable>();
// Variables of basic objects, of name itself, and those without an object, such as pi, are kept;
// each eliminated variable is listed once.
for(int i=0;i<glglist.length;i++)
        {        	
        	if(debug!=0)
        	  System.out.println("glg: "+glglist[i]);
        	Vector<Variable> vl= glglist[i].getVars();
        	for(int j=0;j<vl.size();j++)
                {
                Variable thisvar=vl.get(j);
                String varname=thisvar.toString();// ev. erweitert
                GeoObj thisobj=getObjfromVar(varname);
                if(null!=thisobj)
                 if(!thisobj.isBasic())
                  if(!thisobj.name.equals(name))
                    { if(!JSTerm.contains(elimlist,thisvar))
                      elimlist.add(thisvar);
			        }
                }
        }
 if(debug!=0)
      for( int a=0;a<elimlist.size();a++)
	    System.out.println("elimvar: "+elimlist.get(a));
    
Vector<Generic> rv=JSTerm.eliminate(glglist,elimlist);
if(rv==null)
	return null;
if(rv.size()==0)
	return null;

// With several results, terms holding both namex and namey are preferred: a single one is
// returned, else the first of them. If none has both, the first with either is returned, and null
// if none qualifies.
if(rv.size()==1)
	 return new JSTerm(rv.get(0));
System.out.println("CalcRelCurve: Mehrere Resultate: ");
for(int i=0;i<rv.size();i++)
	System.out.println(rv.get(i));

Vector<JSTerm> outv=new Vector<JSTerm>();
Vector<JSTerm> outv2=new Vector<JSTerm>();
for(int i=0;i<rv.size();i++)
{
	JSTerm term=new JSTerm(rv.get(i));
	String vnl[]=term.varsarray();
	boolean hasx=false,hasy=false;
	for(int j=0;j<vnl.length;j++)
	{
		
		if(vnl[j].equals(name+"x"))
			hasx=true;
		if(vnl[j].equals(name+"y"))
			hasy=true;
	
	}if(hasx&&hasy)
	{System.out.println("Hat Beides: "+term);
	 outv2.add(term);
	}else
	{
	if(hasx||hasy)
		outv.add(term);
	}
	
}
if(outv2.size()==1)
{System.out.println("Nur eine Gleichung  mit beiden Variablen");
 return outv2.get(0);
}
if(outv2.size()>0)
	outv=outv2;
System.out.println("Kein weiteres Kriterium unter:");
for(int i=0;i<outv.size();i++)
	System.out.println(outv.get(i) );

if(outv.size()==0)
	return null;
return new JSTerm(outv.get(0));	
}

}
