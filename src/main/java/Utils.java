import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hilfsfunktionen: Terme als Text, Zahlen, Farben, Debug-Ausgaben */
public class Utils {
	public static final String mdelim="_";

	/** NaN bei ungueltigem Text */
	public static double parsedouble(String s){
		try{ return Double.parseDouble(s.trim());}
		catch(NumberFormatException e){ return Double.NaN;}
	}
	/** Winkel des Vektors (x,y), in (-pi,pi] */
	public static double myarctan2(double x, double y){
		return Math.atan2(y,x);
	}
	public static boolean isNearlyInt(double d){
		return Math.abs(d-Math.rint(d))<GeoObj.numeps;
	}
	/** Kreuzprodukt homogener Koordinaten: die Gerade e0*x+e1*y+e2=0 durch beide Punkte */
	public static double[] crossProduct(double x1, double y1, double w1, double x2, double y2, double w2){
		return new double[]{y1*w2-w1*y2, w1*x2-x1*w2, x1*y2-y1*x2};
	}
	/** Schnittpunkt nahe start: abwechselnd projizieren, mit Aitken beschleunigt; null, falls keiner */
	public static double[] calcIntersection(GeoObj o1, GeoObj o2, double[] start){
		double[] p=start;
		for(int i=0;i<100;i++){
			double[] p0=o2.projectTo(o1.projectTo(p)),p1=o2.projectTo(o1.projectTo(p0)),p2=o2.projectTo(o1.projectTo(p1));
			double dx=p1[0]-p0[0],dy=p1[1]-p0[1],ex=p2[0]-p1[0],ey=p2[1]-p1[1],dd=dx*dx+dy*dy;
			p=p1;
			if(!(dd>1e-26)) break;
			double l=(ex*dx+ey*dy)/dd;
			p=l>=0&&l<1?new double[]{p1[0]+ex/(1-l),p1[1]+ey/(1-l)}:p2;
		}
		// Kurven projizieren nur auf ihre Stuetzpunkte
		double eps=(o1 instanceof GeoCurve||o2 instanceof GeoCurve)?0.1:1e-6;
		return dist(p,o1.projectTo(p))<eps&&dist(p,o2.projectTo(p))<eps?new double[]{p[0],p[1]}:null;
	}
	private static double dist(double[] p, double[] q){
		return Math.hypot(p[0]-q[0],p[1]-q[1]);
	}

	public static Color colComplement(Color c){
		return new Color(255-c.getRed(),255-c.getGreen(),255-c.getBlue());
	}
	/** Farbe als "r,g,b" (0..255), ohne ':' */
	public static String writeColor(Color c){
		return c.getRed()+","+c.getGreen()+","+c.getBlue();
	}
	/** MuPAD-RGB-Liste, z.B. [1.0, 0.0, 0.0] */
	public static String writeMuPADColor(Color c){
		return "["+c.getRed()/255.0+", "+c.getGreen()/255.0+", "+c.getBlue()/255.0+"]";
	}
	/** Liest "r,g,b"; rot bei ungueltigem Text */
	public static Color parseColor(String s){
		try{
			String[] p=s.split(",");
			return new Color(Integer.parseInt(p[0].trim()),Integer.parseInt(p[1].trim()),Integer.parseInt(p[2].trim()));
		}catch(RuntimeException e){ return Color.red;}
	}
	public static Color Str2Col(String s){ return parseColor(s);}
	public static String Col2Str(Color c){ return writeColor(c);}

