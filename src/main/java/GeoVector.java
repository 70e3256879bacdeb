/*
 * Models a vector anchored at point P with components co[0], co[1], drawn as an arrow or as a
 * plain segment. It hit-tests clicks, projects points onto its line, converts to and from a
 * spherical pair (tilt from length, direction angle), and builds symbolic expression strings from
 * its variable names vars and the anchor's name. forSave and fromLoad share one colon-separated
 * field order.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/** Vektor mit Anfangspunkt P und den Komponenten co[0], co[1] */
public class GeoVector extends GeoObj{
	GeoPoint P;
	boolean asSegment;

	public GeoVector( DGSConstruction constru, String nm, GeoPoint P, 
		double xi, double yi, boolean asSegment, boolean _isbasic)
	{
		super(constru,nm);
		nm=this.name; // evtl. mit Zahl, falls der Name schon vergeben war
		this.P = P;
		co = new double[2];
		vars = new String[2];
		// Variable names are the vector name plus "x" or "y", e.g. "v" gives "vx" and "vy"; setVar
		// relies on these suffixes.
		vars[0] = nm+"x";
		vars[1] = nm+"y";
		co[0] = xi;
		co[1] = yi;
		isbasic = _isbasic;
		this.asSegment = asSegment;
		this.constru = constru;
		
		spVarNames=new String[2];
		spVarNames[0]=nm+Utils.mdelim+"th";
		spVarNames[1]=nm+Utils.mdelim+"ph";
	}
	public void setSph(double[] sph) {
		// Inverse of getSph: length is tan(th) and direction is ph, e.g. th=pi/4, ph=0 gives
		// co=(1,0).
		co[0]=Math.cos(sph[1])*Math.tan(sph[0]);
		co[1]=Math.sin(sph[1])*Math.tan(sph[0]);
	}
	public double[] getSph() {
		double[] sph = new double[2];
		// For co=(1,0) the length is 1, so sph[0]=atan(1)=pi/4, matching the setSph example.
		sph[0]=Math.atan(Math.sqrt(co[0]*co[0]+co[1]*co[1])); // => 0...pi/2
		sph[1]=Utils.myarctan2(co[0],co[1]);
		return sph;
	}
	public Vector<String[]> getSphmEditorRules() {
		Vector<String[]> rules = new Vector<String[]>();
		// Each pair maps a Cartesian variable to its expression in the spherical variables, the
		// same formulas setSph applies numerically.
		String[] res0 = { vars[0],"cos("+spVarNames[1]+")*tan("+spVarNames[0]+")" };
		String[] res1 = { vars[1],"sin("+spVarNames[1]+")*tan("+spVarNames[0]+")" };
		rules.add(res0);
		rules.add(res1);
		return rules;
	}
	public Vector<String[]> getInvSphmEditorRules() {
		Vector<String[]> rules = new Vector<String[]>();
		// Mirrors the first component of getSph symbolically.
		String[] res0 = { spVarNames[0],"atan(sqrt("+vars[0]+"^2+"+vars[1]+"^2))" };
		// Two-argument arctangent as in getSph, via the half angle: 2*atan(y/(sqrt(x^2+y^2)+x)).
		String[] res1 = { spVarNames[1],"2*atan("+vars[1]+"/(sqrt("+vars[0]+"^2+"+vars[1]+"^2)+"+vars[0]+"))" };
		rules.add(res0);
		rules.add(res1);
		return rules;
	}

	public String getCExpr() {
		// Symbolic cross product P x v, the same constant c that hit computes for the line through
		// P along v.
		return "(-"+P.name+"x"+"*"+name+"y"+"+"+name+"x"+"*"+P.name+"y)";
	}

	public void setVar(String nm, double val) {
		// Only the suffix is checked; a name ending in neither "x" nor "y" leaves co unchanged.
		if( nm.endsWith("x"))
		{	
			co[0]=val;
			return;
		}
		if( nm.endsWith("y"))
		{	
			co[1]=val;
			return;
		}
	}
	public void setSegment( boolean b) {
		asSegment = b;
	}
	
	public double getX() {
		return co[0];
	}

	public double getY() {
		return co[1];
	}
	public GeoPoint getP() {
		return P;
	}

