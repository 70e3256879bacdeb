/** Variable mit Namen und Wert; valid ist false, solange kein Wert gesetzt ist */
public class FVariable{
	String name;
	double value;
	boolean valid;
	public FVariable(String name, double value){
		this.name=name;this.value=value;
		valid=true;
	}
	public FVariable(String name){
		this.name=name;this.value=0;
		valid=false;
	}
	public void set(double value){
		this.value=value;valid=true;
	}

	/**
	 * Accepts an ASCII letter or underscore first, then letters, digits or underscores: `x1`
	 * passes, `1x` fails, and null, empty or padded strings fail.
	 */
	public boolean isValidName(String n){
		if(n==null) return false;
		if(!n.equals(n.trim())) return false;
		if(n.equals("")) return false;
		int i=0;
		while(n.length()>0){
			char c=n.charAt(0);
			if( ( ("A".charAt(0)<=c) && (c<="Z".charAt(0)) ) ||   ( ("a".charAt(0)<=c) && (c<="z".charAt(0)) ) || (c=="_".charAt(0) )  ){i++;n=n.substring(1);}  
			else if((i>0)&&( ("0".charAt(0)<=c) && (c<="9".charAt(0)) ) ) {i++;n=n.substring(1);} 
			else return false;
		}
		return true;
	}


}
