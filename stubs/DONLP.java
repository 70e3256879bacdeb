import java.lang.reflect.Method;
import org.codehaus.janino.SimpleCompiler;

/**
 * Stand-in for the native donlp2 optimiser (DONLP JNI wrapper), which no registry serves: an
 * augmented Lagrangian with BFGS inner steps and a final Gauss-Newton projection onto the
 * constraints, over terms compiled once by Janino.
 */
public class DONLP {
	private static Method[] rows; // r0 = Ziel, dann Gleichungen (=0), dann Ungleichungen (>=0)
	private static int n,me,optite;
	private static double[] c; // Werte der Zeilen
	private static double[][] G; // Gradienten der Zeilen

	/** Compiles f, the constraints and their derivatives into one class, one method per row and one per gradient entry. */
	public static void SetOptim0(String f, String[] vars, String[] params, String[] grad, String[] eq, String[] ineq, String[] eqJacobian, String[] ineqJacobian){
		n=vars.length;
		me=eq.length;
		int m=1+me+ineq.length;
		rows=null;
		c=new double[m];
		G=new double[m][n];
		// Variablen und Parameter als Felder, die set_ aus x_ und p_ fuellt
		StringBuilder sb=new StringBuilder("import static java.lang.Math.*;\npublic class DonlpTerms{\n"),head=new StringBuilder();
		for(int i=0;i<n;i++){ sb.append("static double "+vars[i]+";"); head.append(vars[i]+"=x_["+i+"];");}
		for(int i=0;i<params.length;i++){ sb.append("static double "+params[i]+";"); head.append(params[i]+"=p_["+i+"];");}
		sb.append("\nstatic void set_(double[] x_,double[] p_){"+head+"}\n");
		for(int k=0;k<m;k++){
			// r<k>(x,p,g) liefert den Wert, bei g!=null auch den Gradienten; jeder Eintrag, der keine Zahl ist,
			// steht in einer eigenen Methode d<k>_<j>, sonst waechst r<k> mit n ueber die 64 KB einer Methode
			StringBuilder d=new StringBuilder();
			sb.append("public static double r"+k+"(double[] x_,double[] p_,double[] g_){set_(x_,p_);\nif(g_!=null){\n");
			for(int j=0;j<n;j++){
				String t=k==0?grad[j]:k<=me?eqJacobian[j+(k-1)*n]:ineqJacobian[j+(k-1-me)*n];
				if(t.matches("[-0-9.]+")) sb.append("g_["+j+"]="+t+";\n");
				else{ sb.append("g_["+j+"]=d"+k+"_"+j+"();\n"); d.append("static double d"+k+"_"+j+"(){return "+t+";}\n");}
			}
			sb.append("}\nreturn "+(k==0?f:k<=me?eq[k-1]:ineq[k-1-me])+";}\n").append(d);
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

	/** Minimises f(x;p) under the constraints from x, writing the result into x (unchanged if x cannot be evaluated). */
	public static void NOptim(double[] x, double[] p){
		optite=0;
		if(rows==null||!valid(x,p,true)) return;
		int m=rows.length;
		double[] lam=new double[m],z=new double[m];
		int[] a=new int[m];
		// Startmultiplikatoren der Gleichungen aus min |grad f + A' lam|
		for(int k=1;k<=me;k++){
			a[k-1]=k;
			for(int j=0;j<n;j++) z[k-1]-=G[k][j]*G[0][j];
		}
		lsq(a,me,z);
		for(int k=1;k<=me;k++) lam[k]=z[k-1];
		double[][] H=new double[n][n];
		double mu=10,v0=Double.POSITIVE_INFINITY;
		// bis 1e-6 zulaessig und der innere Lauf am Ziel; Rest macht project
		for(int out=0;out<30&&optite<2000;out++){
			boolean fertig=bfgs(x,p,lam,mu,H,out==0);
			valid(x,p,false);
			double v=viol();
			if(v<=1e-6&&fertig) break;
			for(int k=1;k<m;k++) lam[k]=k<=me?lam[k]+mu*c[k]:Math.max(0,lam[k]-mu*c[k]);
			if(v>0.25*v0&&mu<1e10) mu*=10;
			v0=v;
		}
		project(x,p);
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

	/** Largest constraint violation in c. */
	private static double viol(){
		double v=0;
		for(int k=1;k<rows.length;k++) v=Math.max(v,k<=me?Math.abs(c[k]):-c[k]);
		return v;
	}

	/** Augmented Lagrangian at x with its gradient in g; NaN for a bad point. */
	private static double lag(double[] x,double[] p,double[] lam,double mu,double[] g){
		if(!valid(x,p,true)) return Double.NaN;
		double L=c[0];
		System.arraycopy(G[0],0,g,0,n);
		for(int k=1;k<rows.length;k++){
			double w;
			if(k<=me){
				L+=(lam[k]+0.5*mu*c[k])*c[k];
				w=lam[k]+mu*c[k];
			}else{
				w=Math.max(0,lam[k]-mu*c[k]);
				L+=(w*w-lam[k]*lam[k])/(2*mu);
				w=-w;
			}
			for(int j=0;j<n;j++) g[j]+=w*G[k][j];
		}
		return L;
	}

	/** BFGS on the Lagrangian, x and the inverse Hessian H in place, until the gradient is small (true) or 100 steps (false). */
	private static boolean bfgs(double[] x,double[] p,double[] lam,double mu,double[][] H,boolean reset){
		double[] g=new double[n],gn=new double[n],xn=new double[n],d=new double[n],s=new double[n],y=new double[n],Hy=new double[n];
		double L=lag(x,p,lam,mu,g);
		if(Double.isNaN(L)) return true;
		for(int it=0;it<100;it++){
			double gmax=0,fmax=0,gd=0;
			for(int i=0;i<n;i++){
				gmax=Math.max(gmax,Math.abs(g[i]));
				fmax=Math.max(fmax,Math.abs(G[0][i]));
			}
			if(gmax<=1e-6*(1+fmax)) return true;
			for(int i=0;i<n;i++){
				d[i]=0;
				for(int j=0;j<n;j++) d[i]-=H[i][j]*g[j];
				gd+=d[i]*g[i];
			}
			if(reset||!(gd<0)){ // H neu, erster Schritt hoechstens 0.5 lang
				gd=0;
				for(int i=0;i<n;i++){
					for(int j=0;j<n;j++) H[i][j]=i==j?1:0;
					d[i]=-g[i]*Math.min(1,0.5/gmax);
					gd+=d[i]*g[i];
				}
				reset=false;
			}
			// Armijo und schwache Wolfe-Bedingung, NaN zaehlt als zu weit; Schritte je Variable hoechstens
			// 0.1, damit das naechste Minimum gefunden wird
			double dmax=0;
			for(int i=0;i<n;i++) dmax=Math.max(dmax,Math.abs(d[i]));
			double tmax=Math.min(1,0.1/dmax),t=tmax,lo=0,hi=0,Ln;
			for(int ls=0;;ls++){
				for(int i=0;i<n;i++) xn[i]=x[i]+t*d[i];
				Ln=lag(xn,p,lam,mu,gn);
				boolean arm=Ln<=L+1e-4*t*gd;
				double gnd=0;
				for(int i=0;i<n;i++) gnd+=gn[i]*d[i];
				if(arm&&(gnd>=0.9*gd||ls>=20||t>=tmax)) break;
				if(arm) lo=t; else hi=t;
				if(ls>=40||hi>0&&hi<1e-14){
					if(lo==0) return true;
					t=lo;
					for(int i=0;i<n;i++) xn[i]=x[i]+t*d[i];
					Ln=lag(xn,p,lam,mu,gn);
					break;
				}
				t=hi>0?(lo+hi)/2:2*t;
			}
			optite++;
			double sy=0,yHy=0,smax=0;
			for(int i=0;i<n;i++){
				s[i]=xn[i]-x[i];
				y[i]=gn[i]-g[i];
				sy+=s[i]*y[i];
				smax=Math.max(smax,Math.abs(s[i]));
			}
			if(sy>1e-12){
				for(int i=0;i<n;i++){
					Hy[i]=0;
					for(int j=0;j<n;j++) Hy[i]+=H[i][j]*y[j];
					yHy+=y[i]*Hy[i];
				}
				for(int i=0;i<n;i++) for(int j=0;j<n;j++)
					H[i][j]+=((sy+yHy)*s[i]*s[j]/sy-Hy[i]*s[j]-s[i]*Hy[j])/sy;
			}
			System.arraycopy(xn,0,x,0,n);
			System.arraycopy(gn,0,g,0,n);
			L=Ln;
			if(smax<=1e-15) return true;
		}
		return false;
	}

	/** Gauss-Newton steps onto the equalities and violated inequalities, kept while the violation drops. */
	private static void project(double[] x,double[] p){
		double[] xn=new double[n],z=new double[rows.length];
		int[] a=new int[rows.length];
		for(int it=0;it<10;it++){
			if(!valid(x,p,true)) return;
			double v=viol();
			if(v<=1e-12) return;
			int na=0;
			for(int k=1;k<rows.length;k++) if(k<=me||c[k]<0){ z[na]=c[k]; a[na++]=k;}
			lsq(a,na,z);
			System.arraycopy(x,0,xn,0,n);
			for(int i=0;i<na;i++) for(int l=0;l<n;l++) xn[l]-=z[i]*G[a[i]][l];
			if(!valid(xn,p,false)||viol()>=v) return;
			System.arraycopy(xn,0,x,0,n);
		}
	}

	/** Solves (A A'+r) z = z for the rows a of G, r a small ridge. */
	private static void lsq(int[] a,int na,double[] z){
		double[][] S=new double[na][na];
		for(int i=0;i<na;i++){
			for(int j=0;j<na;j++) for(int l=0;l<n;l++) S[i][j]+=G[a[i]][l]*G[a[j]][l];
			S[i][i]+=1e-12*(1+S[i][i]);
		}
		for(int i=0;i<na;i++) for(int j=i+1;j<na;j++){ // Gauss ohne Pivot, S ist positiv definit
			double q=S[j][i]/S[i][i];
			for(int l=i;l<na;l++) S[j][l]-=q*S[i][l];
			z[j]-=q*z[i];
		}
		for(int i=na-1;i>=0;i--){
			for(int l=i+1;l<na;l++) z[i]-=S[i][l]*z[l];
			z[i]/=S[i][i];
		}
	}
}
