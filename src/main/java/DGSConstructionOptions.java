/** Rechenoptionen fuer Kurven (Funktionsgraphen und implizite Kurven) */
public class DGSConstructionOptions {
	public int grid=10;		// Raster: Startpunkte je Achse, Gittermethode 2*grid Zellen
	public int implNmax=2000;	// max. Punkte einer impliziten Kurve
	public int maxcompo=10;	// max. Komponenten einer impliziten Kurve
	public double stepfactor=0.005;	// Schrittweite als Anteil der Fensterdiagonale
	public int funN=500;		// Stuetzstellen eines Funktionsgraphen
}
