import javax.swing.JPanel;

/** Werkzeugleiste des Hauptfensters; Layout und Farbe setzt DGSFelix */
public class MyPanel extends JPanel {
}
