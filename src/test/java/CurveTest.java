import static org.junit.Assert.*;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Funktionsgraph, implizite Kurve und Relationskurve */
public class CurveTest extends FelixTest {

	GeoCurve kurve() {
		for (GeoObj o : c.getObjs().values()) if (o instanceof GeoCurve) return (GeoCurve) o;
		return null;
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
		assertEquals(2, Math.hypot(p[0], p[1]), 0.05);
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
		GeoObj m = c.getObj("P" + c.getCounter());
		click(m.getCoords()[0], m.getCoords()[1]);
		GeoCurve k = kurve();
		assertNotNull(k);
		assertEquals(GeoCurve.impl, k.typ);
		for (double t = 0; t < 6; t += 1) {
			double[] p = k.projectTo(2 + 3 * Math.cos(t), 3 * Math.sin(t));
			assertEquals(2, Math.hypot(p[0] - 2, p[1]), 0.1); // Kreis um (2,0) mit Radius 2
		}
	}
}
