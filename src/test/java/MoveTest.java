/*
 * Covers dragging in several move modes, equation relaxation, undo/redo and back/forth on the
 * shared main window. Each test builds a small construction by choosing tool buttons and clicking
 * world coordinates, drags with drag(), and then checks coordinates and the largest equation
 * defect.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Ziehen, Relaxieren, Undo/Redo und Zurueck/Vor */
public class MoveTest extends FelixTest {

	/** fester Mittelpunkt A(0,0), fester Punkt B(3,4), Kreis k1 durch B, C auf dem Kreis */
	void punktAufKreis() {
		// The fixed points make A the circle centre and B the point that sets the radius 5; (5,0)
		// lies on that circle.
		edt(f.buFixPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buKreis::doClick);
		click(0, 0); click(3, 4);
		edt(f.buPO::doClick);
		click(5, 0);
	}

	@Test
	public void ziehenAufDemKreis() {
		punktAufKreis();
		edt(f.buBewegen::doClick);
		// The target (-8,1) lies off the circle, so C must stay on it at the target's angle from
		// the centre.
		drag(5, 0, -8, 1);
		double[] k = co("k1"), p = co("C");
		assertEquals(k[2], Math.hypot(p[0] - k[0], p[1] - k[1]), 1e-6);
		assertEquals(Math.atan2(1 - k[1], -8 - k[0]), Math.atan2(p[1] - k[1], p[0] - k[0]), 0.01); // naechster Kreispunkt zum Ziel
		assertEquals(0, defect(), 1e-6);
	}

	@Test
	public void ziehenMitStraftermen() {
		punktAufKreis();
		// The same drag in penalty mode, where the circle equation is only approximately kept, so
		// the tolerances here are looser than in the exact mode.
		edt(f.buPM::doClick);
		drag(5, 0, -8, 1);
		double[] k = co("k1"), p = co("C");
		assertEquals(k[2], Math.hypot(p[0] - k[0], p[1] - k[1]), 0.05); // die Kreisgleichung gibt nur wenig nach
		assertEquals(Math.atan2(1 - k[1], -8 - k[0]), Math.atan2(p[1] - k[1], p[0] - k[0]), 0.05);
	}

	@Test
	public void streckeFesterLaenge() {
		edt(f.buPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buSeg::doClick);
		click(0, 0); click(3, 4);
		// The input field supplies the length for the length tool; (1.5,2) is the midpoint of AB,
		// which is already 5 long.
		f.eingabe.setText("5");
		edt(f.buRlen::doClick);
		click(1.5, 2);
		edt(f.buBewegen::doClick);
		// Moving A to (-2,-1) must carry B along so that the distance stays 5.
		drag(0, 0, -2, -1);
		assertEquals(5, Math.hypot(co("B")[0] - co("A")[0], co("B")[1] - co("A")[1]), 1e-3);
		assertArrayEquals(new double[] { -2, -1 }, co("A"), 0.1);
		assertEquals(0, defect(), 1e-3);
	}

	@Test
	public void zwangsbewegung() {
		edt(f.buPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buMiPu::doClick);
		click(0, 0); click(3, 4);
		edt(f.buPowerMove::doClick);
		drag(3, 4, 5, 2);
		// The midpoint is the most recently generated point, named "P" plus the construction's
		// counter.
		GeoObj m = c.getObj("P" + c.getCounter());
		assertArrayEquals(new double[] { 5, 2 }, co("B"), 0.1);
		assertArrayEquals(new double[] { (co("A")[0] + 5) / 2, (co("A")[1] + 2) / 2 }, m.getCoords(), 0.1);
		assertEquals(0, defect(), 1e-3);
	}

	@Test
	public void ziehenMitLinearemVorlauf() {
		edt(f.buPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buMiPu::doClick);
		click(0, 0); click(3, 4);
		// The flag is reset in finally so that it cannot leak into later tests through the shared
		// construction.
		c.setLPP(true);
		try {
			edt(f.buBewegen::doClick);
			drag(3, 4, 5, -2);
		} finally {
			c.setLPP(false);
		}
		GeoObj m = c.getObj("P" + c.getCounter());
		assertArrayEquals(new double[] { 5, -2 }, co("B"), 0.1);
		// In this mode the midpoint is checked to 1e-6 against the final A and B, not only
		// roughly.
		assertArrayEquals(new double[] { (co("A")[0] + co("B")[0]) / 2, (co("A")[1] + co("B")[1]) / 2 }, m.getCoords(), 1e-6);
	}

	@Test
	public void relax() {
		edt(f.buPunkt::doClick);
		click(1, 1);
		edt(f.eqTable.newBu::doClick);
		// Column 1 holds the equation text; entering it moves A from (1,1) so that its coordinates
		// sum to 4.
		edt(() -> f.eqTable.table.setValueAt("Ax+Ay=4", 0, 1));
		assertEquals(4, co("A")[0] + co("A")[1], 1e-3);
		assertEquals(0, f.eqTable.dataModel.defekt[0], 1e-3);
		// Replacing the text and relaxing gives Ax=3, and the edit replaces the equation rather
		// than adding a second one.
		edt(() -> f.eqTable.table.setValueAt("Ax=3", 0, 1));
		edt(f.buRelax::doClick);
		assertEquals(3, co("A")[0], 1e-3);
		assertEquals(1, c.eqs.size());
	}

	@Test
	public void undoRedoZurueckVor() {
		edt(f.buPunkt::doClick);
		click(1, 1); click(2, 2);
		// A malformed object line is inserted after "#objects" in every history snapshot, so undo
		// and redo must still restore the readable objects.
		for (java.util.Vector<String> v : f.history) v.add(v.indexOf("#objects") + 1, "point:kaputt");
		edt(f.buUndo::doClick);
		assertNull(obj("B"));
		assertNotNull(obj("A"));
		assertTrue(c.changed); // Ende fragt nach dem Speichern
		edt(f.buRedo::doClick);
		assertNotNull(obj("B"));
		edt(f.buBewegen::doClick);
		drag(2, 2, -3, 1);
		assertArrayEquals(new double[] { -3, 1 }, co("B"), 0.1);
		edt(f.buBack::doClick);
		assertArrayEquals(new double[] { 2, 2 }, co("B"), 0.1);
		edt(f.buForth::doClick);
		assertArrayEquals(new double[] { -3, 1 }, co("B"), 0.1);
		// A fresh history holding only c must hand back that same object from forth().
		ConstHistory h = new ConstHistory();
		h.set(c);
		assertSame(c, h.forth());
	}
}
