import jscl.math.Generic;
import jscl.math.Variable;

/** Lineare Substitution: die Variable v wird durch den Term repl ersetzt */
public class LinSubs {
	public Variable v;
	public Generic repl;
	public LinSubs(Variable v, Generic repl){
		this.v=v;this.repl=repl;
	}
	/** ls in repl einsetzen */
	public LinSubs apply(LinSubs ls){ return new LinSubs(v,repl.substitute(ls.v,ls.repl));}
	/** Zahlenwerte in repl einsetzen */
	public LinSubs apply(NumBindList list){ return new LinSubs(v,new JSTerm(repl).subst(list).expr);}
	public String toString(){ return v+"->"+repl;}
}
