/*
 * A circle stored as `co`=[x, y, r] with variable names name+`x`/`y`/`r`, plus spherical parameter
 * names `th`, `ph`, `rh`. `setSph`/`getSph` convert numerically between the two forms. The
 * editor-rule methods express the same conversions as term strings. `hit`, `projectTo` and `paint`
 * work in world coordinates through a `Viewport`, and `forSave`/`fromLoad` use a ten-field colon
 * format.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/** Kreis mit Mittelpunkt (x,y) und Radius r */
public class GeoCircle extends GeoObj {

	public GeoCircle(DGSConstruction constru, String name, double x, double y, double r, boolean basic){
		super(constru,name);
		name=this.name; // evtl. mit Zahl, falls der Name schon vergeben war
		co=new double[3];
		vars=new String[3];
		co[0]=x;co[1]=y;co[2]=r;
		// These names are the variables an `Equation` must find in the construction.
		vars[0]=name+"x";vars[1]=name+"y";vars[2]=name+"r";
		isbasic=basic;
		this.constru=constru;
		{spVarNames=new String[3];
			spVarNames[0]=name+Utils.mdelim+"th";
			spVarNames[1]=name+Utils.mdelim+"ph";
			spVarNames[2]=name+Utils.mdelim+"rh";
		}
	}

	public void setSph(double[]sphco){// Parameter th, ph, rh; gesetzt werden x, y, r
		// Example: `th`=π/4 and `ph`=0 give x=1, y=0; r=tan(`rh`).
		co[0]=Math.cos(sphco[1])*Math.tan(sphco[0]); // atan(z/r) projeziert auf t=1;
		co[1]=Math.sin(sphco[1])*Math.tan(sphco[0]); // atan(z/r) projeziert auf t=1;
		co[2]=Math.tan(sphco[2]);
	}
	public double[]getSph(){
		double[]h=new double[3];
		// The inverse of `setSph` for `th` and `rh`: centre (1,0) gives `th`=π/4.
		h[0]=Math.atan(Math.sqrt(co[0]*co[0]+co[1]*co[1])/(1+0.));// th
		h[1]=Utils.myarctan2(co[0],co[1]);
		h[2]=Math.atan(co[2]);
		return h;
	}

	public Vector <String[]>getSphmEditorRules(){
		Vector v=new Vector();
		String []h;
		h=new String[2];h[0]=vars[0];h[1]="cos("+spVarNames[1]+")*tan("+spVarNames[0]+")";v.add(h); 
		h=new String[2];h[0]=vars[1];h[1]="sin("+spVarNames[1]+")*tan("+spVarNames[0]+")";v.add(h); 
		h=new String[2];h[0]=vars[2];h[1]=     "tan("+spVarNames[2]+")";v.add(h); 
		return v;
	}

	public Vector <String[]>getInvSphmEditorRules(){
		Vector v=new Vector();
		String []h;
		h=new String[2];h[0]=spVarNames[0];h[1]="atan(sqrt("+vars[0]+"^2+"+vars[1]+"^2))";v.add(h); 
		// The half-angle form 2·atan(y/(√(x²+y²)+x)) yields the polar angle of (x, y) as a term.
		h=new String[2];h[0]=spVarNames[1];h[1]="2*atan("+   vars[1]+"/(sqrt("+vars[0]+"^2+"+vars[1]+"^2)+"+vars[0]+"))";v.add(h); // myarctan2 als Term (Halbwinkel)
		h=new String[2];h[0]=spVarNames[2];h[1]="atan("+     vars[2]+")" ;v.add(h); 
		return v;
	}

	/**
	 * Dispatches on the variable's last letter; any other suffix is ignored.
	 */
	public void setVar(String v, double val){if(v.endsWith("x")){co[0]=val;return;}  else if(v.endsWith("y")){co[1]=val;return;} else if(v.endsWith("r")) {co[2]=val;return;} }

	/**
	 * A 7-pixel tolerance converted to world units; a hit when the click's distance from the
	 * centre differs from r by less than that.
	 */
	public boolean hit(int xs,int ys,Viewport viewp){ double x=co[0],y=co[1],r=co[2];  int h=7; double xw=viewp.xS2W(xs),yw=viewp.yS2W(ys);
	return Math.abs(r-Math.sqrt((xw-x)*(xw-x)+(yw-y)*(yw-y)))<Math.abs(viewp.xS2W(h)-viewp.xS2W(0));}

