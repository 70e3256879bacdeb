/*
 * Builds constructions with the canvas tools the way a user does: choose a tool button, then click
 * world coordinates or objects. It then checks object names, coordinates, line coefficients
 * a*x+b*y=c, equation and table row counts, and that the largest equation defect is near zero.
 * vierPunkte and linie supply shared starting figures, and auf and klick hit an object at its
 * nearest point, with klick preselecting it where several objects overlap.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.junit.Test;

/** Die Werkzeuge der Zeichenflaeche, wie ein Benutzer sie mit Klicks bedient */
public class ToolsTest extends FelixTest {

	/** vier freie Punkte A(-4,-2), B(4,2), C(-4,3), D(4,-3) */
	void vierPunkte() {
		edt(f.buPunkt::doClick);
		// Both diagonals A-B (slope 1/2) and C-D (slope -3/4) pass through the origin.
		click(-4, -2); click(4, 2); click(-4, 3); click(4, -3);
	}

	void linie(double x1, double y1, double x2, double y2) {
		// Both clicks land on existing points, so the line is built through them.
		edt(f.buGerade::doClick);
		click(x1, y1); click(x2, y2);
	}

	@Test
	public void freierUndFesterPunkt() {
		edt(f.buPunkt::doClick);
		click(1, 2);
		edt(f.buFixPunkt::doClick);
		click(-3, 1);
		// A free point is not basic and a fixed one is; the coordinates allow 0.05 because the
		// clicks are rounded to pixels.
		assertFalse(obj("A").isBasic());
		assertTrue(obj("B").isBasic());
		assertArrayEquals(new double[] { 1, 2 }, co("A"), 0.05);
		assertArrayEquals(new double[] { -3, 1 }, co("B"), 0.05);
		assertEquals(2, f.objTable.dataModel.getRowCount());
	}

	@Test
	public void geradeStreckeVektor() {
		vierPunkte();
		linie(-4, -2, 4, 2);
		edt(f.buSeg::doClick);
		// Segment a runs from C to D, and vector b from A(-4,-2) to C(-4,3) has components (0,5).
		click(-4, 3); click(4, -3);
		edt(f.buVect::doClick);
		click(-4, -2); click(-4, 3);
		assertTrue(obj("g") instanceof GeoLine);
		assertTrue(((GeoVector) obj("a")).asSegment);
		assertFalse(((GeoVector) obj("b")).asSegment);
		assertArrayEquals(new double[] { 0, 5 }, co("b"), 1e-9);
		assertEquals(6, c.eqs.size());
		assertEquals(0, defect(), 1e-9);
		assertEquals(6, f.eqTable.dataModel.getRowCount());
		String g = obj("g").forSave();
		// Each saved text is reloaded under an existing name, and the first variable of the new
		// object must map back to it.
		for (String z : new String[] { g, obj("b").forSave(), g.replace("line:", "circle:") }) { // Name vergeben: bekommt eine Zahl
			GeoObj h = GeoObj.fromLoad(c, z);
			c.addObject(h);
			assertSame(h, c.getObjfromVar(h.getVars()[0]));
		}
	}

	@Test
	public void schnellPunkt() {
		// With quick point creation, clicks on empty canvas create the end points A and B, so the
		// line through (-2,-1) and (3,4) has slope -a/b = 1.
		f.canvas.copt.quickPointGen = true;
		linie(-2, -1, 3, 4);
		assertNotNull(obj("A"));
		assertNotNull(obj("B"));
		GeoLine g = (GeoLine) obj("g");
		assertEquals(0, defect(), 1e-9);
		assertEquals(1, -g.getA() / g.getB(), 0.05); // Steigung 1
	}

