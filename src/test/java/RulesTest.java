/*
 * Checks the rules that the tools rely on, mostly without going through the window: splitting
 * relations, equation kinds and defects, whole-name replacement and power rewriting, compiled
 * terms against symbolic evaluation, elimination, intersections, inverse sphere rules, viewport
 * and colour round trips, the grid option, and the language files. Only the viewport, grid and
 * language checks touch the shared window or the global message texts.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jscl.math.Generic;
import jscl.math.Variable;

import org.junit.Test;

/** Die Regeln, auf denen die Werkzeuge ruhen: Terme, Gleichungen, Schnitt, Ansicht, Sprachdateien */
public class RulesTest extends FelixTest {

	@Test
	public void relationenTrennen() {
		// Each row gives the input, the expected left side, right side and operator; a plain term
		// gets right side "0" and an empty operator.
		String[][] f = { { "a+b=c", "a+b", "c", "=" }, { "x<3", "x", "3", "<" }, { "x>3", "x", "3", ">" },
				{ "x <= y^2", "x", "y^2", "<=" }, { "x>=0", "x", "0", ">=" }, { "x^2-1", "x^2-1", "0", "" } };
		for (String[] t : f) {
			assertEquals(t[1], Utils.lhs(t[0]));
			assertEquals(t[2], Utils.rhs(t[0]));
			assertEquals(t[3], Utils.relOp(t[0]));
		}
		// sqrt(4) simplifies to 2 and is moved to the left, so 2*x=2 prints as -2+2*x.
		assertEquals("-2+2*x", new JSTerm(Utils.forJSCL("2*x=sqrt(4)")).expand().simplify().toString());
	}

	@Test
	public void ungleichungenUndFehler() {
		edt(f.buPunkt::doClick);
		click(1, 2);
		// With A at (1,2), Ax<3 holds and gives defect 0, while Ay>=3 fails and gives Ay-3 = -1.
		Equation e = new Equation("Ax<3", c);
		assertEquals(Equation.inequation, e.typ);
		assertEquals(0, e.getDefect(), 1e-12); // erfuellt
		e = new Equation("Ay>=3", c);
		assertEquals(co("A")[1] - 3, e.getDefect(), 1e-12); // verletzt: negativer Defekt
		e = new Equation("Ax^2+Ay/2", c);
		assertEquals(Equation.term, e.typ);
		// An unbalanced bracket makes the equation not ok, and so does an unknown variable, whose
		// name is then reported in lastError.
		assertFalse(new Equation("Ax+(", c).isok);
		e = new Equation("Ax+Qx=0", c);
		assertFalse(e.isok);
		assertEquals(Msg.get("unbekVar") + " Qx", e.lastError);
		e = new Equation("sqrt(Ax-1)=Ay", c);
		assertEquals(1, e.getConds().size()); // Wurzel: Ax-1>=0 geht als Ungleichung an den Loeser
	}

	@Test
	public void ganzeNamenErsetzen() {
		// Only whole names are replaced: both P1x become Q1x, while P11x and AP1x stay as they
		// are.
		assertEquals("Q1x+P11x+AP1x*Q1x", Utils.varReplace("P1x+P11x+AP1x*P1x", "P1x", "Q1x"));
		assertEquals("pow(x,2)+pow(sin(y),2)-pow((a+b),(1/2))", Utils.elimPower("x^2+sin(y)^2-(a+b)^(1/2)"));
		// Powers group to the right, x^2^z becomes pow(x,pow(2,z)), and the leading minus stays
		// outside.
		assertEquals("-pow(x,pow(2,z))", Utils.elimPower("-x^2^z"));
	}

