/*
 * Display settings as public mutable fields: default colours and one boolean flag.
 */
import java.awt.Color;

/** Darstellungsoptionen der Zeichenflaeche */
public class DGSCanvasOptions {
	public Color bgcolor=Color.white;
	public Color axescolor=Color.black;
	public Color gridcolor=Color.lightGray;
	public boolean quickPointGen=false;
}