	@Test
	public void kreise() {
		edt(f.buFixPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buKreis::doClick);
		click(0, 0); click(3, 4);
		// Index 2 of the circle's coordinates is its radius: |(3,4)| = 5.
		assertEquals(5, co("k1")[2], 0.1);
		edt(f.buKreisR::doClick);
		// The radius comes from the input field; "abc" and "-2" each open a modal error, so those
		// clicks use clickLater, and "2,5" is accepted as 2.5 around B.
		f.eingabe.setText("abc");
		clickLater(3, 4);
		assertEquals(Msg.get("numbererror"), answer(JOptionPane.OK_OPTION));
		fertig();
		f.eingabe.setText("-2");
		clickLater(3, 4);
		assertEquals(Msg.get("negNum"), answer(JOptionPane.OK_OPTION));
		fertig();
		f.eingabe.setText("2,5");
		click(3, 4);
		assertArrayEquals(new double[] { co("B")[0], co("B")[1], 2.5 }, co("k2"), 1e-9);
		assertEquals(0, defect(), 1e-9);
	}

	@Test
	public void schnittpunktMittelpunkt() {
		vierPunkte();
		linie(-4, -2, 4, 2);
		linie(-4, 3, 4, -3);
		edt(f.buLL::doClick);
		// (2,1) lies on g and (2,-1.5) on h; the two lines cross at the origin.
		click(2, 1); click(2, -1.5);
		GeoObj p = c.getObjs().values().stream().filter(o -> o.name.startsWith("P")).findFirst().get();
		assertArrayEquals(new double[] { 0, 0 }, p.getCoords(), 1e-3);
		edt(f.buMiPu::doClick);
		// The midpoint of A(-4,-2) and C(-4,3) is (-4,0.5).
		click(-4, -2); click(-4, 3);
		GeoObj m = c.getObj("P" + c.getCounter());
		assertArrayEquals(new double[] { -4, 0.5 }, m.getCoords(), 0.05);
		assertEquals(0, defect(), 1e-3);
		// A cloned equation keeps its text.
		for (Equation e : c.eqs) assertEquals(e.def0, ((Equation) e.clone()).def0);
	}

	@Test
	public void lotParalleleMittelsenkrechte() {
		vierPunkte();
		linie(-4, -2, 4, 2);
		edt(f.buOrth::doClick);
		// Perpendicular to g through C, parallel to g through D, then the perpendicular bisector
		// of C and D, whose midpoint is the origin; the dot product checks perpendicularity and
		// the cross product checks parallelism.
		click(-4, 3); click(2, 1);
		edt(f.buPar::doClick);
		click(4, -3); click(2, 1);
		edt(f.buMS::doClick);
		click(-4, 3); click(4, -3);
		GeoLine g = (GeoLine) obj("g"), h = (GeoLine) obj("h"), l = (GeoLine) obj("l"), m = (GeoLine) obj("g1");
		assertEquals(0, g.getA() * h.getA() + g.getB() * h.getB(), 1e-9);
		assertEquals(0, g.getA() * l.getB() - g.getB() * l.getA(), 1e-9);
		assertEquals(0, m.getA() * 0 + m.getB() * 0 - m.getC(), 1e-9); // Mitte (0,0)
		assertEquals(0, defect(), 1e-9);
	}

	@Test
	public void winkelhalbierende() {
		edt(f.buFixPunkt::doClick);
		// The fixed points give the two axes through the origin, so the bisector has |a|=|b| and
		// c=0.
		click(0, 0); click(4, 0); click(0, 4);
		linie(0, 0, 4, 0);
		linie(0, 0, 0, 4);
		edt(f.buBisect::doClick);
		click(2, 0); click(0, 2);
		GeoLine w = (GeoLine) obj("l");
		assertEquals(0, defect(), 1e-2);
		assertEquals(Math.abs(w.getA()), Math.abs(w.getB()), 1e-2); // 45 Grad
		assertEquals(0, w.getC(), 1e-2);
		edt(f.buBisect2::doClick);
		click(2, 0); click(0, 2);
		GeoLine w2 = (GeoLine) obj("g1");
		assertEquals(0, w.getA() * w2.getA() + w.getB() * w2.getB(), 1e-2); // die andere Halbierende
	}

