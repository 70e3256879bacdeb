/*
 * Wraps a jscl symbolic expression and offers operations on it. These parse text, substitute terms
 * or numbers for variables, differentiate, collect variables, print the expression as Java source,
 * and eliminate variables with a Groebner basis. Variables are jscl Constants, so each lookup by
 * name builds a Constant. The recursive all() walk is shared by getVars, onlyAllowedFunctions,
 * getConditions and allfuncs, so variables hidden inside function arguments and subexpressions are
 * found too. Each operation wraps its result in a new JSTerm.
 */
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import jscl.AngleUnit;
import jscl.JsclMathEngine;
import jscl.math.DoubleVariable;
import jscl.math.Expression;
import jscl.math.ExpressionVariable;
import jscl.math.Generic;
import jscl.math.GenericVariable;
import jscl.math.JsclInteger;
import jscl.math.Literal;
import jscl.math.NumericWrapper;
import jscl.math.Variable;
import jscl.math.function.Constant;
import jscl.math.function.Fraction;
import jscl.math.numeric.Real;
import jscl.math.operator.AbstractFunction;
import jscl.math.polynomial.Basis;
import jscl.math.polynomial.Monomial;
import jscl.text.ParseException;

/** Term ueber jscl: parsen, einsetzen, ableiten, eliminieren, als Java/C-Ausdruck ausgeben.
 * Variablen sind jscl-Constants (auch pi), Dezimalzahlen sind jscl-DoubleVariables (Zahlen). */
public class JSTerm {
	/**
	 * Null when parsing failed; error then holds the message.
	 */
	public Generic expr;
	public String error;
	/**
	 * While false, isSimplePoly always returns null.
	 */
	private static boolean useLinPP=false;
	// erlaubte jscl-Funktionen (frac, pow: Bruch und Potenz) und ihre java.lang.Math-Namen
	private static final String[] FUNCS={"sin","cos","tan","asin","acos","atan","sinh","cosh","tanh","exp","ln","lg","abs","sgn","√","frac","pow"};
	/**
	 * Matched to FUNCS by index for its fifteen entries. frac and pow lie beyond its end and are
	 * handled separately in c(Variable).
	 */
	private static final String[] MATH={"sin","cos","tan","asin","acos","atan","sinh","cosh","tanh","exp","log","log10","abs","signum","sqrt"};
	static{ JsclMathEngine.getInstance().setAngleUnits(AngleUnit.rad);} // numeric() im Bogenmass

	public JSTerm(String s){
		// Text sqrt( is rewritten to √(, the name listed in FUNCS, before parsing.
		try{ expr=Expression.valueOf(s.replace("sqrt(","√("));}
		catch(ParseException e){ error=e.getLocalizedMessage(Locale.getDefault());}
		catch(Exception e){ error=""+e;}
	}
	public JSTerm(Generic g){ expr=g;}
	/**
	 * The copy shares the same expr object.
	 */
	public JSTerm(JSTerm t){ expr=t.expr; error=t.error;}

	public static void setUseLinPP(boolean b){ useLinPP=b;}
	public static JSTerm myVar(String name){ return new JSTerm(Expression.valueOf(new Constant(name)));}

	public JSTerm subst(String var, String term){ return subst(var,new JSTerm(term));}
	public JSTerm subst(String var, JSTerm term){ return new JSTerm(expr.substitute(new Constant(var),term.expr));}
	/** gebundene Variablen durch ihre Zahlen ersetzen */
	public JSTerm subst(NumBindList list){
		Generic g=expr;
		for(Variable v:getVars()){
			NumBind b=list.get(v.toString());
			// Only variables with a binding are replaced; names without one stay symbolic.
			if(b!=null) g=g.substitute(v,num(b.value));
		}
		return new JSTerm(g);
	}
	/** Umbenennungen name -> Term */
	public JSTerm subst(Vector<SymBind> subs){
		JSTerm t=this;
		// Substitutions apply in list order, each to the result of the previous one, so a later
		// entry can replace a name brought in by an earlier one.
		for(SymBind s:subs) t=t.subst(s.name,s.value);
		return t;
	}
	/** ganze Zahlen exakt, sonst DoubleVariable; negative als Negation (sonst druckt jscl -0.3^2) */
	private static Generic num(double d){
		// Whole numbers below 1e15 in magnitude become exact integers, so 3.0 gives 3; below that
		// bound the long cast is exact. A value such as -0.3 becomes the negation of 0.3.
		if(d==Math.rint(d)&&Math.abs(d)<1e15) return JsclInteger.valueOf((long)d);
		return d<0? Expression.valueOf(-d).negate() : Expression.valueOf(d);
	}

