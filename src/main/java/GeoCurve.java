/*
 * Models a plane curve for a geometry construction in one of three forms: a fixed list of points,
 * the graph y=f(v) over a parameter range, or the zero set of an equation in two variables. Each
 * form is held as parallel sample arrays x and y of length n. The make_func and modify entry
 * points parse the term into a JSTerm, check its functions and free variables against the
 * construction, and compile it with TermCompiler in the variable order of varlist. They then
 * compute the first samples, and recalc, which paint calls each time it draws, recomputes them
 * from current parameter values. Implicit curves are sampled either by the Implicit grid into the
 * segment list pts, or by Newton descent and tangent stepping, which also fills ks with component
 * boundaries for paint. hit, projectTo and getCoords read the same arrays, while forSave and
 * fromLoad write and read a colon-separated record.
 */
import java.awt.Graphics;
import java.util.Date;
import java.util.Vector;

public class GeoCurve extends GeoObj {
  /**
   * Console diagnostics print only when these levels exceed the thresholds tested below (2 for
   * debugLevel; 0, 2 or 5 for verboseLevel), so at 0 none of them print.
   */
  private static int debugLevel=0;
  private static int verboseLevel=0;
  public boolean gridMethod;  //=false-> JacobiNewton in ct und punkte, true=gridmethode mit rechtecken
  /**
   * Sample points in world coordinates, read for indices below n; a NaN in either array marks a
   * gap that paint does not bridge.
   */
  double[] x,y;
  /**
   * Values of typ set by the constructors; recalc dispatches on them, and a free curve is never
   * recomputed.
   */
  static final int free=-1;
  static final int func=0;
  static final int para=1;
  static final int impl=2;

  int typ;
  /**
   * Count of samples read from x and y; graphs and implicit curves start from the options funN or
   * implNmax, and grid mode replaces it with the segment count.
   */
  int n;
  /**
   * Set per form: 2 for point lists, 0 for graphs, 2+2n+maxcompo+2 for implicit curves.
   */
  int dim;
  /**
   * Component boundaries for paint: each entry is an index where drawing restarts, and a negative
   * entry stops drawing; graphs and point lists keep it empty.
   */
  int ks[];
  /**
   * Caps how many components implCalculate_orig traces and also bounds each component's length;
   * read from the construction options in modify.
   */
  private int maxcompo;
  /**
   * Tangent step as a fraction of the window diagonal: 0.01 with a diagonal of 10 gives steps of
   * 0.1.
   */
  private double stepfactor=0.01;

  /**
   * True only after a term parsed and passed the function and variable checks; the calculate
   * methods do no work otherwise, and lasterror then holds the reason.
   */
  public boolean isok=false;
  public String lasterror="";

  double t0,t1;    // Bereich des Parameters

  /**
   * The term0, termx0 and termy0 strings keep the text as entered (or as rewritten by applySubs)
   * for saving, while term and termy hold rewritten forms used for compiling.
   */
  String term0="";
  String termx0="";
  String termy0="";
  String term;
  String termx;
  String termy;
  String vari;
  String varx;
  String vary;
  String HintPointName;
  /**
   * Parsed terms, kept for symbolic substitution in eqPointOnStr and applySubs.
   */
  JSTerm mterm=null;
  JSTerm mtermx=null;
  JSTerm mtermy=null;
  /**
   * tcx evaluates the implicit term and tcy the graph term; each takes an argument array ordered
   * like varlist.
   */
  TermCompiler tcx,tcy;

  /**
   * Compiled variable order: slot 0 is the curve variable, slot 1 is the y variable for implicit
   * curves, and the rest are construction parameters whose current values fill the remaining slots
   * before evaluation; arity is its length.
   */
  String[] varlist;
  int arity;
  /**
   * Position of the graph variable among the term's variables before it is swapped to the front,
   * or -1 when the term does not use it.
   */
  int indexX;


  /**
   * n becomes the shorter of the two lengths. When ty is longer, x is tx itself and y copies ty's
   * first n entries. Otherwise y is ty itself and x copies tx's first n entries; this else branch
   * also runs for equal lengths and replaces the x set just above. With tx of length 5 and ty of
   * length 3, n is 3.
   */
  public GeoCurve(DGSConstruction constru,String name0,double tx[],double ty[] ) {
    super(constru,name0);
    ks=new int[0];
    n=tx.length;
    if (ty.length==n) {
      x=tx;
      y=ty;
    }
    if (ty.length>n) {
      x=tx;
      n=tx.length;
      y=new double[n];
      for (int i=0;i<n;i++) y[i]=ty[i];
    } else {
      y=ty;
      n=ty.length;
      x=new double[n];
      for (int i=0;i<n;i++) x[i]=tx[i];
    }
    // A point list is a basic object with no term, so recalc leaves it unchanged.
    typ = free;
    isbasic=true;
    dim=2+ks.length;

    spVarNames=new String[0];
    vars=new String[0];
  }


  public void recalc() {
    if (typ==para) paraCalculate();
    if (typ==func) funCalculate();
    if (typ==impl) implCalculate();
  }