	/** grosse Konstruktion: das Ziel beim Relaxieren hat viele Variablen */
	@Test
	public void winkelhalbierendeInGrosserKonstruktion() {
		// Many objects make the relaxation target large; coordinates here can shift during
		// solving, so later clicks find objects by name.
		edt(f.buFixPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buPunkt::doClick);
		click(-2.8, 3.6);
		linie(0, 0, -2.8, 3.6);
		edt(f.buSeg::doClick);
		click(0, 0); click(3, 4);
		edt(f.buVect::doClick);
		click(3, 4); click(-2.8, 3.6);
		edt(f.buKreis::doClick);
		click(0, 0); click(3, 4);
		edt(f.buKreisR::doClick);
		f.eingabe.setText("2,5");
		click(3, 4);
		// Relax darf beim Schnittpunkt eine andere Loesung waehlen (C wandert): ab hier auf die Objekte klicken
		edt(f.buLL::doClick);
		klick("g", -2, 2.6); klick("k1", 0, -5);
		klick("k2", 5.5, 4); klick("k1", 5, 0);
		edt(f.buMiPu::doClick);
		klick("B", 3, 4); klick("C", 0, 0);
		edt(f.buOrth::doClick);
		// g runs through A at the origin and through C, so -C/2 lies on g wherever C has moved.
		klick("B", 3, 4); klick("g", -co("C")[0] / 2, -co("C")[1] / 2);
		edt(f.buPar::doClick);
		klick("P8", 0, 0); klick("g", -co("C")[0] / 2, -co("C")[1] / 2);
		edt(f.buMS::doClick);
		klick("A", 0, 0); klick("B", 3, 4);
		edt(f.buBisect::doClick);
		klick("g", -co("C")[0] / 2, -co("C")[1] / 2); klick("h", 1.4, 2.8);
		GeoLine g = (GeoLine) obj("g"), h = (GeoLine) obj("h"), w = (GeoLine) obj("g2");
		double ng = Math.hypot(g.getA(), g.getB()), nh = Math.hypot(h.getA(), h.getB());
		// Adding the unit normals of g and h gives a normal of one angle bisector; w must be
		// parallel to it, so the cross product vanishes.
		double a = g.getA() / ng + h.getA() / nh, b = g.getB() / ng + h.getB() / nh;
		assertEquals(0, w.getA() * b - w.getB() * a, 1e-2);
		assertEquals(0, defect(), 1e-2);
	}

	@Test
	public void punktAufObjektUndAchse() {
		vierPunkte();
		linie(-4, -2, 4, 2);
		edt(f.buPO::doClick);
		click(2, 1.1);
		GeoPoint e = (GeoPoint) obj("E");
		// E lies on g, which is y = x/2.
		assertEquals(e.getX() / 2, e.getY(), 1e-9);
		// A click very close to the y-axis puts F on the axis with the equation Fx=0.
		click(0.02, 3);
		assertEquals(0, co("F")[0], 1e-9);
		assertEquals("Fx=0", c.eqs.lastElement().def0);
		assertEquals(0, defect(), 1e-6);
	}

	/** Punkt auf dem Objekt nahe (x,y) */
	double[] auf(String name, double x, double y) { return obj(name).projectTo(x, y); }

	/** Klick auf das Objekt name nahe (x,y); liegen dort mehrere, gilt es fuer diesen Klick als schon ausgewaehlt */
	void klick(String name, double x, double y) {
		// projectTo gives the object's point nearest to (x,y); the preselection is cleared
		// afterwards so it cannot affect later clicks.
		double[] p = auf(name, x, y);
		f.canvas.primedObject = obj(name);
		click(p[0], p[1]);
		f.canvas.primedObject = null;
	}

