/*
 * Represents a straight line a*x+b*y=c. The coefficient triple is rescaled to unit length on
 * construction and after each setVar. It uses the coordinates co and the names vars and spVarNames
 * that GeoObj holds. Two spherical angles, phi and rho, give a second parametrization, and the
 * editor rules write the two mappings as text expressions. Painting, hit testing and projection
 * all work from the equation, and forSave and fromLoad exchange a colon-separated record.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class GeoLine extends GeoObj {
    public GeoLine(DGSConstruction constru,String name,double a,double b,double c,boolean basic) {
	super(constru,name.trim());
	// vars are built from this.name, which is trimmed and made unique by GeoObj.
	String name1=this.name;
	// The names end in a, b and c, which is what setVar's suffix test relies on.
	vars=new String[3]; // Name-"a"
	vars[0]=name1+"a";
	vars[1]=name1+"b";
	vars[2]=name1+"c";
	co=new double[3];
	co[0]=a;
	co[1]=b;
	co[2]=c;
	// co holds [a,b,c] divided by its length rather than the arguments as given, so (0,2,0)
	// becomes (0,1,0).
	fixGauge();
	isbasic=basic;
	this.constru=constru;
	spVarNames=new String[2];
	// These names contain Utils.mdelim, which GeoObj.chVarNames looks for when renaming so that it
	// keeps the part after the delimiter.
	spVarNames[0]=name1+Utils.mdelim+"ph";
	spVarNames[1]=name1+Utils.mdelim+"rh";
    }
    /** Wobei sph[0] das phi, sph[1] rho ist.
     */
    public void setSph(double sph[]){
	// The result is not passed through fixGauge; phi=0 and rho=0 give (-0,1,0), the line y=0.
	co[0]=-Math.sin(sph[0]);
	co[1]=Math.cos(sph[0]);
	co[2]=Math.tan(sph[1]);
    }
    /** Wobei sph[0] das phi, sph[1] rho ist.
     */
    public double[] getSph(){
	double sph[]=new double[2];
	sph[0]=Utils.myarctan2(co[1],-co[0]);
	// rho=atan(c/|(a,b)|) undoes the tan in setSph, because setSph always leaves a^2+b^2=1.
	sph[1]=Math.atan(co[2]/Math.sqrt(co[0]*co[0]+co[1]*co[1]));
	return sph;
    }
    public Vector<String []> getSphmEditorRules(){
	// Each entry is a pair [variable, expression in the spherical variables] that mirrors setSph.
	Vector<String []> v=new Vector<String []>();
	String[] s=new String[2];
	s[0]=vars[0];
	s[1]="-sin("+spVarNames[0]+")";
	v.add(s);
	s=new String[2];
	s[0]=vars[1];
	s[1]="cos("+spVarNames[0]+")";
	v.add(s);
	s=new String[2];
	s[0]=vars[2];
	s[1]="tan("+spVarNames[1]+")";
	v.add(s);
	return v;
    }
    public Vector<String []> getInvSphmEditorRules(){
	Vector<String []> v=new Vector<String []>();
	String[] s=new String[2];
	s[0]=spVarNames[0];
	// Utils.myarctan2(b,-a) as in getSph, via the half angle: 2*atan(-a/(sqrt(a^2+b^2)+b)).
	s[1]="2*atan(-"+vars[0]+"/(sqrt("+vars[0]+"^2+"+vars[1]+"^2)+"+vars[1]+"))";
	v.add(s);
	s=new String[2];
	s[0]=spVarNames[1];
	// Mirrors the rho computation in getSph.
	s[1]="atan("+vars[2]+"/sqrt("+vars[0]+"^2+"+vars[1]+"^2))";
	v.add(s);
	return v;
    }

    public void setVar(String s,double val){
	// A variable is matched by its last letter only, and a name ending in none of a, b or c is
	// ignored. Each branch renormalizes, so the stored value differs from val unless the norm is
	// already 1: co=(0,1,0) with a set to 1 gives about (0.707,0.707,0).
	if (s.endsWith("a")) {
	    co[0]=val;
	    fixGauge();
	    return;
	}
	if (s.endsWith("b")) {
	    co[1]=val;
	    fixGauge();
	    return;
	}
	if (s.endsWith("c")) {
	    co[2]=val;
	    fixGauge();
	    return;
	}
    }
    /** fixGauge normiert [a b c] so das a^2+b^2+c^2=1.
    */
    public void fixGauge() {
	// If all three coefficients are zero, d is 0 and every entry of co becomes NaN, and paint then
	// skips drawing.
	double d=Math.sqrt(co[0]*co[0]+co[1]*co[1]+co[2]*co[2]);
	co[0]/=d;
	co[1]/=d;
	co[2]/=d;
    }
    public double getA() {
	return co[0];
    }
    public double getB() {
	return co[1];
    }
    public double getC() {
	return co[2];
    }
    public boolean hit(int sx,int sy,Viewport v){ // Mouse-Click
	double a=co[0],b=co[1],c=co[2];
	// This is the signed distance of the clicked world point from a*x+b*y=c; it is divided by the
	// length of (a,b) because only the full triple is normalized.
	double dist=(a*v.xS2W(sx)+b*v.yS2W(sy)-c)/Math.sqrt(a*a+b*b);
	// The world distance is turned into pixels by comparing the x mapping of 0 and of dist, so a
	// click within 4 pixels counts as a hit.
	if (Math.abs(v.xW2S(0)-v.xW2S(dist))<4) return true;
	return false;
    }
    public String eqPointOnStr(String str) { // Punkt liegt auf Gerade
	return name+"a*"+str+"x"+"+"+name+"b*"+str+"y"+"-"+name+"c";
    }
    double[] projectTo(double x,double y){
	double a=co[0],b=co[1];
	double c=co[2];
	// l scales the normal (a,b) so that it reaches the foot of the perpendicular; a=0, b=1, c=0
	// and the point (3,2) give l=-2 and the result (3,0).
	double l=(c-a*x-b*y)/(a*a+b*b);
	double[] d=new double[2];
	d[0]=x+l*a;
	d[1]=y+l*b;
	return d;
    }
    double[] projectTo(double[] x){
	return projectTo(x[0],x[1]);
    }
    public void paint(Graphics g,Viewport v){
	if (!visible) return;
	if (!exists) return;
	g.setColor(col); // Farbe der Linie
	double a=0,b=0,c=0;
	a=co[0];
	b=co[1];
	c=co[2];
	if (Double.isNaN(a)||Double.isNaN(b)||Double.isNaN(c)) {
	    return;
	}
	// The code solves for the coordinate whose coefficient is larger in size, so it never divides
	// by the smaller one. Mostly flat lines span the full width from xmin to xmax, and steep ones
	// span the full height.
	if (Math.abs(b)>Math.abs(a)) {
	    g.drawLine(0,v.yW2S(c/b-a/b*v.xmin),v.width-1,v.yW2S(c/b-a/b*v.xmax));
	} else {
	    g.drawLine(v.xW2S(c/a-b/a*v.ymin),v.height-1,v.xW2S(c/a-b/a*v.ymax),0);
	}
	if (showName) {
	    // The label sits at d*(a,b), the foot of the perpendicular from the origin.
	    double d=c/(a*a+b*b);// Aufpunkt
	    g.drawString(name,v.xW2S(d*a),v.yW2S(d*b));
	}
	if (!selected) return;
	g.setColor(Color.white);
	g.setColor(Utils.colComplement(col));
	// Selection adds four parallel strokes in the complementary colour, offset by 1 and 2 pixels
	// on each side.
	if (Math.abs(b)>Math.abs(a)) {
	    g.drawLine(1,v.yW2S(c/b-a/b*v.xmin)-1,v.width-2,v.yW2S(c/b-a/b*v.xmax)-1);
	    g.drawLine(1,v.yW2S(c/b-a/b*v.xmin)+1,v.width-2,v.yW2S(c/b-a/b*v.xmax)+1);
	    g.drawLine(1,v.yW2S(c/b-a/b*v.xmin)-2,v.width-2,v.yW2S(c/b-a/b*v.xmax)-2);
	    g.drawLine(1,v.yW2S(c/b-a/b*v.xmin)+2,v.width-2,v.yW2S(c/b-a/b*v.xmax)+2);
	} else {
	    g.drawLine(v.xW2S(c/a-b/a*v.ymin)+1,v.height-1,v.xW2S(c/a-b/a*v.ymax)+1,0);
	    g.drawLine(v.xW2S(c/a-b/a*v.ymin)-1,v.height-1,v.xW2S(c/a-b/a*v.ymax)-1,0);
	    g.drawLine(v.xW2S(c/a-b/a*v.ymin)+2,v.height-1,v.xW2S(c/a-b/a*v.ymax)+2,0);
	    g.drawLine(v.xW2S(c/a-b/a*v.ymin)-2,v.height-1,v.xW2S(c/a-b/a*v.ymax)-2,0);
	}
    }
    public String toString() {
	double a=co[0];
	double b=co[1];
	double c=co[2];
	String s="Linie "+name+" ["+a+"|"+b+"|"+c+"]";
	return s;
    }
    public static GeoLine fromString(DGSConstruction constru,String s) {
	return null;
    }
    public String forMuPADSave() {// ["line",name,[a,b,c],basic?TRUE:FALSE,color]
	String s_out="["+"\"line\",";
	s_out+=name+",[";
	s_out+=co[0]+",";
	s_out+=co[1]+",";
	s_out+=co[2]+"],";
	if (isbasic) s_out+="TRUE,"; else s_out+="FALSE,";
	// Color
	s_out+=Utils.writeMuPADColor(col);
	s_out+="]";
	return s_out;
    }
    public String forSave() {
	String s_out="";
	// Fields are written in the same order that fromLoad reads them.
	s_out+="line"+":";
	s_out+=name+":";
	s_out+=""+co[0]+":";
	s_out+=""+co[1]+":";
	s_out+=""+co[2]+":";
	if (isbasic) s_out+="True:"; else s_out+="False:";
	if (visible) s_out+="True:"; else s_out+="False:";
	if (showName) s_out+="True:"; else s_out+="False:";
	if (selected) s_out+="True:"; else s_out+="False:";
	// Color
	s_out+=Utils.writeColor(col);
	return s_out;
    }
    public static GeoObj fromLoad(DGSConstruction constru,String line) {//line: line:name:a:b:c:basic:visible:showName:selected:color
	String s[]=line.split(":");
	// At least ten fields are needed; any extra fields are ignored.
	if (s.length<10) {
	    System.out.println("GeoLine.fromLoad("+line+"):Error argcount");
	    return null;
	}
	double a=Utils.parsedouble(s[2]);
	double b=Utils.parsedouble(s[3]);
	double c=Utils.parsedouble(s[4]);
	// The constructor renormalizes a, b and c, and it appends a counter to the name if another
	// object already uses it.
	GeoLine gl=new GeoLine(constru,s[1],a,b,c,s[5].trim().equals("True"));
	if (gl==null) return null;
	gl.setVisible(s[6].trim().equals("True"));
	gl.setShowName(s[7].trim().equals("True"));
	gl.setSelected(s[8].trim().equals("True"));
	gl.setColor(s[9]);
	return gl;
    }
}