	/** Position der Relation (=, <, >, <=, >=) oder -1 */
	private static int relPos(String s){
		for(int i=0;i<s.length();i++) if("<>=".indexOf(s.charAt(i))>=0) return i;
		return -1;
	}
	public static String relOp(String s){
		int i=relPos(s);
		if(i<0) return "";
		boolean two=s.charAt(i)!='='&&i+1<s.length()&&s.charAt(i+1)=='=';
		return s.substring(i,two?i+2:i+1);
	}
	public static String lhs(String s){
		int i=relPos(s);
		return i<0?s:s.substring(0,i).trim();
	}
	public static String rhs(String s){
		int i=relPos(s);
		return i<0?"0":s.substring(i+relOp(s).length()).trim();
	}
	/** Gleichung als ein Term lhs-(rhs); ein Term bleibt */
	public static String eq2term(String s){
		if(relOp(s).equals("")) return s;
		String r=rhs(s);
		return r.equals("0")?lhs(s):lhs(s)+"-("+r+")";
	}
	/** a^b wird pow(a,b), rechtsassoziativ */
	public static String elimPower(String s){
		int i;
		while((i=s.lastIndexOf('^'))>=0){
			int b=operandStart(s,i),e=operandEnd(s,i+1);
			s=s.substring(0,b)+"pow("+s.substring(b,i).trim()+","+s.substring(i+1,e).trim()+")"+s.substring(e);
		}
		return s;
	}
	private static boolean isOperandChar(char c){
		return Character.isLetterOrDigit(c)||c=='_'||c=='.';
	}
	/** Anfang der Basis vor '^' bei i: Name, Zahl, Klammer oder Funktionsaufruf */
	private static int operandStart(String s, int i){
		int j=i-1;
		while(j>0&&s.charAt(j)==' ') j--;
		if(j>=0&&s.charAt(j)==')') for(int d=0;j>=0;j--){
			char c=s.charAt(j);
			if(c==')') d++;
			else if(c=='('&&--d==0) break;
		}
		while(j>0&&isOperandChar(s.charAt(j-1))) j--;
		return Math.max(j,0);
	}
	/** Ende des Exponenten ab k: Vorzeichen, Name, Zahl, Klammer oder Funktionsaufruf */
	private static int operandEnd(String s, int k){
		int n=s.length();
		while(k<n&&s.charAt(k)==' ') k++;
		if(k<n&&(s.charAt(k)=='-'||s.charAt(k)=='+')) k++;
		while(k<n&&isOperandChar(s.charAt(k))) k++;
		if(k<n&&s.charAt(k)=='(') for(int d=0;k<n;){
			char c=s.charAt(k++);
			if(c=='(') d++;
			else if(c==')'&&--d==0) break;
		}
		return k;
	}
	/** Differenz der Seiten, sqrt( als √( fuer jscl */
	public static String forJSCL(String s){
		return eq2term(s).replaceAll("\\bsqrt\\(","\u221A(");
	}
	/** Ersetzt nur ganze Variablennamen */
	public static String varReplace(String term, String old, String neu){
		return term.replaceAll("(?<!\\w)"+Pattern.quote(old)+"(?!\\w)",Matcher.quoteReplacement(neu));
	}
	public static boolean hasVar(Vector<JSTerm> v, String var){
		for(JSTerm t:v) if(t.hasVar(var)) return true;
		return false;
	}
	/** Nur die Terme mit Variablen */
	public static Vector<JSTerm> selectNonConst(Vector<JSTerm> v){
		Vector<JSTerm> r=new Vector<JSTerm>();
		for(JSTerm t:v) if(t.varsarray().length>0) r.add(t);
		return r;
	}
	public static boolean validName(String s){
		return new FVariable(s).isValidName(s);
	}
	/** a ohne x und y */
	public static String[] ohne(String[] a, String x, String y){
		Vector<String> r=new Vector<String>();
		for(String s:a) if(!s.trim().equals(x)&&!s.trim().equals(y)) r.add(s);
		return r.toArray(new String[0]);
	}

	public static String strArray(double[] d){ return Arrays.toString(d);}
	public static String strArray(String[] d){ return Arrays.toString(d);}
	public static void printArray(Object[] a){
		for(int i=0;i<a.length;i++) System.out.println("  "+i+": "+a[i]);
	}
	public static void printArray(Vector<?> v){
		printArray(v.toArray());
	}
	public static void printArray2(String[] names, String sep, double[] values){
		for(int i=0;i<names.length;i++) System.out.println("  "+names[i]+sep+values[i]);
	}
}
