import java.lang.reflect.Method;
import org.codehaus.janino.SimpleCompiler;

/**
 * Stand-in for the native donlp2 optimiser (DONLP JNI wrapper), which no registry serves: an
 * augmented Lagrangian with a BFGS inner loop over the terms, compiled once by Janino.
 */
public class DONLP {
	private static Method[] rows; // r0 = Ziel, dann Gleichungen (=0), dann Ungleichungen (>=0)
	private static int n,me,optite;
	static boolean DBG=System.getProperty("dbg")!=null,DBG2=System.getProperty("dbg2")!=null;static double TOL=Double.parseDouble(System.getProperty("tol","1e-7"));
	private static double[] c; // Werte der Zeilen
	private static double[][] G; // Gradienten der Zeilen

	/** Compiles f, the constraints and their derivatives into one class, one method per row. */
	public static void SetOptim0(String f, String[] vars, String[] params, String[] grad, String[] eq, String[] ineq, String[] eqJacobian, String[] ineqJacobian){
		n=vars.length;
		me=eq.length;
		int m=1+me+ineq.length;
		rows=null;
		c=new double[m];
		G=new double[m][n];
		StringBuilder head=new StringBuilder();
		for(int i=0;i<n;i++) head.append("double "+vars[i]+"=x_["+i+"];");
		for(int i=0;i<params.length;i++) head.append("double "+params[i]+"=p_["+i+"];");
		StringBuilder sb=new StringBuilder("import static java.lang.Math.*;\npublic class DonlpTerms{\n");
		for(int k=0;k<m;k++){
			// r<k>(x,p,g) liefert den Wert, bei g!=null auch den Gradienten
			sb.append("public static double r"+k+"(double[] x_,double[] p_,double[] g_){"+head+"\nif(g_!=null){\n");
			for(int j=0;j<n;j++)
				sb.append("g_["+j+"]="+(k==0?grad[j]:k<=me?eqJacobian[j+(k-1)*n]:ineqJacobian[j+(k-1-me)*n])+";\n");
			sb.append("}\nreturn "+(k==0?f:k<=me?eq[k-1]:ineq[k-1-me])+";}\n");
		}
		try{
			SimpleCompiler sc=new SimpleCompiler();
			sc.cook(sb.append("}").toString());
			Class<?> cl=sc.getClassLoader().loadClass("DonlpTerms");
			Method[] r=new Method[m];
			for(int k=0;k<m;k++) r[k]=cl.getMethod("r"+k,double[].class,double[].class,double[].class);
			rows=r;
		}catch(Exception e){
			System.out.println("DONLP.SetOptim0: "+e);
		}
	}

	/** Minimises f(x;p) under the constraints from x, writing the result into x. */
	public static void NOptim(double[] x, double[] p){
		optite=0;
		if(rows==null) return;
		int m=rows.length;
		double[] lam=new double[m];
		double[][] B=new double[n][n];
		for(int i=0;i<n;i++) B[i][i]=1;
		double mu=100,viol0=Double.POSITIVE_INFINITY;
		for(int out=0;out<30&&optite<1000;out++){
			int o0=optite;
			boolean conv=inner(x,p,lam,mu,B);
			if(!valid(x,p,false)) return;
			double v=0;
			for(int k=1;k<m;k++){
				v=Math.max(v,k<=me?Math.abs(c[k]):-c[k]);
				lam[k]=k<=me?lam[k]+mu*c[k]:Math.max(0,lam[k]-mu*c[k]);
			}
			if(DBG) System.out.println("  out "+out+" it="+(optite-o0)+" conv="+conv+" mu="+mu+" v="+v);
			if(v<1e-10&&conv) break;
			if(v>0.25*viol0&&mu<1e12) mu*=10;
			viol0=v;
		}
	}

	public static int NOgetOptite(){ return optite;}

