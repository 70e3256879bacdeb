import java.util.Vector;

/** Liste von Zahlenbindungen, Zugriff auch ueber den Namen */
public class NumBindList extends Vector<NumBind> {
	/** @return die erste Bindung mit diesem Namen, null falls keine. */
	public NumBind get(String name){
		for(int i=0;i<size();i++) if(get(i).name.equals(name)) return get(i);
		return null;
	}
}
