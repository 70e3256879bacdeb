/*
 * Compiles a term string once into Java code with Janino and then evaluates it for arrays of
 * variable values. The constructor rewrites the term into Java syntax and declares each variable
 * as a local read from $x by position. eval gives NaN when compilation failed.
 */
import java.util.regex.Pattern;

import org.codehaus.janino.ScriptEvaluator;

/** Uebersetzt einen Term einmal mit Janino, danach schnelle Auswertung ueber ein Interface */
public class TermCompiler {
	public interface Fn { double eval(double[] $x);}
	private static final Pattern NUM=Pattern.compile("(?<![\\w.$])\\d+(\\.\\d*)?([eE][-+]?\\d+)?");
	public boolean ok;
	private Fn f;
	public TermCompiler(String term, String[] vars){
		// Ganzzahlen als double (3/2=1.5), jscl-Funktionsnamen auf java.lang.Math
		term=NUM.matcher(term).replaceAll(m -> m.group(1)==null&&m.group(2)==null? m.group()+".0" : m.group());
		term=term.replace("√","sqrt").replaceAll("\\bln\\(","log(").replaceAll("\\blg\\(","log10(").replaceAll("\\bsgn\\(","signum(");
		String s="";
		// vars[i] reads $x[i], so the array passed to eval must follow the order of vars.
		for(int i=0;i<vars.length;i++) s+="double "+vars[i]+"=$x["+i+"];";
		try{
			ScriptEvaluator se=new ScriptEvaluator();
			se.setDefaultImports("static java.lang.Math.*");
			f=se.createFastEvaluator(s+"return "+term+";",Fn.class,new String[]{"$x"});
			ok=true;
		}catch(Exception e){ System.out.println("TermCompiler: "+term+" : "+e);}
	}
	public double eval(double[] x){ return ok? f.eval(x) : Double.NaN;}
}
