/*
 * Lets Minuit call a TermCompiler as an FCNBase: valueOf returns tc evaluated at xx.
 */
import org.freehep.math.minuit.FCNBase;

final class TermFunction1 implements FCNBase {
    final TermCompiler tc;
    final DGSConstruction construction;
    TermFunction1(DGSConstruction construction, TermCompiler tc){this.construction=construction; this.tc=tc;}
    public double valueOf(double [] xx) {return tc.eval(xx);}
}
