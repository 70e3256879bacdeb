/** Variable mit Namen und Zahlenwert */
public class NumBind {
	public String name;
	public double value;
	public NumBind(String name, double value){
		this.name=name;this.value=value;
	}
	public String toString(){ return name+"="+value;}
}