	public JSTerm diff(String var){ return new JSTerm(expr.derivative(new Constant(var)));}
	public JSTerm expand(){ return new JSTerm(expr.expand());}
	public JSTerm simplify(){ return new JSTerm(expr.simplify());}
	public JSTerm add(JSTerm t){ return new JSTerm(expr.add(t.expr));}
	public JSTerm multiply(JSTerm t){ return new JSTerm(expr.multiply(t.expr));}
	public JSTerm numeric(){ return new JSTerm(expr.numeric());}
	public double toDouble(){ return toDouble(expr);}
	private static double toDouble(Generic g){
		g=g.numeric();
		// Any result that is not a wrapped Real gives NaN.
		return g instanceof NumericWrapper&&((NumericWrapper)g).content() instanceof Real? ((Real)((NumericWrapper)g).content()).doubleValue() : Double.NaN;
	}

	/** alle Variablen, auch die in Funktionen und Klammern */
	private static Vector<Variable> all(Generic g, Vector<Variable> out){
		if(g!=null) for(Variable v:g.variables()){
			// Duplicates are skipped, so each variable appears once, in first-seen order.
			// Recursion then descends into function parameters and expression contents.
			if(!out.contains(v)) out.add(v);
			if(v instanceof AbstractFunction) for(Generic p:((AbstractFunction)v).getParameters()) all(p,out);
			if(v instanceof ExpressionVariable) all(content(v),out);
		}
		return out;
	}
	private static Generic content(Variable v){ return GenericVariable.content(Expression.valueOf(v));}
	public Vector<Variable> getVars(){
		Vector<Variable> r=new Vector<Variable>();
		// Only Constants count as variables; functions and decimal-number variables are dropped.
		for(Variable v:all(expr,new Vector<Variable>())) if(v instanceof Constant) r.add(v);
		return r;
	}
	public boolean hasVar(String var){ return getVars().contains(new Constant(var));}
	public String[] varStrArray(){
		Vector<Variable> v=getVars();
		String[] s=new String[v.size()];
		for(int i=0;i<s.length;i++) s[i]=v.get(i).toString();
		return s;
	}
	public String[] varsarray(){ return varStrArray();}
	public String varstring(){ return String.join(",",varStrArray());}

	/** Java-Ausdruck (java.lang.Math), alle Zahlen als double */
	public String toCString(){ return c(expr);}
	private static String c(Generic g){
		// Integers get .0 so Java does double arithmetic, e.g. 3/2 becomes 3.0/2.0. Negative
		// integers are parenthesized so they stay one operand.
		if(g instanceof JsclInteger) return g.signum()<0? "("+g+".0)" : g+".0";
		if(g instanceof NumericWrapper) return "("+toDouble(g)+")";
		Expression e=(Expression)g;
		String s="";
		for(int i=0;i<e.size();i++){
			// Each term is written as its unsigned coefficient times its variables, and the sign
			// is added below. A coefficient of 1 is dropped unless the term has no variables, so
			// 2*x^3 gives 2.0*pow(x,3.0).
			Generic k=e.coef(i).abs();
			Literal l=e.literal(i);
			String t=k.equals(JsclInteger.valueOf(1))&&l.size()>0? "" : k+".0";
			for(int j=0;j<l.size();j++){
				String v=c(l.getVariable(j));
				t+=(t.equals("")? "" : "*")+(l.getPower(j)==1? v : "pow("+v+","+l.getPower(j)+".0)");
			}
			// The first term gets no plus sign; a negative term keeps its minus.
			s+=(e.coef(i).signum()<0? "-" : i>0? "+" : "")+t;
		}
		// An empty expression prints as zero. A sum, or a single negative term, is parenthesized
		// so it stays one operand where it is inserted.
		return e.size()==0? "0.0" : e.size()==1&&e.signum()>0? s : "("+s+")";
	}
	private static String c(Variable v){
		if(v instanceof Constant) return v.toString();
		// Decimal numbers are written as their double value in parentheses.
		if(v instanceof DoubleVariable) return "("+toDouble(v.expressionValue())+")";
		if(v instanceof ExpressionVariable) return c(content(v));
		Generic[] p=((AbstractFunction)v).getParameters();
		String n=v.getName();
		if(n.equals("frac")) return "(("+c(p[0])+")/("+c(p[1])+"))";
		if(n.equals("pow")) return "pow("+c(p[0])+","+c(p[1])+")";
		int i=Arrays.asList(FUNCS).indexOf(n);
		// Names outside MATH's range keep their jscl name, and only the first parameter is
		// written.
		return (i>=0&&i<MATH.length? MATH[i] : n)+"("+c(p[0])+")";
	}