  /**
   * Builds an expression that is zero when the point named name lies on the curve, using the names
   * name+"x" and name+"y" for its coordinates. For a graph it substitutes name+"x" for the curve
   * variable in mtermy and returns name+"y-(" plus the result plus ")". For an implicit curve it
   * substitutes both coordinates into mterm, which modify already built as a single expression.
   * Other forms, or a missing term, give the empty string.
   */
  public String eqPointOnStr(String name) {
    if (typ==func) {
      if (mtermy==null){
        System.out.println("Mtermy ist null!");
        return "";
      } else {
        if (verboseLevel>5) System.out.println("Bestimme pointoneq typ func: mtermy="+mtermy+"   p="+name+" varx="+varx);
        JSTerm erg=mtermy.subst(varx,new JSTerm(name+"x"));
        if (verboseLevel>5) System.out.println("   Ergebnis:"+name+"y-("+erg+")");
        return name+"y-("+erg+")";
      }
    } else if (typ==impl){
      if (mterm==null){
        System.out.println("Mterm ist null!");
        return "";
      } else {
        if (verboseLevel>5) System.out.println("Bestimme pointoneq typ func: mterm="+mterm+"   p="+name+" varx="+varx);
        JSTerm erg=mterm.subst(varx,new JSTerm(name+"x")).subst(vary, new JSTerm(name+"y"));
        if (verboseLevel>5) System.out.println("   Ergebnis:"+erg);
        return erg.toString();
      }

    } else return "";
  }

  /**
   * For curves these overrides do nothing: setVar and setSph ignore their arguments, getSph
   * returns an empty array, and the rule getters return an empty string or vector.
   */
  public void setVar(String v,double val) {
    if (verboseLevel>5) System.out.println("WARNMUNG: setVar auf Kurve");
  }

  public void setSph(double[] pt) {
    if (verboseLevel>5) System.out.println("WARNMUNG: ssetSph auf Kurve");

  }

  public double[] getSph(){
    if (verboseLevel>5) System.out.println("WARNMUNG: getSph auf Kurve");
    return new double[0];
  }

  public String getSphYacasRules(){
    return "";
  }

  public String getInvSphYacasRules(){
    return "";
  }

  public Vector<String[]> getSphmEditorRules(){
    return new Vector<String[]>();
  }

  public Vector<String[]> getInvSphmEditorRules(){
    return new Vector<String[]>();
  }



  public GeoCurve(DGSConstruction constru,String name0, String term0,String termx0,String termy0, double t0, double t1) {
    super(constru,name0);
    modify(name0,term0,termx0,termy0,t0,t1);
  }



  public void modify(String name0,String term0,String termx0,String termy0, double t0, double t1) {
  }



  public void paraCalculate() {}

  /**
   * If the named object is a GeoPoint, implCalculate_orig uses it as its first start point; the
   * grid method ignores it, and forSave writes it.
   */
  public void setImplPoint(String p) {HintPointName=p;}


  // Implizit
  public GeoCurve(DGSConstruction constru,String name0, String term0,String v_x,String v_y) {
    // term0 keeps the equation text for saving; modify does the parsing and the first calculation.
    super(constru,name0);
    isok=false;
    this.term0=term0;
    mterm=null;
    mtermx=null;
    mtermy=null;
    modify(name0,term0,v_x,v_y);
  }

  /**
   * Segments from the last grid calculation; null until implCalculate_grid has run, in which case
   * paint returns early.
   */
  private Vector<D4> pts;



  /**
   * Sets up an implicit curve from the equation term0 in variables v_x and v_y. The steps run in
   * order: read the options, turn the equation into one expression, parse and check it, build
   * varlist, and compile. Only then is isok set and implCalculate run. Any failed check returns
   * early with lasterror set and isok false.
   */
  public void modify(String name0,String term0,String v_x,String v_y) {
    // modify always selects the grid method; implCalculate_orig runs only if gridMethod is set to
    // false afterwards.
    gridMethod=true;
    this.term0=term0;
    vars=new String[0];
    co=new double[0];
    HintPointName="";

    stepfactor=constru.conopt.stepfactor;
    maxcompo=constru.conopt.maxcompo;

    // start_time and end_time only feed the timing printouts.
    long start_time=new Date().getTime();
    long end_time=new Date().getTime()-start_time;

    if (verboseLevel>2) System.out.println("GeoCurve Konstruktor: Implizit:"+term0);

    // The arrays are sized to the option implNmax, the most points implCalculate_orig can store.
    n=constru.conopt.implNmax;
    ks=null;
    x=new double[n];
    y=new double[n];
    term=term0;
    varx=v_x.trim();
    vary=v_y.trim();

    typ=impl;
    isbasic=false;

    // The two parts from Utils.rhs and Utils.lhs are joined as A-(B), so the curve is where this
    // single expression is zero.
    term=Utils.rhs(term)+"-("+Utils.lhs(term)+")";

    // A parse exception and a null result both end below with lasterror set; a term without expr
    // carries its own error text.
    try {mterm=new JSTerm(term);} catch (Exception exc) {
      this.lasterror=exc.toString();
      mterm=null;
    }

    if (mterm==null) {
      lasterror=Msg.get("Error");
      isok=false;
      return;
    }

    if (mterm.expr==null) {
      lasterror=Msg.get("Syntaxfehler")+" "+mterm.error;
      isok=false;
      return;
    }

    if (!mterm.onlyAllowedFunctions()) {
      lasterror=Msg.get("unbekFun")+"! ";
      mterm=null;
      isok=false;
      return;
    }

    // The curve variables are removed and then put in front, so with varx x, vary y and one
    // parameter a, varlist becomes [x, y, a].
    String[] vl=mterm.varsarray(); // Einschliesßlich x und y!

    String[] vl2=Utils.ohne(vl,varx, vary);
    varlist=new String[vl2.length+2];
    varlist[0]=varx; varlist[1]=vary;
    for (int i=0;i<vl2.length;i++) {
      vl2[i]=vl2[i].trim();
      varlist[i+2]=vl2[i].trim();
    }
    // Only slots 2 and up must be construction variables; x and y are supplied at each evaluation.
    for (int i=2;i<varlist.length;i++) if (!constru.hasVar(varlist[i])) {
      lasterror=Msg.get("unbekVar")+": "+varlist[i]+"! ";
      mtermy=null;
      isok=false;
      return;
    }
    end_time=new Date().getTime()-start_time;
    if (verboseLevel>0) System.out.println("bis 5: time="+end_time);

    arity=varlist.length;
    if (verboseLevel>0) System.out.println("Var-Liste:"+Utils.strArray(varlist));
    // The compiled form passes through eq2term and elimPower; mterm keeps the parsed form for
    // substitution and eqPointOnStr.
    term=Utils.elimPower(Utils.eq2term(term));
    if (verboseLevel>0) System.out.println("Now Janino-compiling: "+term);

    end_time=new Date().getTime()-start_time;
    if (verboseLevel>0) System.out.println("..bis Termcompiler time="+end_time);

    // tcx.ok is not checked here; both calculation methods set exists to false when compilation
    // failed.
    tcx=new TermCompiler(term,varlist);

    end_time=new Date().getTime()-start_time-end_time;
    if (verboseLevel>0)System.out.println("..für Termcompiler time="+end_time);

    // With n=1000 and maxcompo=10 this gives 2012.
    dim=2+2*n+maxcompo+2;

    if (verboseLevel>0)System.out.println("Implizite Kurve erzeugt!");
    isok=true;
    implCalculate();

    needsrecalc=false;
  }