	@Test
	public void senkrechtUndParallelSetzen() {
		vierPunkte();
		linie(-4, -2, 4, 2);
		linie(-4, 3, 4, -3);
		edt(f.buDOrth::doClick);
		// Setting the lines perpendicular moves their free points, so only 1e-2 accuracy is
		// expected.
		click(2, 1); click(2, -1.5);
		GeoLine g = (GeoLine) obj("g"), h = (GeoLine) obj("h");
		assertEquals(0, g.getA() * h.getA() + g.getB() * h.getB(), 1e-2);
		assertEquals(0, defect(), 1e-2);
		edt(f.buDel::doClick);
		click(auf("h", 2, -1.5)[0], auf("h", 2, -1.5)[1]);
		assertNull(obj("h"));
		// After h is deleted, a new line through C and D takes the name h again before the lines
		// are set parallel.
		linie(co("C")[0], co("C")[1], co("D")[0], co("D")[1]);
		edt(f.buDPar::doClick);
		click(auf("g", 2, 1)[0], auf("g", 2, 1)[1]); click(auf("h", 2, -1.5)[0], auf("h", 2, -1.5)[1]);
		g = (GeoLine) obj("g"); h = (GeoLine) obj("h");
		assertEquals(0, g.getA() * h.getB() - g.getB() * h.getA(), 1e-2);
		assertEquals(0, defect(), 1e-2);
	}

	@Test
	public void laengen() {
		vierPunkte();
		edt(f.buSeg::doClick);
		click(-4, -2); click(4, 2);
		// Segment b joins C and D; A-B is first √80 long, is set to 5 by the length tool and then
		// b is set equal to it, so both squares come out 25.
		click(-4, 3); click(4, -3);
		f.eingabe.setText("5");
		edt(f.buRlen::doClick);
		click(2, 1);
		assertEquals(25, co("a")[0] * co("a")[0] + co("a")[1] * co("a")[1], 0.1);
		edt(f.buReql::doClick);
		click(auf("a", 2, 1)[0], auf("a", 2, 1)[1]); click(auf("b", 2, -1.5)[0], auf("b", 2, -1.5)[1]);
		assertEquals(25, co("b")[0] * co("b")[0] + co("b")[1] * co("b")[1], 0.1);
		assertEquals(0, defect(), 1e-2);
	}

	@Test
	public void festkleben() {
		edt(f.buFixPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buKreis::doClick);
		click(0, 0); click(3, 4);
		edt(f.buPunkt::doClick);
		click(1, 1);
		edt(f.buGlue::doClick);
		// The free point C at (1,1) is stuck onto the circle by clicking it and then the circle at
		// (-5,0).
		click(1, 1); click(-5, 0);
		double[] k = co("k1");
		assertEquals(k[2], Math.hypot(co("C")[0] - k[0], co("C")[1] - k[1]), 1e-2);
	}

	@Test
	public void loeschenMitAbhaengigen() {
		vierPunkte();
		edt(f.buVect::doClick);
		click(-4, -2); click(4, 2);
		edt(f.buDel::doClick);
		// Deleting A also removes the vector a that depends on it, with its equations, leaving the
		// three other points.
		click(-4, -2);
		assertNull(obj("A"));
		assertNull(obj("a"));
		assertEquals(0, c.eqs.size());
		assertEquals(0, f.eqTable.dataModel.getRowCount());
		assertEquals(3, f.objTable.dataModel.getRowCount());
	}

	@Test
	public void auswahlBeiMehrerenObjekten() {
		vierPunkte();
		linie(-4, -2, 4, 2);
		linie(-4, 3, 4, -3);
		edt(f.buLL::doClick);
		// g and h cross at the origin, so the click opens a modal picker; its first button selects
		// g as the first object.
		clickLater(0, 0);
		StringPicker sp = dialog(StringPicker.class);
		JButton h = find(sp, JButton.class); // erster Eintrag: g
		edt(h::doClick);
		fertig();
		assertSame(obj("g"), f.canvas.obj1);
		// The preselection is cleared so that the second click at the origin opens the picker
		// again.
		f.canvas.primedObject = null;
		clickLater(0, 0);
		StringPicker sp2 = dialog(StringPicker.class);
		// Escape closes the picker with result -1 and leaves the first selected object unchanged.
		edt(() -> sp2.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
				.actionPerformed(new ActionEvent(sp2, 0, "")));
		fertig();
		assertEquals(-1, sp2.getResult());
		assertSame(obj("g"), f.canvas.obj1); // nichts gewaehlt, nichts geaendert
	}
}
