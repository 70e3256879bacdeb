/*
 * Represents a plane point (x,y) whose coordinates are stored in co and whose variables are named
 * name+"x" and name+"y". Unlike GeoLine, it keeps the coordinates exactly as given, with no
 * rescaling. The spherical parameters th and ph place the point at radius tan(th) and angle ph,
 * and the editor rules give the same mappings as expression strings. Basic points are drawn and
 * hit-tested as squares and non-basic points as circles, and forSave and fromLoad exchange a
 * colon-separated record of nine fields.
 */
import java.awt.Graphics;
import java.util.Vector;

public class GeoPoint extends GeoObj {
    /**
     * Half the marker's side in pixels, used both for drawing and as the hit tolerance.
     */
    int size=4;
    final static double eps=1e-10;
    
    public GeoPoint(DGSConstruction constru,String name,double x,double y,boolean basic) {
	super(constru,name);
	name=this.name; // bereits ohne Leerzeichen am Anfang und Ende
	co=new double[2];
	co[0]=x;
	co[1]=y;
	vars=new String[2]; // Name-"x" und Name-"y"
	vars[0]=name+"x";
	vars[1]=name+"y";
	isbasic=basic;
	this.constru=constru;
	spVarNames=new String[2];
	// Utils.mdelim inside these names lets GeoObj.chVarNames rewrite their prefix when the point
	// is renamed.
	spVarNames[0]=name+Utils.mdelim+"th";
	spVarNames[1]=name+Utils.mdelim+"ph";
    }
    /** Wobei sph[0] das Th ist, sph[1] das Ph
     */
    public void setSph(double sph[]){
	// tan(th) is the distance from the origin, so th=pi/4 and ph=0 give (1,0).
	co[0]=Math.cos(sph[1])*Math.tan(sph[0]);
	co[1]=Math.sin(sph[1])*Math.tan(sph[0]);
    }
    /** Wobei sph[0] das Th ist, sph[1] das Ph
     */
    public double[] getSph(){
	double sph[]=new double[2];
	// th is the atan of the distance from the origin, which inverts setSph; for (1,0) it is pi/4.
	sph[0]=Math.atan(Math.sqrt(co[0]*co[0]+co[1]*co[1])/1);
	sph[1]=Utils.myarctan2(co[0],co[1]);
	return sph;
    }
    public Vector <String []> getSphmEditorRules(){
	Vector<String []> v=new Vector<String []>();
	String[] s=new String[2];
	String[] t=new String[2];
	s[0]=vars[0];
	// Writes x and y as expressions of th and ph, matching setSph.
	s[1]="cos("+spVarNames[1]+")*tan("+spVarNames[0]+")";
	v.add(s);
	t[0]=vars[1];
	t[1]="sin("+spVarNames[1]+")*tan("+spVarNames[0]+")";
	v.add(t);
	return v;
    }
    public Vector <String []> getInvSphmEditorRules(){
	Vector<String []> v=new Vector<String []>();
	String[] s=new String[2];
	String[] t=new String[2];
	s[0]=spVarNames[0];
	// Mirrors the th computation in getSph.
	s[1]="atan(sqrt("+vars[0]+"^2+"+vars[1]+"^2))";
	v.add(s);
	t[0]=spVarNames[1];
	// Two-argument arctangent as in getSph, via the half angle: 2*atan(y/(sqrt(x^2+y^2)+x)).
	t[1]="2*atan("+vars[1]+"/(sqrt("+vars[0]+"^2+"+vars[1]+"^2)+"+vars[0]+"))";
	v.add(t);
	return v;
    }
    
