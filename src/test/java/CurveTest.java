/*
 * GUI tests for curves created through the main window's buttons and dialogs. They cover a
 * function graph entered first with a syntax error, an implicit circle and parabola drawn by grid
 * and Newton tracing, and a relation curve built from clicked points. Results are checked on
 * sample points, projections and the pixels of painted images, using the helper methods inherited
 * from FelixTest.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Funktionsgraph, implizite Kurve und Relationskurve */
public class CurveTest extends FelixTest {

	GeoCurve kurve() {
		// Returns the first curve among the construction's objects, or null.
		for (GeoObj o : c.getObjs().values()) if (o instanceof GeoCurve) return (GeoCurve) o;
		return null;
	}

	/** neue implizite Kurve ueber den Dialog, gezeichnet mit der Newton-Verfolgung */
	GeoCurve newton(String term) {
		later(f.buImpl);
		ImplDialog d = dialog(ImplDialog.class);
		edt(() -> { d.tf.setText(term); d.yesButton.doClick(); });
		fertig();
		for (GeoObj o : c.getObjs().values())
			if (o instanceof GeoCurve && ((GeoCurve) o).gridMethod) { ((GeoCurve) o).gridMethod = false; return (GeoCurve) o; }
		return null;
	}

	/** zeichnet k und zaehlt die Kurvenpunkte im 5x5-Feld um (x,y) */
	int tinte(GeoCurve k, double x, double y) {
		Viewport v = c.mycanvas.vp;
		BufferedImage img = new BufferedImage(v.width, v.height, BufferedImage.TYPE_INT_RGB);
		edt(() -> k.paint(img.getGraphics(), v));
		int n = 0;
		// Counts non-black pixels in a 5x5 square around the screen position of (x,y). A new image
		// is black, so any count above zero means something was drawn there.
		for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) if ((img.getRGB(v.xW2S(x) + i, v.yW2S(y) + j) & 0xffffff) != 0) n++;
		return n;
	}

	@Test
	public void funktionsgraphMitFalschemTerm() {
		later(f.buFun);
		FunDialog d = dialog(FunDialog.class);
		edt(() -> { d.tf.setText("x^^2"); d.yesButton.doClick(); });
		String m = answer(JOptionPane.NO_OPTION);
		assertTrue(m, m.startsWith(Msg.get("Fehler!") + " " + Msg.get("Syntaxfehler")));
		FunDialog d2 = dialog(FunDialog.class);
		assertEquals("x^^2", d2.tf.getText()); // fragt erneut mit dem letzten Term
		edt(() -> { d2.tf.setText("x^2/2-sqrt(4)"); d2.yesButton.doClick(); });
		fertig();
		GeoCurve k = kurve();
		assertEquals(GeoCurve.func, k.typ);
		// Every 50th sample must satisfy y=x^2/2-2, since sqrt(4) is 2.
		for (int i = 0; i < k.n; i += 50) assertEquals(k.x[i] * k.x[i] / 2 - 2, k.y[i], 1e-9);
		assertEquals(1, f.objTable.dataModel.getRowCount());
	}

	@Test
	public void impliziteKurve() {
		later(f.buImpl);
		ImplDialog d = dialog(ImplDialog.class);
		edt(() -> { d.tf.setText("x^2+y^2=4"); d.yesButton.doClick(); });
		fertig();
		GeoCurve k = kurve();
		assertTrue(k.isok);
		edt(() -> f.canvas.repaint());
		double[] p = k.projectTo(3, 0.5);
		// (3,0.5) projected onto x^2+y^2=4 must land within 0.05 of radius 2.
		assertEquals(2, Math.hypot(p[0], p[1]), 0.05);
		edt(() -> { k.gridMethod = false; k.recalc(); }); // Newton: jeder Punkt auf dem Kreis
		for (int i = 0; i < k.n; i++) assertEquals(2, Math.hypot(k.x[i], k.y[i]), 1e-3);
		c.conopt.maxcompo = 2; // zwei Aeste ab dem Startpunkt, beide gezeichnet
		GeoCurve par = newton("y=x^2/8");
		assertTrue(tinte(par, 0, 0) > 0 && tinte(par, -4, 2) > 0 && tinte(par, 4, 2) > 0);
		edt(() -> c.mycanvas.vp.translate(20, 0)); // Fenster ohne Ursprung
		GeoCurve rechts = newton("(x-20)^2+y^2=4");
		assertTrue(tinte(rechts, 18, 0) > 0 && tinte(rechts, 22, 0) > 0);
		c.conopt.maxcompo = 10;
		c.conopt.grid = 60; // mehr als 10000 Newton-Schritte
		GeoCurve fein = newton("(x-20)^2+y^2=4");
		assertTrue(tinte(fein, 18, 0) > 0);
	}

	@Test
	public void relationskurve() {
		edt(f.buFixPunkt::doClick);
		click(0, 0); click(4, 0);
		edt(f.buKreis::doClick);
		click(0, 0); click(4, 0);
		edt(f.buPO::doClick);
		click(0, 4);
		edt(f.buMiPu::doClick);
		click(4, 0); click(0, 4);
		edt(f.buRel::doClick);
		clickLater(0, -4); // auf den Kreis: kein Punkt
		assertEquals(Msg.get("RelCurveError"), answer(JOptionPane.OK_OPTION));
		fertig();
		// Takes the point named with the current counter, the last one created.
		GeoObj m = c.getObj("P" + c.getCounter());
		click(m.getCoords()[0], m.getCoords()[1]);
		GeoCurve k = kurve();
		assertNotNull(k);
		assertEquals(GeoCurve.impl, k.typ);
		// Six probe points on a radius-3 circle about (2,0) must project onto the expected circle.
		for (double t = 0; t < 6; t += 1) {
			double[] p = k.projectTo(2 + 3 * Math.cos(t), 3 * Math.sin(t));
			assertEquals(2, Math.hypot(p[0] - 2, p[1]), 0.1); // Kreis um (2,0) mit Radius 2
		}
	}
}
