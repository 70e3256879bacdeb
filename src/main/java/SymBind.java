/** Ersetzung einer Variablen durch einen Term (als Text) */
public class SymBind {
	public String name;
	public String value;
	public SymBind(String name, String value){
		this.name=name;this.value=value;
	}
	public String toString(){ return name+"->"+value;}
}
