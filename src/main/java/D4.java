/** Ein Kurvenstueck von (x1,y1) nach (x2,y2) */
public class D4 {
	public double x1,y1,x2,y2;
	public D4(double x1, double y1, double x2, double y2){
		this.x1=x1;this.y1=y1;this.x2=x2;this.y2=y2;
	}
}