    public void setVar(String s,double val){
	// A variable is matched by its last letter only, and other names are ignored; nothing is
	// rescaled afterwards.
	if (s.endsWith("x")) {
	    co[0]=val;
	    return;
	}
	if (s.endsWith("y")) {
	    co[1]=val;
	    return;
	}
    }
    public double getX() {
	return co[0];
    }
    public double getY() {
	return co[1];
    }
    public boolean hit(int sx,int sy,Viewport v){ // Mouse-Click
	double x=co[0],y=co[1];
	int xx=v.xW2S(x);
	int yy=v.yW2S(y);
	// Basic points use a square test and the others a circle of radius size. With size 4, a click
	// offset by (4,4) hits a basic point, but 16+16=32>16 misses a non-basic one.
	if (isbasic) return sx<=xx+size && sx>=xx-size && sy<=yy+size && sy>=yy-size;
	return ((xx-sx)*(xx-sx)+(yy-sy)*(yy-sy)<=size*size);
    }
    public String eqPointOnStr(String p) {
	return null;
    }
    double[] projectTo(double x,double y){
	// A point projects onto itself whatever the input, so the point's own coordinate array is
	// returned.
	return co;
    }
    double[] projectTo(double[] x){
	return projectTo(x[0],x[1]);
    }
    public void paint(Graphics g,Viewport v){
	double x,y;
	x=co[0];
	y=co[1];
	if (!visible) return;
	if (!exists) return;
	// NaN coordinates skip drawing entirely.
	if (Double.isNaN(x) || Double.isNaN(y)) return;
	g.setColor(col); // Farbe des Punktes
	int xx=v.xW2S(x);
	int yy=v.yW2S(y);
	// The marker is 2*size pixels across and centred on the point.
	if (isbasic) g.fillRect(xx-size,yy-size,2*size,2*size);
	else 	    g.fillOval(xx-size,yy-size,2*size,2*size);
        if (showName) g.drawString(name,xx+2*size,yy);
	if (!selected) return;
	g.setColor(Utils.colComplement(col));
	if (isbasic) {
	    // Selection draws two outlines in the complementary colour, 1 and 2 pixels outside the
	    // marker.
	    g.drawRect(xx-size-1,yy-size-1,2*size+2,2*size+2);
	    g.drawRect(xx-size-2,yy-size-2,2*size+4,2*size+4);
	} else {
	    g.drawOval(xx-size-1,yy-size-1,2*size+2,2*size+2);
	    g.drawOval(xx-size-2,yy-size-2,2*size+4,2*size+4);
	}
	
    }
    public String toString() {
	double x,y;
	x=co[0];
	y=co[1];
	String s="Point "+name+" ["+x+"|"+y+"]  spVars"+spVarNames[0]+","+spVarNames[1];
	return s;
    }
    public static GeoPoint fromString(DGSConstruction constru,String s) {
	String stra[]=s.split(":");
	// Requires exactly nine fields, compares flags without trimming and reads the colour with
	// Utils.parseColor, whereas fromLoad accepts more fields, trims the flags and passes the
	// colour string to setColor.
	if (stra.length!=9) {
	    System.out.println("GeoObj.fromString("+s+")::Falsche Anzahl!");
	    return null;
	}
	if (!stra[0].equals("point"))  {
	    System.out.println("GeoObj.fromString("+s+")::Kein point!");
	    return null;
	}
	double x=Utils.parsedouble(stra[2]);
	double y=Utils.parsedouble(stra[3]);
	GeoPoint dp=new GeoPoint(constru,stra[1],x,y,stra[4].equals("True"));
	if (dp==null) return null;
	dp.setVisible(stra[5].equals("True")?true:false);
	dp.setShowName(stra[6].equals("True")?true:false);
	dp.setSelected(stra[7].equals("True")?true:false);
	dp.setColor(Utils.parseColor(stra[8]));
	return dp;
    }
    public String forMuPADSave() {
	String s_out="["+"\"point\","; // [point,name,[x,y],basic?TRUE:FALSE,color]
	s_out+=name+",[";
	s_out+=co[0]+",";
	s_out+=co[1]+"],";
	if (isbasic) s_out+="TRUE,"; else s_out+="FALSE,";
	// Color
	s_out+=Utils.writeMuPADColor(col);
	s_out+="]";
	return s_out;
    }
    public String forSave() {
	String s_out="";
	s_out+="point"+":";
	s_out+=name+":";
	s_out+=""+co[0]+":";
	s_out+=""+co[1]+":";
	// Flags are written in the same order that fromLoad reads them.
	if (isbasic) s_out+="True:"; else s_out+="False:";
	if (visible) s_out+="True:"; else s_out+="False:";
	if (showName) s_out+="True:"; else s_out+="False:";
	if (selected) s_out+="True:"; else s_out+="False:";
	// Color
	s_out+=Utils.writeColor(col);
	return s_out;
    }
    public static GeoObj fromLoad(DGSConstruction constru,String line) {// line: point:name:x:y:basic:visible:showName:selected:color
	    String s[]=line.split(":");
	    if (s.length<9) {
		System.out.println("GeoPoint.fromLoad("+line+"):Error argcount");
		return null;
	    }
	    double x=Utils.parsedouble(s[2]);
	    double y=Utils.parsedouble(s[3]);
	    // The constructor appends a counter to the name if another object already uses it.
	    GeoPoint dp=new GeoPoint(constru,s[1],x,y,s[4].trim().equals("True"));
	    if (dp==null) return null;
	    dp.setVisible(s[5].trim().equals("True"));
	    dp.setShowName(s[6].trim().equals("True"));
	    dp.setSelected(s[7].trim().equals("True"));
	    dp.setColor(s[8]);
	    return dp;
    }    
}