  /**
   * Both variants return without work unless isok is true and tcx exists and compiled.
   */
  public void implCalculate() {
    if (gridMethod) {
      implCalculate_grid();
    } else {
      implCalculate_orig();
    }
  }

  /**
   * Fills slots 2 and up with current parameter values and lets Implicit compute segments inside
   * the current viewport, on a grid twice as fine as the options' grid value. The segment
   * midpoints become the sample points. paint and hit read pts directly, so ks plays no part in
   * this mode.
   */
  public void implCalculate_grid() {
    if (!isok) return;
    if (tcx==null) return;

    if (!tcx.ok) {exists=false;return;}

    double[] args= new double[arity];
    // Achtung: Variable 0 und 1 geht an x,y
    for (int i=0;i<arity-2;i++) args[i+2]=constru.getValueAll(varlist[i+2]);

    Implicit implizit=new Implicit(tcx, args, constru.mycanvas.vp.xmin, constru.mycanvas.vp.xmax, constru.mycanvas.vp.ymin, constru.mycanvas.vp.ymax);
    implizit.setGrid(2*constru.conopt.grid);

    // pts is replaced on every call; hit and paint read the segments from it in grid mode, and
    // projectTo reads their midpoints from x and y.
    pts=implizit.calc();
    n=pts.size(); x=new double[n]; y=new double[n];
    // A segment from (0,0) to (2,2) gives the sample (1,1).
    for (int i=0;i<n;i++) {x[i]=(pts.get(i).x1+pts.get(i).x2)/2; y[i]=(pts.get(i).y1+pts.get(i).y2)/2;}
  }