	public boolean hit(int cx, int cy, Viewport v) {
		double vx = co[0];
		double vy = co[1];
		double x0 = P.getX();
		double y0 = P.getY();
		// Check Entfernung
		if( Math.abs(vx)<numeps && Math.abs(vy)<numeps)
			return false;

		// With normal n=(-vy,vx) and c=n.P, the line points X satisfy n.X=c, and d is the click's
		// signed distance in world units.
		double nx = -vy; // Normalenvektor
		double ny = vx;
		double c = -vy*x0+vx*y0;
		double cx0 = v.xS2W(cx);
		double cy0 = v.yS2W(cy);
		double d = (nx*cx0+ny*cy0-c)/Math.sqrt(nx*nx+ny*ny);
		
		// Converts the world distance to pixels using the x scale of the viewport.
		if( Math.abs(v.xW2S(0)-v.xW2S(d))>=4) // mindestens 4 Pixel Abstand
			return false;

		// check, of Lotpunkt auf Strecke
		double m = -1/(vx*vx+vy*vy)*(vx*x0-vx*cx0+vy*y0-vy*cy0);
		// m is the parameter of the perpendicular foot, (C-P).v/|v|^2, so 0..1 lies between P and
		// P+v; e.g. P=(0,0), v=(2,0), click at (1,0.01) gives m=0.5.
		return( m<=1 && m>=0);
	}

	public String eqPointOnStr(String pvarname) {
		// Expands to Q x v - P x v, which is zero exactly when Q-P is parallel to v, i.e. Q lies
		// on the line through P along v.
		String gl1 = pvarname+"x*"+vars[1]+"-"+pvarname+"y*"+vars[0];
		String gl2 = P.name+"x*"+vars[1]+"-"+P.name+"y*"+vars[0];
		return gl1+"-("+gl2+")";
	}

	public String ungl1( String pname) {
		// Expression (Q-P).v, positive when Q lies ahead of P along v.
		return "("+pname+"x-"+P.name+"x)*"+vars[0]+"+("+pname+"y-"+P.name+"y)*"+vars[1];
	}
	public String ungl2( String pname) {
		// Expression (P+v-Q).v, positive when Q lies before the tip P+v; with ungl1 this bounds
		// the segment.
		return "-("+pname+"x-"+P.name+"x-"+vars[0]+")*"+vars[0]+"-("+pname+"y-"+P.name+"y-"+vars[1]+")*"+vars[1];
	}

	double[] projectTo(double x, double y)
	{
		double[] p = P.getCoords();
		double[] r = new double[2];
		double dx = x-p[0];
		double dy = y-p[1];
		// Result is P + (v.(X-P)/|v|^2) v; e.g. P=(0,0), v=(2,0), X=(1,3) gives s=2, d=4, r=(1,0).
		double d = co[0]*co[0]+co[1]*co[1];
		double s = co[0]*dx+co[1]*dy;
		r[0] = p[0]+s*co[0]/d;
		r[1] = p[1]+s*co[1]/d;
		return r;
	}
	double[] projectTo(double[] cd)
	{
		return projectTo(cd[0],cd[1]);
	}

