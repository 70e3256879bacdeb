/** Eine Gitterkante von (x1,y1) nach (x2,y2), in Indizes des Gitters */
public class I4 {
	public int x1,y1,x2,y2;
	public I4(int x1, int y1, int x2, int y2){
		this.x1=x1;this.y1=y1;this.x2=x2;this.y2=y2;
	}
}