  /**
   * Searches start points on a grid over the viewport. From each one it descends to a root of f by
   * Newton steps on f², then walks along the curve once per direction, pulling every step back
   * onto the curve. Points go into x and y from index 0, and each component's end index goes into
   * compost, which is copied to ks at the end.
   */
  public void implCalculate_orig(){
    if (!isok) {
      return;
    }
    if (tcx==null) {
      return;
    }

    if (!tcx.ok) {exists=false;
      return;
    }



    // Lese ggf. Hintpunkt
    double hpx=0,hpy=0;
    boolean hashint=false;
    GeoPoint hp=null;

    // Only an object that exists and is a GeoPoint counts as a hint; anything else is ignored.
    if (HintPointName!=null && !HintPointName.equals("")) {
      GeoObj go=constru.getObj(HintPointName);
      if (go!=null) if (go instanceof GeoPoint) {
        hp=(GeoPoint)go;
        double[] co=hp.getCoords();
        hpx=co[0];
        hpy=co[1];
        hashint=true;
      }
    }

    boolean mydebug=debugLevel>2;

    long start_time=new Date().getTime();
    long end_time;
    int ccc=0;
    if (mydebug)  System.out.println(">>>implCalculate");


    // grid sets how many start columns and rows lie inside the window, eps is the tolerance on |f|
    // for a root, and h is the finite-difference step.
    int grid=constru.conopt.grid; // Rasterwerte zum Finden von Startpunkten (x-Koordinate)
    double eps=0.00005;           // Newton-Parameter
    double h=0.0000001;
    double px,py,dx,dy,myf=0,fxph,fxmh,fyph,fymh,badet,fx,fy, fppx,fmmx,fpmx,fmpx,  myfa;
    int np=0;

    int compo=0;
    int compos=0; // Nächste Komponente bei np beginnen
    // The compo<maxcompo guard is checked once per start point, but each of the two directions can
    // close a component, so up to maxcompo+1 ends may be recorded.
    int compost[]=new int[maxcompo+1]; // compost[k] ist Ende der Komponente k




    // Analysiere Fenster
    double xl,xr,yl,yr;
    xl=constru.mycanvas.vp.xmin;xr=constru.mycanvas.vp.xmax;
    yl=constru.mycanvas.vp.ymin;yr=constru.mycanvas.vp.ymax;
    // The diagonal scales both the tracing step and the distance at which a component counts as
    // closed.
    double fensterdiag=Math.sqrt((xl-xr)*(xl-xr)+(yl-yr)*(yl-yr));


    double[] args= new double[arity];

    // Slots 0 and 1 receive each trial point; parameters here come from getValueAll.
    for (int i=0;i<arity-2;i++) args[i+2]=constru.getValueAll(varlist[i+2]);


    // The label lets the ccc limit leave all the nested loops at once.
    suche: for (int gx=1;gx<=grid;gx++)
      for (int gy=1;gy<=grid;gy++) if (compo<maxcompo && np<n) {
        int startgx,startgy;
        // Odd indices are mirrored, so starts alternate between the window's sides: with grid=5
        // the columns are visited as 5,2,3,4,1. Starts avoid the borders, so with xl=0, xr=6 and
        // grid=5, column 5 lies at x=5.
        if (gx%2==0) startgx=gx; else startgx=grid+1-gx;
        if (gy%2==0) startgy=gy; else startgy=grid+1-gy;

        double startx=xl+startgx*(xr-xl)/(grid+1);
        double starty=yl+startgy*(yr-yl)/(grid+1);
        // The hint replaces only the very first start, so it is traced first, in both directions.
        if (hashint && gx==1 && gy==1) {
          startx=hpx;
          starty=hpy;
        }

        if (mydebug) System.out.println("***** Gitterpunkt "+startx+":"+starty+" bisher np="+np+" compo="+compo);

        // dir takes 1 and then -1, so each start is traced forward and backward along the tangent,
        // and each run that finds a root opens its own component.
        for (int dir=1;dir>=-1;dir--) if (dir!=0) {
          px=startx;
          py=starty;

          // Abstieg
          int counter=0;
          // At most 50 descent steps; every failure sets counter to 51, which ends the loop and
          // discards this start at the counter<50 test.
          while (counter<50) {
            counter++;
            end_time=new Date().getTime();
            try {

              args[0]=px;
              args[1]=py;
              double wq=tcx.eval(args);
              myf=wq;
              myfa=wq*wq;

              args[0]=px+h;
              args[1]=py;
              wq=tcx.eval(args);
              fxph=wq*wq;

              args[0]=px-h;
              wq=tcx.eval(args);
              fxmh=wq*wq;

              args[0]=px;
              args[1]=py+h;
              wq=tcx.eval(args);
              fyph=wq*wq;

              args[0]=px;
              args[1]=py-h;
              wq=tcx.eval(args);
              fymh=wq*wq;

              args[0]=px+h;
              args[1]=py+h;
              wq=tcx.eval(args);
              fpmx=wq*wq;


            } catch(Exception e) {counter=51;continue;}

            if (Math.abs(myf)<eps) break;

            // Central first differences of f², plus second differences over h²; the mixed one is
            // f²(x+h,y+h)-f²(x,y+h)-f²(x+h,y)+f²(x,y).
            fx=(fxph-fxmh)/(2*h);
            fy=(fyph-fymh)/(2*h);
            fmmx=( fxph+fxmh-2*myfa)/(h*h);
            fppx=( fyph+fymh-2*myfa)/(h*h);
            fmpx=(fpmx-fyph-(fxph-myfa))/(h*h);
            // badet is the Hessian determinant, and dx, dy apply its inverse [fppx, -fmpx; -fmpx,
            // fmmx]/badet to the gradient; a near-zero determinant abandons the start.
            badet=fmmx*fppx-fmpx*fmpx;
            if (Math.abs(badet)<1e-40) {counter=51;continue;}

            dx=1/badet*(fppx*fx-fmpx*fy);
            px=px-dx;
            dy=1/badet*(fmmx*fy-fmpx*fx);
            py=py-dy;
            // The iterate may drift half a window beyond each border before the search is abandoned.
            if (px<xl-(xr-xl)/2 || px>xr+(xr-xl)/2 || py<yl-(yr-yl)/2 | py>yr+(yr-yl)/2) {counter=51;continue;}
            try{
              args[0]=px;
              args[1]=py;
              myf=tcx.eval(args);
            } catch(Exception e) {counter=51;continue;}

            if (Math.abs(myf)<eps) break;
          }

          if (counter<50) {
            // A root is kept only inside the visible window; the wider drift margin applies only
            // during descent.
            if (!( px<xl || px>xr || py<yl | py>yr)) {

              if (Math.abs(myf)<eps) {
                if (mydebug)System.out.println("  !!! implcalc: Stelle gefunden: "+px+":"+py);


                // Startstelle der Komponente
                if (np<n) {
                  // First point of the component; when the arrays are already full, the direction
                  // loop ends instead.
                  x[np]=px;y[np]=py;
                  np++;
                } else break;
                double anfx=px;
                double anfy=py;


                // Jetzt Abstiege
                while (np<n) {

                  args[0]=px;
                  args[1]=py;
                  if (mydebug) System.out.println("  Q1:"+px+":"+py);
                  try {
                    myf=tcx.eval(args);
                  } catch (Exception e) {
                    myf=Double.NaN;
                  }

                  args[0]=px+h;
                  args[1]=py;
                  try {
                    double wq=tcx.eval(args);
                    fx=1/h*(wq-myf);
                  } catch (Exception e) {
                    fx=Double.NaN;
                  }

                  args[0]=px;
                  args[1]=py+h;
                  try {
                    double wq=tcx.eval(args);
                    fy=1/h*(wq-myf);
                  } catch (Exception e) {
                    fy=Double.NaN;
                  }

                  // The tangent uses forward differences of f itself, not of f²; a vanishing
                  // gradient ends the component.
                  double gradient=Math.sqrt(fx*fx+fy*fy);
                  if (gradient<1e-20) {
                    break;
                  }
                  // Schritte senkrecht zum Gradient span(-fy,fx) zu Kurve
                  double snx=-fy/gradient;
                  double sny=fx/gradient;

                  // Step length is stepfactor times fensterdiag, and dir gives the sign.
                  px=px+snx*stepfactor*fensterdiag*dir;
                  py=py+sny*stepfactor*fensterdiag*dir;
                  if (mydebug) System.out.println("  Q2:"+px+":"+py);



                  // Newton, wenn f an der neuen Stelle nicht klein genug ist
                  args[0]=px;
                  args[1]=py;
                  try {myf=tcx.eval(args);} catch (Exception e) {myf=Double.NaN;}
                  int counter2=0;
                  // The correction runs only when the stepped point is off the curve, using the
                  // same Newton scheme on f² with at most 50 passes.
                  if (!(Math.abs(myf)<eps)) while (counter2<50) {
                    counter2++;

                    ccc++;
                    // ccc counts Newton iterations across all components. At 10000 the search
                    // stops; the points traced so far close the current component and ks is built.
                    if (ccc>10000) {System.out.println("ccc==10000 np="+np);compost[compo]=np;compo++;break suche;}

                    end_time=new Date().getTime();

                    try{

                      args[0]=px;
                      args[1]=py;
                      double wq=tcx.eval(args);
                      myfa=wq*wq;
                      args[0]=px+h;
                      args[1]=py;
                      wq=tcx.eval(args);
                      fxph=wq*wq;
                      args[0]=px-h;
                      wq=tcx.eval(args);
                      fxmh=wq*wq;
                      args[0]=px;
                      args[1]=py+h;
                      wq=tcx.eval(args);
                      fyph=wq*wq;
                      args[0]=px;
                      args[1]=py-h;
                      wq=tcx.eval(args);
                      fymh=wq*wq;
                      args[0]=px+h;
                      args[1]=py+h;
                      wq=tcx.eval(args);
                      fpmx=wq*wq;


                    } catch(Exception e) {if (mydebug) System.out.println("Auswertefehler a");counter2=51;break;}
                    fx=(fxph-fxmh)/(2*h);
                    fy=(fyph-fymh)/(2*h);
                    fmmx=( fxph+fxmh-2*myfa)/(h*h);
                    fppx=( fyph+fymh-2*myfa)/(h*h);
                    fmpx=(fpmx-fyph-(fxph-myfa))/(h*h);
                    badet=fmmx*fppx-fmpx*fmpx;

                    if (Math.abs(badet)<1e-40) {counter2=51;if (mydebug) System.out.println("  !!!det<1e-40   x="+px+" y="+py);break;}

                    // Korrektur bei Schritt>1/100 des Fensters
                    while (Math.abs(1/badet*(fppx*fx-fmpx*fy))>(xr-xl)/100.0) {
                      badet=10*badet;
                    }
                    px=px-1/badet*(fppx*fx-fmpx*fy);
                    py=py-1/badet*(fmmx*fy-fmpx*fx);

                    if  (px<xl-(xr-xl)/2 || px>xr+(xr-xl)/2 || py<yl-(yr-yl)/2 | py>yr+(yr-yl)/2) {counter2=51;break;}


                    try{
                      args[0]=px;
                      args[1]=py;
                      myf=tcx.eval(args) ;
                      myfa=myf*myf;
                    } catch(Exception e) {if (mydebug) System.out.println("Auswertefehler a");counter2=51;continue;}

                    if (Math.abs(myf)<eps) {
                      if (mydebug) System.out.println("   2Erfolg: abs(f)<myeps counter"+counter2+" x="+px+" y="+py);
                      break;
                    }
                  }

                  // Stelle akzeptiert oder nicht?
                  if (counter2>=50) {
                    if (verboseLevel>0) System.out.println(" iter failed a in step 2 - counte x="+px+":"+py);
                    break;
                  }

                  if (px<xl || px>xr || py<yl | py>yr) {
                    if (mydebug) System.out.println(" iter failed a in step 2 -out win:"+px+":"+py);
                    break;
                  }

                  if (Math.abs(myf)>=eps) {
                    if (mydebug) System.out.println(" fail f>myeps 299");
                    break;
                  }

                  // A component may hold more than 4n/maxcompo points only briefly: with n=1000
                  // and maxcompo=10 it ends once 401 points are stored.
                  if ((np-compos)*maxcompo>n*4) {
                    if (mydebug) System.out.println("compo-regel: Nächste");
                    break;}
                  x[np]=px;y[np]=py;
                  np++;

                  // Check, ob Rückkehr an Ausgangsstelle
                  if (Math.sqrt((px-anfx)*(px-anfx)+(py-anfy)*(py-anfy))<0.0002*Math.sqrt((xl-xr)*(xl-xr)+(yl-yr)*(yl-yr))) {
                    if (mydebug) System.out.println("Rückkehr zu Ausgangspunkt einer Komponente!");
                    break;
                  }
                }

                // compos marks where the next component begins, which the length rule measures
                // from.
                compost[compo]=np;
                compos=np;
                compo++;
                if (mydebug) System.out.println("Nächste Komponente: compo="+compo+" np="+np);
              }
            } else if (mydebug) System.out.println("Raus aus Fenster!");
          }
        }
      }


    // Kopiere Ergebnis
    int k;

    // ks[k] is the index where component k+1 starts, ks[compo-1] is np, the end of the last one;
    // the last entry is -1 and ends the list, as paint expects.
    ks=new int[compo+1];
    // With compo 0, ks stays {0}, which paint never matches because its loop starts at index 1.
    if (compo>0) {
      ks[compo]=-1;
    }
    for (k=0;k<compo;k++) {
      ks[k]=compost[k];
    }


    end_time=new Date().getTime()-start_time;
    if (verboseLevel>0) System.out.println("end_time="+end_time);

  }