	public boolean onlyAllowedFunctions(){
		// A term that failed to parse counts as not allowed.
		if(expr==null) return false;
		// Any function not named in FUNCS anywhere in the tree, even inside an argument, rejects
		// the term.
		for(Variable v:all(expr,new Vector<Variable>()))
			if(v instanceof AbstractFunction&&!Arrays.asList(FUNCS).contains(v.getName())) return false;
		return true;
	}
	/** Terme, die >=0 sein muessen, damit der Term definiert ist */
	public Vector<JSTerm> getConditions(){
		Vector<JSTerm> r=new Vector<JSTerm>();
		for(Variable v:all(expr,new Vector<Variable>())){
			if(!(v instanceof AbstractFunction)) continue;
			String n=v.getName();
			Generic p=((AbstractFunction)v).getParameters()[0];
			// Root and both logarithms contribute their argument as the condition.
			if(n.equals("√")||n.equals("ln")||n.equals("lg")) r.add(new JSTerm(p));
			// For asin and acos, 1-p^2>=0 holds exactly when -1<=p<=1.
			if(n.equals("asin")||n.equals("acos")) r.add(new JSTerm(JsclInteger.valueOf(1).subtract(p.pow(2))));
		}
		return r;
	}
	public void allfuncs(){
		String s="";
		for(Variable v:all(expr,new Vector<Variable>())) if(v instanceof AbstractFunction) s+=" "+v.getName();
		System.out.println("Funktionen in "+this+":"+s);
	}
	public JSTerm myexpr(String s){ return new JSTerm(s);}

	/** g linear in einer der Variablen vars mit Zahlkoeffizient: Aufloesung von g=0 danach, sonst null */
	public static LinSubs isSimplePoly(Generic g, Vector<JSTerm> vars, Vector<LinSubs> done){
		if(!useLinPP||g==null) return null;
		// Expanding first lets the derivative test see each monomial.
		g=g.expand();
		for(JSTerm t:vars){
			Variable v=t.expr.variableValue();
			// Variables already solved in done are skipped.
			for(LinSubs d:done) if(d.v.equals(v)) v=null;
			if(v==null) continue;
			Generic k=g.derivative(v);
			// The coefficient must be non-zero and free of variables; for g=2x+y-3 in x it is k=2.
			if(k.signum()==0||!new JSTerm(k).getVars().isEmpty()) continue;
			// h is g without the linear part. If v still occurs in it, v is rejected.
			Generic h=g.subtract(k.multiply(t.expr)).expand();
			if(new JSTerm(h).getVars().contains(v)) continue;
			// Makes the divisor positive.
			if(k.signum()<0){ k=k.negate(); h=h.negate();}
			// Solves k*v+h=0 as v=-h/k. For 2x+y-3, h=y-3, so x is replaced by (3-y)/2, expanded.
			return new LinSubs(v,new Fraction(h.negate(),k).expressionValue().expand());
		}
		return null;
	}
	public static Vector<JSTerm> apply(Vector<JSTerm> terms, LinSubs ls){
		Vector<JSTerm> r=new Vector<JSTerm>();
		// Substitutes the solved variable into every term.
		for(JSTerm t:terms) r.add(new JSTerm(t.expr.substitute(ls.v,ls.repl)));
		return r;
	}
	public static boolean contains(Vector<Variable> l, Variable v){ return l.contains(v);}
	/** Groebnerbasis (lexikographisch, zu eliminierende Variablen zuletzt); Elemente ohne diese */
	public static Vector<Generic> eliminate(JSTerm[] eqs, Vector<Variable> elim){
		try{
			Generic[] g=new Generic[eqs.length];
			Vector<Variable> vs=new Vector<Variable>();
			for(int i=0;i<eqs.length;i++){
				g[i]=eqs[i].expr.expand();
				for(Variable v:g[i].variables()) if(!vs.contains(v)&&!elim.contains(v)) vs.add(v);
			}
			// The variables kept come first in order of appearance, and the ones to eliminate come
			// last. With lexicographic order the basis then contains generators that are free of
			// the eliminated ones.
			vs.addAll(elim);
			Vector<Generic> r=new Vector<Generic>();
			for(Generic b:Basis.compute(g,vs.toArray(new Variable[0]),Monomial.lexicographic).elements()){
				Vector<Variable> bv=new JSTerm(b).getVars();
				bv.retainAll(elim);
				// Only basis elements without any eliminated variable are returned.
				if(bv.isEmpty()) r.add(b);
			}
			return r;
		}catch(Exception e){ System.out.println("JSTerm.eliminate: "+e); return null;}
	}
	public String toString(){ return ""+expr;}
}
