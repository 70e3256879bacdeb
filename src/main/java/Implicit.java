/*
 * Traces the zero set of a compiled two-variable term over a rectangle. calc records the sign at
 * (grid+1)^2 coarse points and, for each coarse cell whose corners show a sign change, resamples
 * that cell at the same resolution and emits one segment per fine cell, joining midpoints of edges
 * where the sign flips. Each evaluation writes x and y into the shared array thex before calling
 * tc.eval; a failed evaluation gives NaN and sign 0.
 */
import java.util.Vector;

public class Implicit
{
    Vector<D4> pts;
	int[][] sample;
	int[][] ssample;
	int grid;
	double xmin;
	double xmax;
	double ymin;
	double ymax;
	double xdelta;
	double ydelta;
	double[] thex;

    static double epsilon = 1.0e-6;
	
    private TermCompiler tc;

    public Implicit(TermCompiler tc, double[] lx, double minx, double maxx, double miny, double maxy)
	{	
		xmax = maxx;
        ymax = maxy;
        xmin = minx;
        ymin = miny;
        this.tc = tc;
        thex = lx;
		grid = 16;
		// With the default grid of 16 each cell spans one sixteenth of the range in each
		// direction.
		xdelta = (xmax-xmin)/grid;
		ydelta = (ymax-ymin)/grid;
    }
	public void setGrid(int g)
	{
		grid = g;
		xdelta = (xmax-xmin)/grid;
		ydelta = (ymax-ymin)/grid;
	}

	private double evalf( double x, double y) {
        thex[0] = x;
        thex[1] = y;
        try
        {
            return tc.eval(thex);
        }
        catch(Exception ex)
        {
        }
        return Double.NaN;
	}
	public boolean containsZeros( int i, int j, int[][] s)
	{
		// Compares the cell's lower-left sign with its right, upper and diagonal neighbours; a
		// product of 0, from a failed evaluation, also marks the cell, and i and j must be below
		// n.
		return (s[i][j]*s[i+1][j]<=0)||(s[i][j]*s[i][j+1]<=0)||(s[i][j]*s[i+1][j+1]<=0);
	}
	// tastet (n+1)x(n+1) Gitterpunkte ab, damit auch die Kante bei x2/y2 belegt ist
	public void sampleData( double x1, double x2, double y1, double y2, int[][] s, int n)
	{
		double x, y;
		double a;
		double dx = (x2-x1)/n;
		double dy = (y2-y1)/n;
		for( int i=0;i<=n;i++)
		{
			x = x1+i*dx;
			for( int j=0;j<=n;j++)
			{
				y = y1+j*dy;
				a = evalf(x,y);
				// Values at or below epsilon, including exact zero, count as negative.
				if( Double.isNaN(a))
					s[i][j]=0;
				else if( a>epsilon)
					s[i][j]=1;
				else
					s[i][j]=-1;
			}
		}
	}
	// printSegment.
	// x und y ist der Index im Samplearray, nicht r"uckgerechnet
	public void printSegment( Vector<I4> lines, double x0, double dx, double y0, double dy)
	{
		// Fewer than two crossing edges gives no segment; with more, only the last two found are
		// joined.
		if( lines.size()<2) return;
		I4 i1 = lines.get( lines.size()-1);
		I4 i2 = lines.get( lines.size()-2);
		// Edge midpoint in world coordinates, e.g. edge (i,j)-(i+1,j) gives x0+dx*(i+0.5) and
		// y0+dy*j.
		double px1 = x0+0.5*dx*(i1.x1+i1.x2);
		double py1 = y0+0.5*dy*(i1.y1+i1.y2);
		double px2 = x0+0.5*dx*(i2.x1+i2.x2);
		double py2 = y0+0.5*dy*(i2.y1+i2.y2);

		pts.add(new D4(px1,py1,px2,py2));
	}
	public void printSquare( double x1, double x2, double y1, double y2, int[][] s, int n)
	{
		double dx = (x2-x1)/n;
		double dy = (y2-y1)/n;
		for( int i=0;i<n;i++)
			for( int j=0;j<n;j++)
			{
				// check ecke ul/ur/ol/or, ge\"aendert?
				if (containsZeros(i,j,s))
				{
					Vector<I4> ells = new Vector<I4>(); // Nullstellensegmente
					// Edges are checked bottom, right, top, left; a corner of sign 0 gives a
					// product of 0, so that edge is not recorded.
					if( s[i][j]*s[1+i][j]<0)
					{	// unten Nullstelle
						// Ausgabe von x1/2/y1/2 ist Index 0-n und nicht Koordinaten
						ells.add(new I4(i,j,i+1,j));
					}
					if( s[i+1][j]*s[1+i][j+1]<0)
					{	// rechts Nullstelle
						ells.add(new I4(i+1,j,i+1,j+1));
					}
					if( s[i][j+1]*s[1+i][j+1]<0)
					{	// oben Nullstelle
						ells.add(new I4(i,j+1,i+1,j+1));
					}
					if( s[i][j]*s[i][j+1]<0)
					{	// links Nullstelle
						ells.add(new I4(i,j,i,j+1));
					}
					printSegment(ells,x1,dx,y1,dy);
				}
			}
	}

	public Vector<D4> calc()
	{
		// pts is rebuilt on every call, so earlier results are not carried over.
		pts = new Vector<D4>();
		sample = new int[1+grid][1+grid];
		ssample = new int[1+grid][1+grid];

		sampleData(xmin,xmax,ymin,ymax,sample,grid);

		for( int i=0;i<grid;i++)
		{
			for( int j=0;j<grid;j++)
			{
				if( containsZeros(i,j,sample))
				{
					double dx1 = xmin+i*xdelta;
					double dx2 = dx1+xdelta;
					double dy1 = ymin+j*ydelta;
					double dy2 = dy1+ydelta;
					// ssample is reused for every refined cell; with grid 16 that is up to 256
					// coarse cells of 256 fine cells each.
					sampleData(dx1,dx2,dy1,dy2,ssample,grid);
					printSquare(dx1,dx2,dy1,dy2,ssample,grid);
				}
			}
		}
		
		return pts;
	}

	private void printSample( String comment, int[][] s, int n)
	{
		System.out.println(comment);
		for( int i=0;i<n;i++)
		{
			String o = "";
			for( int j=0;j<n;j++)
			{
				o = o + s[i][j]+",";
			}
			System.out.println(o);
		}
	}
}