  /**
   * Graph whose samples span t0 to t1.
   */
  public GeoCurve(DGSConstruction construction,String curveName,String termStr, String v, double t0, double t1) {
    super(construction,curveName);
    gridMethod=false;
    mterm=null;
    mtermx=null;
    mtermy=null;
    make_func(construction, curveName, termStr, v, t0, t1);
  }



  /**
   * Graph over the viewport's x range at creation time.
   */
  public GeoCurve(DGSConstruction constru,String name0, String term0,String v) {
    super(constru,name0);
    gridMethod=false;
    mterm=null;
    mtermx=null;
    mtermy=null;
    this.constru=constru;
    make_func(constru,name0,term0,v,constru.mycanvas.vp.xmin,constru.mycanvas.vp.xmax);
  }



  /**
   * Without a range, make_func receives the viewport's current x range.
   */
  public void modify(String name0, String term0,String v) {make_func(constru,name0,term0,v,constru.mycanvas.vp.xmin,constru.mycanvas.vp.xmax); }


  public void modify(String name0,String term0,String v, double t0, double t1) {
    make_func(constru,name0,term0,v,t0,t1);
  }




  /**
   * Parses termStr, checks its functions, stores the range, sizes the arrays to funN, builds
   * varlist with v first, and requires every other variable to exist in the construction. It then
   * compiles into tcy and samples with funCalculate. Any failed check returns with isok false and
   * mtermy null.
   */
  public void make_func(DGSConstruction constru,String curveName, String termStr,String v, double t0, double t1) {
    termy0=termStr;
    gridMethod=false;

    System.out.println("make_func: "+termStr+" var="+v);


    vars= new String[0];
    this.co= new double[0];

    mtermy=null;
    try {
      mtermy=new JSTerm(termStr);
    } catch (Exception exc) {
      lasterror=exc.toString();
      mtermy=null;
      isok=false;
      return;
    }

    if (mtermy==null) {
      lasterror=Msg.get("Error");
      isok=false;
      return;
    }

    if (mtermy.expr==null) {
      lasterror=Msg.get("Syntaxfehler")+" "+mtermy.error;
      isok=false;
      mtermy=null;
      return;
    }

    if (!mtermy.onlyAllowedFunctions()) {
      lasterror=Msg.get("unbekFun")+"! ";
      System.out.println("GeoCurve.makefunc:"+termy+" Error:"+lasterror);
      mtermy=null;
      isok=false;
      return;
    }
    System.out.println("make_func: "+termStr+" var="+v+" als JSTerm: "+mtermy);


    // The range is stored as given; funCalculate falls back to the viewport when t0 is not below
    // t1.
    this.t0=t0;this.t1=t1;


    n=constru.conopt.funN;
    x=new double[n];
    y=new double[n];
    ks=new int[0];

    termx=null;
    termy=termStr;
    vari=v;
    varx=v;

    typ=func;
    isbasic=false;

    String vari;
    try {
      vari=new JSTerm(termy).varstring();
    } catch (Exception exc) {
      System.out.println("GeoCurve.makefunc:"+termy+" Error:"+lasterror);
      lasterror=exc.toString();
      mtermy=null;
      isok=false;
      return;
    }

    String[] splitted;
    // varstring yields a comma-separated list; an empty string means the term has no variables.
    if (vari.length()==0) {
      splitted=new String[0];
    } else {
      splitted=vari.split(",");
    }

    // For term variables [a, b, x] and v=x, indexX is 2, so varlist becomes [x, b, a]; if v is
    // absent, it is put in front, giving for example [x, a].
    indexX=-1;
    for (int i=0;i<splitted.length;i++) {
      if (this.vari.equals(splitted[i])) indexX=i;
    }

    if (indexX<0) {
      varlist=new String[splitted.length+1];
      varlist[0]=this.vari;
      for (int i=0;i<splitted.length;i++) varlist[i+1]=splitted[i];
      arity=varlist.length;
    } else {
      varlist=new String[splitted.length];
      for (int i=0;i<splitted.length;i++) varlist[i]=splitted[i];
      String ggf=varlist[0];
      varlist[0]=this.vari;
      varlist[indexX]=ggf;
      arity=varlist.length;
    }

    // Slot 0 is supplied at each evaluation; every other variable must be known to the
    // construction.
    for (int i=1;i<arity;i++) if (!constru.hasVar(varlist[i])) {
      lasterror=Msg.get("unbekVar")+": "+varlist[i]+"! ";
      mtermy=null;
      isok=false;
      return;
    }
    for (int i=0;i<arity;i++) System.out.println("var("+i+")="+varlist[i]);


    tcx=null;
    termy=Utils.elimPower(termy);
    System.out.println("Now setting up compiler term="+termy);
    tcy=new TermCompiler(termy,varlist);
    // A failed compilation sets exists false but leaves isok true; funCalculate then stops on
    // tcy.ok.
    if (tcy==null || !tcy.ok) {exists=false;System.out.println("Compiler failed!");}



    dim=0;
    isok=true;
    funCalculate();
  }