	@Test
	public void cAusdruckWieNumerisch() {
		// At x=1.5 and y=2.25 every part is defined: y-x=0.75 and x*y+1=4.375 are positive, and so
		// is x for ln.
		String t = "(x^3/2-3/4*y)^2+√(x*y+1)/(y-x)^(1/2)-ln(x)+sin(y)^2";
		JSTerm j = new JSTerm(t), d = j.diff("x");
		NumBindList l = new NumBindList();
		l.add(new NumBind("x", 1.5));
		l.add(new NumBind("y", 2.25));
		for (JSTerm k : new JSTerm[] { j, d }) {
			// The variable array sets the order in which eval takes the values, here x and then y.
			TermCompiler tc = new TermCompiler(k.toCString(), new String[] { "x", "y" });
			assertEquals(k.subst(l).numeric().toDouble(), tc.eval(new double[] { 1.5, 2.25 }), 1e-9);
		}
		// 3/2+0^2 must evaluate to exactly 1.5, since the tolerance is 0.
		assertEquals(1.5, new TermCompiler(Utils.elimPower("3/2+0^2"), new String[0]).eval(new double[0]), 0);
		// An expression that fails to parse leaves expr null, and an unknown function name fails
		// onlyAllowedFunctions.
		assertNull(new JSTerm("x+*y").expr);
		assertFalse(new JSTerm("foo(x)").onlyAllowedFunctions());
	}

	@Test
	public void eliminieren() {
		JSTerm[] gl = { new JSTerm("x-t^2"), new JSTerm("y-t^3") };
		Vector<Variable> el = JSTerm.myVar("t").getVars();
		// Eliminating t from x=t^2 and y=t^3 must leave a single polynomial free of t that
		// vanishes on the curve.
		Vector<Generic> r = JSTerm.eliminate(gl, el);
		assertEquals(1, r.size());
		JSTerm k = new JSTerm(r.get(0));
		assertFalse(k.hasVar("t"));
		NumBindList l = new NumBindList();
		l.add(new NumBind("x", 4));
		l.add(new NumBind("y", 8)); // t=2
		assertEquals(0, k.subst(l).numeric().toDouble(), 1e-9);
	}

	@Test
	public void schnittpunkte() {
		// Lines are given as a*x+b*y=c: g is x=2, h is y=3, p is x=5 (parallel to g), and k has
		// centre (0,0) and radius 5.
		GeoLine g = new GeoLine(c, "g", 1, 0, 2, false), h = new GeoLine(c, "h", 0, 1, 3, false), p = new GeoLine(c, "p", 1, 0, 5, false);
		GeoCircle k = new GeoCircle(c, "k", 0, 0, 5, false);
		assertArrayEquals(new double[] { 2, 3 }, Utils.calcIntersection(g, h, new double[] { 0, 0 }), 1e-9);
		// x=2 meets the circle at (2,±√21); the third argument picks the nearer of the two, and
		// swapping the objects gives the same result.
		assertArrayEquals(new double[] { 2, Math.sqrt(21) }, Utils.calcIntersection(g, k, new double[] { 1, 4 }), 1e-6);
		assertArrayEquals(new double[] { 2, -Math.sqrt(21) }, Utils.calcIntersection(k, g, new double[] { 1, -4 }), 1e-6);
		assertNull(Utils.calcIntersection(g, p, new double[] { 0, 0 })); // parallel
		// The line x=6 passes outside the radius-5 circle, so there is no intersection.
		assertNull(Utils.calcIntersection(new GeoLine(c, "q", 1, 0, 6, false), k, new double[] { 6, 0 })); // vorbei
	}

	@Test
	public void kugelRegelnUmkehren() { // die Umkehrregeln liefern getSph, auch links der y-Achse
		GeoObj[] os = { new GeoPoint(c, "P", -1, 1, true), new GeoCircle(c, "k", -1, 1, 2, true),
				new GeoVector(c, "v", new GeoPoint(c, "Q", 0, 0, true), -1, -1, false, true), new GeoLine(c, "g", 1, -1, 2, true) };
		for (GeoObj o : os) {
			NumBindList l = new NumBindList();
			l.addAll(o.getSubslist());
			// Each inverse rule, evaluated with the object's own substitution list, must reproduce
			// the value getValueAll reports for its name.
			for (String[] r : o.getInvSphmEditorRules()) assertEquals(r[1], o.getValueAll(r[0]), new JSTerm(r[1]).subst(l).toDouble(), 1e-9);
		}
	}