	/** Rows at x into c (and G if grad); false on NaN/Infinity or evaluation errors. */
	private static boolean valid(double[] x,double[] p,boolean grad){
		try{
			for(int k=0;k<rows.length;k++){
				c[k]=(Double)rows[k].invoke(null,x,p,grad?G[k]:null);
				if(Double.isNaN(c[k])||Double.isInfinite(c[k])) return false;
				if(grad) for(int j=0;j<n;j++) if(Double.isNaN(G[k][j])||Double.isInfinite(G[k][j])) return false;
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}

	/** Augmented Lagrangian at x, its gradient in g and the weights of the rows in w; NaN for a bad point. */
	private static double lag(double[] x,double[] p,double[] lam,double mu,double[] g,double[] w){
		if(!valid(x,p,true)) return Double.NaN;
		double L=c[0];
		System.arraycopy(G[0],0,g,0,n);
		for(int k=1;k<rows.length;k++){
			if(k<=me){
				L+=(lam[k]+0.5*mu*c[k])*c[k];
				w[k]=lam[k]+mu*c[k];
			}else{
				w[k]=-Math.max(0,lam[k]-mu*c[k]);
				L+=(w[k]*w[k]-lam[k]*lam[k])/(2*mu);
			}
			for(int j=0;j<n;j++) g[j]+=w[k]*G[k][j];
		}
		return L;
	}

	/**
	 * Minimises the Lagrangian with steps from (B+mu*A'A)d=-g: A holds the active constraint
	 * gradients, B is a damped BFGS model of the rest; x and B in place, true when converged.
	 */
	private static boolean inner(double[] x,double[] p,double[] lam,double mu,double[][] B){
		int m=rows.length;
		double[] g=new double[n],gn=new double[n],xn=new double[n],d=new double[n],s=new double[n],y=new double[n],Bs=new double[n],w=new double[m];
		double[][] M=new double[n][n];
		double L=lag(x,p,lam,mu,g,w);
		if(Double.isNaN(L)) return false;
		for(int it=0;it<200;it++){
			double gmax=0,fmax=0,gd=0;
			for(int i=0;i<n;i++){
				gmax=Math.max(gmax,Math.abs(g[i]));
				fmax=Math.max(fmax,Math.abs(G[0][i]));
			}
			if(DBG2) System.out.println("    it "+it+" g="+gmax+" L="+L);
			if(gmax<=TOL*(1+fmax)) return true;
			for(int i=0;i<n;i++) for(int j=0;j<n;j++){
				M[i][j]=B[i][j];
				for(int k=1;k<m;k++) if(k<=me||w[k]!=0) M[i][j]+=mu*G[k][i]*G[k][j];
			}
			solve(M,g,d);
			for(int i=0;i<n;i++) gd+=d[i]*g[i];
			double t=1,Ln;
			for(;;){
				for(int i=0;i<n;i++) xn[i]=x[i]+t*d[i];
				Ln=lag(xn,p,lam,mu,gn,w);
				if(Ln<=L+1e-4*t*gd) break; // NaN faellt durch: schlechter Schritt
				t*=0.5;
				if(t<1e-12){ lag(x,p,lam,mu,g,w); return false;}
			}
			optite++;
			// strukturierte Sekante: y ohne den mu*A'A-Anteil, gedaempftes BFGS
			double sy=0,sBs=0,smax=0;
			for(int i=0;i<n;i++) s[i]=t*d[i];
			for(int i=0;i<n;i++){
				y[i]=gn[i]-g[i];
				for(int k=1;k<m;k++) if(k<=me||w[k]!=0) for(int j=0;j<n;j++) y[i]-=mu*G[k][i]*G[k][j]*s[j];
				Bs[i]=0;
				for(int j=0;j<n;j++) Bs[i]+=B[i][j]*s[j];
				sy+=s[i]*y[i];
				sBs+=s[i]*Bs[i];
				smax=Math.max(smax,Math.abs(s[i]));
			}
			if(sBs>0){
				if(sy<0.2*sBs){
					double th=0.8*sBs/(sBs-sy);
					sy=0;
					for(int i=0;i<n;i++){
						y[i]=th*y[i]+(1-th)*Bs[i];
						sy+=s[i]*y[i];
					}
				}
				for(int i=0;i<n;i++) for(int j=0;j<n;j++) B[i][j]+=y[i]*y[j]/sy-Bs[i]*Bs[j]/sBs;
			}
			System.arraycopy(xn,0,x,0,n);
			System.arraycopy(gn,0,g,0,n);
			L=Ln;
			if(smax<=1e-15) return true;
		}
		return false;
	}

	/** Solves M d=-g by Cholesky (M is overwritten), with a ridge when M is not positive definite. */
	private static void solve(double[][] M,double[] g,double[] d){
		for(double r=0;;r=r==0?1e-10:r*100){
			boolean ok=true;
			double[][] C=new double[n][n];
			for(int i=0;i<n&&ok;i++) for(int j=0;j<=i;j++){
				double a=M[i][j]+(i==j?r*(1+Math.abs(M[i][i])):0);
				for(int k=0;k<j;k++) a-=C[i][k]*C[j][k];
				if(i==j){
					if(!(a>0)){ ok=false; break;}
					C[i][i]=Math.sqrt(a);
				}else C[i][j]=a/C[j][j];
			}
			if(!ok) continue;
			for(int i=0;i<n;i++){
				d[i]=-g[i];
				for(int k=0;k<i;k++) d[i]-=C[i][k]*d[k];
				d[i]/=C[i][i];
			}
			for(int i=n-1;i>=0;i--){
				for(int k=i+1;k<n;k++) d[i]-=C[k][i]*d[k];
				d[i]/=C[i][i];
			}
			return;
		}
	}
}