  /**
   * Parameters come from constru.getValue, and the curve variable in slot 0 is swept across the
   * range.
   */
  public void funCalculate() {


    if (!isok) {
      exists = false;return;
    }
    if (!tcy.ok) {
      exists=false;return;
    }

    double[] argsx; // Compiler-Argumentliste, wird wiederverwendet.


    argsx=new double[arity];
    for (int i=1;i<arity;i++) argsx[i]=constru.getValue(varlist[i]);


    double st0,st1;
    // Only t0<t1 selects the stored range; equal or reversed bounds use the viewport's current x
    // range.
    if (t0<t1) {st0=t0;st1=t1;} else {st0=constru.mycanvas.vp.xmin;st1=constru.mycanvas.vp.xmax;}
    for (int i=0;i<n;i++) {
      // With step (st1-st0)/n and i<n, st1 itself is never sampled: n=100 on [0,10] gives 0, 0.1,
      // ..., 9.9.
      double ps=st0+i*(st1-st0)/n;
      argsx[0]=ps;
      try {
        x[i]=ps;
        y[i]=tcy.eval(argsx);
      } catch (Exception e) {
        x[i]=Double.NaN;
        y[i]=Double.NaN;
      }
    }
  }






  /**
   * Interleaves the samples as x0, y0, x1, y1, ..., giving 2n values.
   */
  public double[] getCoords() {
    double[] eg=new double[2*n];
    for (int i=0;i<n;i++) {
      eg[2*i]=x[i];eg[2*i+1]=y[i];
    }
    return eg;
  }