	public void paint(Graphics g, Viewport v)
	{
		if( !this.visible) return;
		if( !this.exists) return;
		
		// TODO: Projektion mit berücksichtigen

		double vx = co[0];
		double vy = co[1];
		g.setColor(col);
		double x0 = P.getX();
		double y0 = P.getY();
		// Any NaN coordinate skips all drawing, including name and selection marks.
		if( Double.isNaN(x0) || Double.isNaN(y0) 
			|| Double.isNaN(vx) || Double.isNaN(vy)) return;

		g.drawLine(v.xW2S(x0), v.yW2S(y0), v.xW2S(x0+vx), v.yW2S(y0+vy));
		if( !asSegment ) // Pfeil malen
		{
			// Arrowhead: two strokes from the tip to points at 90% of v shifted by 10% of v
			// sideways, e.g. v=(10,0) from the origin gives (9,1) and (9,-1).
			g.drawLine(v.xW2S(x0+vx),v.yW2S(y0+vy),
				v.xW2S(x0+0.9*vx-0.1*vy),v.yW2S(y0+0.9*vy+0.1*vx));
			g.drawLine(v.xW2S(x0+vx),v.yW2S(y0+vy),
				v.xW2S(x0+0.9*vx+0.1*vy),v.yW2S(y0+0.9*vy-0.1*vx));
		}

		//  Namen anzeigen
		if( showName)
		{
			// The name is placed at the midpoint of the vector.
			g.drawString(name,v.xW2S(x0+0.5*vx),v.yW2S(y0+0.5*vy));
		} 
		if( selected ) {
			// change the color

			g.setColor(Color.white);
			g.setColor(Utils.colComplement(col));
			// selectiedte Strecken sollen breiter werden
			if( Math.abs(vy)<Math.abs(vx))
			{	// Linie waagrecht
				g.drawLine(v.xW2S(x0),v.yW2S(y0)-1,v.xW2S(x0+vx),v.yW2S(y0+vy)-1);
				g.drawLine(v.xW2S(x0),v.yW2S(y0)+1,v.xW2S(x0+vx),v.yW2S(y0+vy)+1);
				g.drawLine(v.xW2S(x0),v.yW2S(y0)-2,v.xW2S(x0+vx),v.yW2S(y0+vy)-2);
				g.drawLine(v.xW2S(x0),v.yW2S(y0)+2,v.xW2S(x0+vx),v.yW2S(y0+vy)+2);
			}
			else
			{	// Linie senkrecht
				g.drawLine(v.xW2S(x0)-1,v.yW2S(y0),v.xW2S(x0+vx)-1,v.yW2S(y0+vy));
				g.drawLine(v.xW2S(x0)+1,v.yW2S(y0),v.xW2S(x0+vx)+1,v.yW2S(y0+vy));
				g.drawLine(v.xW2S(x0)-2,v.yW2S(y0),v.xW2S(x0+vx)-2,v.yW2S(y0+vy));
				g.drawLine(v.xW2S(x0)+2,v.yW2S(y0),v.xW2S(x0+vx)+2,v.yW2S(y0+vy));
			}
		}
	}

	public String toString()
	{
		double vx = co[0];
		double vy = co[1];
		return "Vector "+name+" ["+P.name+"|"+vx+"|"+vy+"]";
	}
	static public GeoVector fromString(DGSConstruction constru, String str)
	{
		return null;
	}

	public String forMuPADSave()
	{
		// MuPAD list form: ["vector",name,[x,y],TRUE|FALSE,anchor name,color].
		String r="[\"vector\","+name+",[";
		r=r+co[0]+",";
		r=r+co[1]+"],";
		if( isbasic) r=r+"TRUE,";
		else r=r+"FALSE,";
		r=r+P.name+",";
		r=r+Utils.writeMuPADColor(col);
		r=r+"]";
		return r;
	}

	public String forSave()
	{
		double vx = co[0];
		double vy = co[1];
		// Field order: 0 "vector", 1 name, 2 x, 3 y, 4 isbasic, 5 visible, 6 showName, 7 selected,
		// 8 anchor name, 9 asSegment, 10 color; fromLoad reads the same indices.
		String r="vector"+":"+name+":"+vx+":"+vy+":";
		if( isbasic) r=r+"True:";
		else r=r+"False:";
		if( visible) r=r+"True:";
		else r=r+"False:";
		if( showName) r=r+"True:";
		else r=r+"False:";
		if( selected) r=r+"True:";
		else r=r+"False:";
		r=r+P.name+":";
		if( asSegment) r=r+"True:";
		else r=r+"False:";
		r=r+Utils.writeColor(col);
		return r;
	};

	static public GeoObj fromLoad(DGSConstruction constru, String s)
 	{
		String[] args = s.split(":");
		// Fewer than eleven fields yields null.
		if( args.length<11)
		{
			System.out.println("GeoLine.fromLoad("+s+"):Error argcount");
			return null;
		}
		double xv = Utils.parsedouble(args[2]);
		double yv = Utils.parsedouble(args[3]);
		// get P 
		GeoPoint P = (GeoPoint)constru.getObj(args[8].trim());
		if( P==null)
		{
			System.out.println("GeoLine.fromLoad("+s+"):Error P ");
			return null;
		}
		GeoVector gl = new GeoVector(constru,args[1],P,xv,yv,
			args[9].trim().equals("True"), args[4].trim().equals("True"));
		if( gl==null) return null;
		gl.setVisible(args[5].trim().equals("True"));
		gl.setShowName(args[6].trim().equals("True"));
		gl.setSelected(args[7].trim().equals("True"));
		gl.setColor(args[10]);
		return gl;
	};

}