	/**
	 * Example: circle `k`, point `P` gives `(kx-Px)^2+(ky-Py)^2-kr^2`, which is zero exactly on
	 * the circle.
	 */
	public String eqPointOnStr( String po){
		return  "("+name+"x-"+po+"x)^2+("+name+"y-"+po+"y)^2-"+name+"r^2";
	}

 double []projectTo(double[]p){return projectTo(p[0],p[1]);}

 /**
  * Scales the vector from the centre to length r; at the centre itself this is 0/0, giving NaN.
  */
 double []projectTo(double x, double y){ double x0=co[0],y0=co[1],r=co[2];
	double[]h=new double[2];
  h[0]=x0+(x-x0)*r/Math.sqrt((x-x0)*(x-x0)+(y-y0)*(y-y0));
  h[1]=y0+(y-y0)*r/Math.sqrt((x-x0)*(x-x0)+(y-y0)*(y-y0));
  return h;
 }

	public void paint(Graphics g,Viewport vp){
		double x=co[0],y=co[1],r=co[2];  
		if(!visible) return;
		if(Double.isNaN(x)||Double.isNaN(y)||Double.isNaN(r))  return;
		if(r<0) r=-r;
		g.setColor(col);
		int xs,ys,rxs,rys;
		// Separate screen radii on each axis, so unequal axis scaling draws an ellipse.
		xs=vp.xW2S(x);ys=vp.yW2S(y); rxs=Math.abs(vp.xW2S(x)-vp.xW2S(x-r)); rys=Math.abs(vp.yW2S(y)-vp.yW2S(y-r));
		g.drawOval(xs-rxs, ys-rys, 2*rxs,2*rys);
		if(showName) g.drawString(name,xs+rxs,ys+rys/10);
		if(selected){g.setColor(Color.white);
			g.setColor(Utils.colComplement(col));
			// Selection adds two ovals one pixel outside and inside in the complementary colour.
			g.drawOval(xs-1-rxs, ys-1-rys, 2*rxs+2,2*rys+2);
			g.drawOval(xs+1-rxs, ys+1-rys, 2*rxs-2,2*rys-2);}
	}

	public  String toString(){ double x,y,r;     x=co[0];y=co[1];r=co[2];       
		return "Circle "+name+" ["+x+"|"+y+"|"+r+"]";}

	public String forMuPADSave(){
		String s="[\"circle\","+name+",[";
		s+=co[0]+",";
		s+=co[1]+",";
		s+=co[2]+"],";
		if(isbasic) s+="TRUE,";  else s+="FALSE,";
		s+=Utils.writeMuPADColor(col);
		s+="]";
		return s;
	}

public String forSave(){
		// The field order circle:name:x:y:r:basic:visible:showName:selected:colour matches the
		// indices read in `fromLoad`.
		String s="circle:"+name+":";
		s+=co[0]+":";
		s+=co[1]+":";
		s+=co[2]+":";
		if(isbasic) s+="True:";  else s+="False:";
		if(visible) s+="True:";  else s+="False:";
		if(showName) s+="True:";  else s+="False:";
		if(selected) s+="True:";  else s+="False:";
		s+=Utils.writeColor(col);
		return s;
	}

	public static GeoObj fromLoad(DGSConstruction constru ,   String s){

		// Fewer than ten fields are rejected.
		String[] p=s.split(":");    if(p.length<10){ System.out.println("GeoLine.fromLoad("+s+"):Error argcount");   return null;}
		double x,y,r;
		x=Utils.parsedouble(p[2]); y=Utils.parsedouble(p[3]); r=Utils.parsedouble(p[4]); 
		GeoCircle gp=new GeoCircle(constru,p[1],x,y,r,p[5].trim().equals("True"));  
		if(gp==null) return null;
		gp.setVisible(p[6].trim().equals("True"));					gp.setShowName(p[7].trim().equals("True"));		gp.setSelected(p[8].trim().equals("True"));
		gp.setColor(p[9]);
		return gp;
	}
}