  /**
   * The inverse of getCoords; an odd length drops the last value, and arrays of the right length
   * are reused.
   */
  public void setCoords(double[] c) {
    n=c.length/2;

    if (x==null) x=new double[n];
    else if (x.length!=n) x=new double[n];

    if (y==null) y=new double[n];
    else if (y.length!=n) y=new double[n];

    for (int i=0;i<n;i++) { x[i]=c[2*i];y[i]=c[2*i+1]; }
  }





  /**
   * Converts the mouse position to world coordinates and reports a hit when any sample lies within
   * 2% of the viewport diagonal; grid mode tests the segment midpoints in pts instead.
   */
  public boolean hit(int mx, int my, Viewport vp) {
    double x1=vp.xS2W(mx);
    double y1=vp.yS2W(my);
    double mindist=vp.getDiag();
    double[] p0;

    p0=this.getCoords();


    if (typ==impl && gridMethod) {
      for (int i=0;i<pts.size();i++) {
        D4 d4=pts.get(i);
        double xa=(d4.x1+d4.x2)*0.5;
        double ya=(d4.y1+d4.y2)*0.5;
        if (Math.sqrt((xa-x1)*(xa-x1)+(ya-y1)*(ya-y1))<0.02*mindist) return true;
      } return false;
    }



    for (int i=0;i<n;i++) {
      if (Math.sqrt((x[i]-x1)*(x[i]-x1)+(y[i]-y1)*(y[i]-y1))<0.02*mindist) return true;
    }
    return false;
  }



  public double[] projectTo(double[] mx) {
    return this.projectTo(mx[0],mx[1]);
  }

  /**
   * Returns the nearest stored sample, not a point between samples; on ties the lower index wins,
   * and NaN distances never compare smaller, so gaps are skipped.
   */
  public double[] projectTo(double x0, double y0) {
    double dmin=1e100,dh;
    int mini=0;

    for (int i=0;i<n;i++) {
      dh=Math.sqrt((x[i]-x0)*(x[i]-x0)+(y[i]-y0)*(y[i]-y0));
      if (Math.abs(dh)<Math.abs(dmin)) {
        dmin=dh;
        mini=i;
      }
    }
    double[] prj=new double[2];
    prj[0]=x[mini];
    prj[1]=y[mini];
    return prj;

  }




  /**
   * Recalculates on every paint. Grid-mode implicit curves are drawn from their segments;
   * everything else is drawn as a polyline broken at NaNs, at component starts and where
   * vp.ausserhalb reports true.
   */
  public void paint(Graphics g, Viewport vp) {

    if (!visible) return;
    if (!exists) return;

    recalc();

    g.setColor(col);

    // Sonderbehandlung Implizite Kurve bei Gittermethode
    if (typ==impl && gridMethod) {
      // zeichne die Segmente des Gitters
      if (pts==null) return;
      for (int i=0;i<pts.size();i++) {
        D4 d4=pts.get(i);
        g.drawLine(vp.xW2S(d4.x1),vp.yW2S(d4.y1),vp.xW2S(d4.x2),vp.yW2S(d4.y2));
      }

      if (!selected) return;
      // Selektierte Objekte in Komplementärfarbe zeichnen
      g.setColor(Utils.colComplement(col));


      for (int i=0;i<pts.size();i++) {
        D4 d4=pts.get(i);
        g.drawLine(vp.xW2S(d4.x1),vp.yW2S(d4.y1)+1,vp.xW2S(d4.x2),vp.yW2S(d4.y2)+1);
        g.drawLine(vp.xW2S(d4.x1),vp.yW2S(d4.y1)-1,vp.xW2S(d4.x2),vp.yW2S(d4.y2)-1);
      }
      return;
    }  // Ende spezialbehandlung Imp.


    // Zeichne Kurven in Stücke zerlegt

    int a,b;
    int az=0;
    int bz=0;
    int mi=0;
    a=vp.xW2S(x[0]);
    b=vp.yW2S(y[0]);
    double wa=x[0];
    double wb=y[0];
    // The name goes at the first sample's screen position, clamped to at least 1 on both axes.
    if (showName) {
      int mx0=a,my0=b;
      if (mx0<1) mx0=1;
      if (my0<1) my0=1;
      g.drawString(name,mx0,my0);
    }

    // ks[i] ist Anfang der nächsten Komponente, ein negativer Eintrag beendet
    int magdraw=0;
    // magdraw is 1 only while a, b hold a valid previous point; after a NaN the next valid point
    // just becomes the new start.
    boolean reset;
    for (int i=1;i<n;i++) {
      if (Double.isNaN(x[i]) || Double.isNaN(y[i])) {
        reset=true;
        magdraw=0;
      } else {
        az=vp.xW2S(x[i]);bz=vp.yW2S(y[i]);
        // When vp.ausserhalb reports true for the previous and current points, no segment joins
        // them.
        reset=vp.ausserhalb(wa, wb, x[i], y[i]);
      }

      // Point i starts a new component, so it is not joined to i-1, and a negative next entry ends
      // drawing. With ks={120,250,-1}, points 0..119 and 120..249 are drawn as separate runs and
      // the loop stops at i=250.
      if (mi<ks.length && ks[mi]==i) {
        mi++;
        if (ks[mi]<0) break;
        reset=true; // Komponentenanfang
      }

      if (!reset && magdraw!=0) g.drawLine(a,b,az,bz);
      if (reset && (Double.isNaN(x[i]) || Double.isNaN(y[i]))) magdraw=0;
      else {
        a=az;b=bz;
        wa=x[i];
        wb=y[i];
        magdraw=1;
      }
    }

    if (!selected) return;
    // Selektierte Objekte in Komplementärfarbe zeichnen
    g.setColor(Utils.colComplement(col));


    a=vp.xW2S(x[0]);
    b=vp.yW2S(y[0]);
    wa=x[0];
    wb=y[0];

    mi=0;
    reset=false;
    // Reruns the same walk to draw the offset highlight lines.
    for (int i=1;i<n;i++) {
      if (Double.isNaN(x[i]) || Double.isNaN(y[i])) reset=true;
      else {
        az=vp.xW2S(x[i]);bz=vp.yW2S(y[i]);
        reset=vp.ausserhalb(wa, wb, x[i], y[i]);
      }
      if (mi<ks.length && ks[mi]==i) {
        mi++;
        if (ks[mi]<0) break;
        reset=true; // Komponentenanfang
      }

      if (!reset) {
        g.drawLine(a,b+1,az,bz+1);
        g.drawLine(a,b-1,az,bz-1);
      }
      a=az;b=bz;
      wa=x[i];
      wb=y[i];
    }
    return;
  }  // ende paint