	@Test
	public void ansichtUndSpeichernDerFarben() {
		Viewport v = f.canvas.vp;
		// The world width equals the world height times the pixel aspect ratio, so one unit is
		// equally long on both axes.
		assertEquals(v.xmax - v.xmin, (v.ymax - v.ymin) * v.width / v.height, 1e-9); // quadratische Einheiten
		edt(f.buPunkt::doClick);
		// The new point lands on the world position of the rounded screen pixel, hence the
		// comparison with xS2W(xW2S(0)).
		mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1);
		assertEquals(v.xS2W(v.xW2S(0)), co("A")[0], 1e-12);
		// A viewport built with zeros takes over the translated view entirely from its saved text,
		// while a non-numeric field is rejected.
		Viewport w = new Viewport(v.width, v.height, 0, 0, 0, 0);
		v.translate(1.5, -2);
		assertTrue(w.fromLoad(v.forSave()));
		assertEquals(v.forSave(), w.forSave());
		assertFalse(w.fromLoad("1:2:x:4"));
		java.awt.Color farbe = new java.awt.Color(1, 2, 250);
		// Both colour text formats must give back the same colour.
		assertEquals(farbe, Utils.parseColor(Utils.writeColor(farbe)));
		assertEquals(farbe, Utils.Str2Col(Utils.Col2Str(farbe)));
	}

	@Test
	public void gitterOptionAendertImpliziteKurve() {
		// The dialog is modal, so it is opened with later() and finished with fertig().
		later(f.buImpl);
		ImplDialog d = dialog(ImplDialog.class);
		edt(() -> { d.tf.setText("x^2+y^2=9"); d.yesButton.doClick(); });
		fertig();
		GeoCurve k = (GeoCurve) c.getObjs().values().iterator().next();
		int n = k.n;
		// Halving the grid and repainting must rebuild the implicit circle with fewer than 70% of
		// its former pieces.
		c.conopt.grid /= 2;
		edt(() -> f.canvas.paint(f.canvas.getGraphics()));
		assertTrue(k.n < n * 0.7); // groberes Gitter, weniger Stuecke
		c.conopt.grid *= 2;
	}

	@Test
	public void sprachdateienHabenJedenText() throws Exception {
		// These six keys are added to the ones found by scanning for literal Msg.get arguments.
		Set<String> keys = new HashSet<String>(java.util.Arrays.asList("point", "line", "circle", "vector", "curve", "None"));
		Matcher m = Pattern.compile("Msg\\.get\\(\"([^\"]*)\"\\)").matcher("");
		// Only the files directly in src/main/java are scanned, and only literal string arguments
		// match.
		for (File s : new File("src/main/java").listFiles()) {
			m.reset(new String(Files.readAllBytes(s.toPath()), "UTF-8"));
			while (m.find()) keys.add(m.group(1));
		}
		for (String lang : new String[] { "lang/de.fl", "lang/en.fl" }) {
			Set<String> has = new HashSet<String>();
			// The key is the text before the first '='; lines without '=' or starting with it are
			// skipped.
			for (String z : Files.readAllLines(new File(lang).toPath())) if (z.indexOf('=') > 0) has.add(z.substring(0, z.indexOf('=')));
			Set<String> fehlt = new HashSet<String>(keys);
			fehlt.removeAll(has);
			assertTrue(lang + " fehlt " + fehlt, fehlt.isEmpty());
		}
		// An unknown key comes back unchanged, and a failed init returns false while keeping the
		// texts loaded before.
		assertTrue(Msg.init("lang/en.fl"));
		assertEquals("Move", Msg.get("move"));
		assertEquals("gibtsnicht", Msg.get("gibtsnicht"));
		assertFalse(Msg.init("lang/xx.fl"));
		assertEquals("Move", Msg.get("move")); // alte Texte bleiben
		// German is loaded again because the messages are global and other tests compare German
		// texts.
		assertTrue(Msg.init("lang/de.fl"));
	}
}
