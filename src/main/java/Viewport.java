/** Ausschnitt der Welt und Umrechnung Welt <-> Bildschirm (y waechst in der Welt nach oben) */
public class Viewport {
	public int width,height;
	public double xmin,xmax,ymin,ymax;
	public Viewport(int width, int height, double xmin, double xmax, double ymin, double ymax){
		this.width=width;this.height=height;this.xmin=xmin;this.xmax=xmax;this.ymin=ymin;this.ymax=ymax;
	}
	public int xW2S(double x){ return (int)Math.round((x-xmin)*width/(xmax-xmin));}
	public int yW2S(double y){ return (int)Math.round((ymax-y)*height/(ymax-ymin));}
	public double xS2W(int x){ return xmin+x*(xmax-xmin)/width;}
	public double yS2W(int y){ return ymax-y*(ymax-ymin)/height;}
	/** Sets the y range about its centre so that one unit has the same length on both axes. */
	public void scaleY(){
		double m=(ymin+ymax)/2, h=(xmax-xmin)*height/width/2;
		ymin=m-h; ymax=m+h;
	}
	/** Scales both ranges by f about the centre; f<1 zooms in. */
	public void zoom(double f){
		double mx=(xmin+xmax)/2, my=(ymin+ymax)/2;
		xmin=mx+(xmin-mx)*f; xmax=mx+(xmax-mx)*f;
		ymin=my+(ymin-my)*f; ymax=my+(ymax-my)*f;
	}
	public void translate(double dx, double dy){
		xmin+=dx; xmax+=dx; ymin+=dy; ymax+=dy;
	}
	public double getDiag(){ return Math.sqrt((xmax-xmin)*(xmax-xmin)+(ymax-ymin)*(ymax-ymin));}
	// within 5 pixels of the axis
	public boolean nearXaxis(double x, double y){ return Math.abs(y)*height/(ymax-ymin)<5;}
	public boolean nearYaxis(double x, double y){ return Math.abs(x)*width/(xmax-xmin)<5;}
	/** True when both ends lie outside the view, e.g. a jump across a pole. */
	public boolean ausserhalb(double x1, double y1, double x2, double y2){
		return !inside(x1,y1) && !inside(x2,y2);
	}
	private boolean inside(double x, double y){ return x>=xmin && x<=xmax && y>=ymin && y<=ymax;}
	/** xmin:xmax:ymin:ymax */
	public String forSave(){ return xmin+":"+xmax+":"+ymin+":"+ymax;}
	/** Takes the four ranges of a forSave line, then squares the units for the current size. */
	public boolean fromLoad(String s){
		String[] p=s.trim().split(":");
		if (p.length!=4) return false;
		try {
			double a=Double.parseDouble(p[0]), b=Double.parseDouble(p[1]), c=Double.parseDouble(p[2]), d=Double.parseDouble(p[3]);
			xmin=a; xmax=b; ymin=c; ymax=d;
		} catch (NumberFormatException e) { return false;}
		scaleY();
		return true;
	}
}