  public String toString() {
    return "Curve "+name+" typ="+typ;
  }



  public String forMuPADSave() {
    String eg="[\"curve\","+name+",";
    // Every typ other than func is written as "impl", with term0 and both variables.
    if (typ==func)  eg=eg+"\"func\",("+termy0+"),"+varx+",";
    else            eg=eg+"\"impl\",("+term0+"),["+varx+"," +vary+"],";
    eg=eg+Utils.writeMuPADColor(col);
    eg=eg+"]";
    return eg;
  }


  /**
   * Writes 16 colon-separated fields: curve, name, typ, term0, termx0, termy0, varx, vary, then
   * isbasic, visible, showName and selected as True/False, then color, HintPointName, t0 and t1.
   */
  public String forSave() {
    String eg="curve:";
    eg=eg+name+":";
    eg=eg+typ+":";
    eg=eg+term0+":";
    eg=eg+termx0+":";
    eg=eg+termy0+":";
    eg=eg+varx+":";
    eg=eg+vary+":";
    if (isbasic) eg=eg+"True:";else eg=eg+"False:";
    if (visible) eg=eg+"True:";else eg=eg+"False:";
    if (showName) eg=eg+"True:";else eg=eg+"False:";
    if (selected) eg=eg+"True:";else eg=eg+"False:";
    eg=eg+Utils.writeColor(col);
    eg=eg+":"+HintPointName;
    eg=eg+":"+t0;
    eg=eg+":"+t1;
    return eg;
  }

  public static GeoObj fromLoad(DGSConstruction constru,String saveStr) {
    // The record is split on every colon, so the positions below hold only while no field contains
    // a colon.
    String[] splitted=saveStr.split(":");
    if (splitted.length<16) {System.out.println("GeoLine.fromCurve("+saveStr+"):Error argcount");return null;}
    double t0=Utils.parsedouble(splitted[14]);
    double t1=Utils.parsedouble(splitted[15]);

    int typ=(int)Utils.parsedouble(splitted[2]);
    GeoCurve gc=null;
    // Graphs use termy0 and varx with the saved range; implicit curves use term0, varx and vary.
    // Any other typ returns null, and the isbasic field is not read.
    if (typ==func)
        gc=new GeoCurve(constru,splitted[1],splitted[5],splitted[6].trim(),t0,t1);
    if (typ==impl)
        gc=new GeoCurve(constru,splitted[1],splitted[3],splitted[6].trim(),splitted[7].trim());
    if (gc==null) return null;


    gc.setVisible(splitted[9].trim().equals("True"));
    gc.setShowName(splitted[10].trim().equals("True"));
    gc.setSelected(splitted[11].trim().equals("True"));
    gc.setColor(splitted[12]);
    gc.HintPointName=splitted[13].trim();
    return gc;
  }


  /**
   * Applies the bindings to each parsed term that exists and updates its saved text. It then
   * rebuilds the curve through modify, which reparses, recompiles and recalculates it.
   */
  public void applySubs(Vector<SymBind> subs) {
    if (mterm!=null){
      mterm=mterm.subst(subs);
      term0=""+mterm;
    }

    if (mtermx!=null){
      mtermx=mtermx.subst(subs);
      termx0=""+mtermx;
    }

    if (mtermy!=null){
      mtermy=mtermy.subst(subs);
      termy0=""+mtermy;
    }



    if (typ==impl)    modify(name, mterm.toString(), varx,vary);
    if (typ==func)  modify(name, mtermy.toString(), varx);


  }

}
