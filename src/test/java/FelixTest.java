import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/** Startet das echte Hauptfenster einmal und treibt es mit Ereignissen an seine echten Komponenten */
public abstract class FelixTest {
	static DGSFelix f;
	DGSConstruction c;
	@Rule
	public Timeout zeit = Timeout.seconds(60);

	@Before
	public void neu() {
		if (f == null) edt(() -> f = new DGSFelix());
		edt(() -> f.buNew.doClick());
		c = f.constru;
		f.eingabe.setText("4");
	}

	/** schliesst Dialoge, die ein fehlgeschlagener Test offen liess */
	@After
	public void aufraeumen() {
		for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) edt(w::dispose);
	}

	static void edt(Runnable r) {
		try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
	}

	static volatile boolean busy;

	/** startet r, das einen modalen Dialog oeffnen darf, und kehrt sofort zurueck; fertig() wartet auf sein Ende */
	static void later(Runnable r) {
		busy = true;
		SwingUtilities.invokeLater(() -> { try { r.run(); } finally { busy = false; } });
	}

	static void later(AbstractButton b) { later(b::doClick); }

	static void fertig() {
		for (int i = 0; i < 400 && busy; i++) try { Thread.sleep(25); } catch (InterruptedException e) { }
		assertFalse("haengt", busy);
	}

	static MouseEvent event(int id, int sx, int sy, int button) {
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		return new MouseEvent(f.canvas, id, System.currentTimeMillis(), mask, sx, sy, 1, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button);
	}

	static void mouse(int id, double x, double y, int button) {
		edt(() -> f.canvas.dispatchEvent(event(id, f.canvas.vp.xW2S(x), f.canvas.vp.yW2S(y), button)));
	}

	/** Klick in Weltkoordinaten auf die Zeichenflaeche */
	static void click(double x, double y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
	}

	/** Klick, der einen modalen Dialog oeffnet: kehrt sofort zurueck */
	static void clickLater(double x, double y) {
		later(() -> f.canvas.dispatchEvent(event(MouseEvent.MOUSE_PRESSED, f.canvas.vp.xW2S(x), f.canvas.vp.yW2S(y), MouseEvent.BUTTON1)));
	}

	/** Ziehen in fuenf Schritten, Bildschirmpunkte aus der Ansicht vor dem Ziehen */
	static void drag(double x0, double y0, double x1, double y1) {
		Viewport v = f.canvas.vp;
		int[] sx = new int[6], sy = new int[6];
		for (int i = 0; i <= 5; i++) { sx[i] = v.xW2S(x0 + (x1 - x0) * i / 5); sy[i] = v.yW2S(y0 + (y1 - y0) * i / 5); }
		for (int i = 0; i <= 5; i++) {
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED, k = i;
			edt(() -> f.canvas.dispatchEvent(event(id, sx[k], sy[k], MouseEvent.BUTTON1)));
		}
		edt(() -> f.canvas.dispatchEvent(event(MouseEvent.MOUSE_RELEASED, sx[5], sy[5], MouseEvent.BUTTON1)));
	}

	/** wartet auf einen sichtbaren Dialog dieser Klasse */
	static <T extends Dialog> T dialog(Class<T> type) {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		throw new AssertionError("kein " + type.getSimpleName());
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) { T t = find((Container) k, type); if (t != null) return t; }
		}
		return null;
	}

	/** Text der naechsten Meldung; beantwortet sie mit answer */
	static String answer(int answer) {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w instanceof Dialog && w.isShowing() ? find((Dialog) w, JOptionPane.class) : null;
				if (p == null) continue;
				edt(() -> p.setValue(answer));
				return "" + p.getMessage();
			}
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		throw new AssertionError("keine Meldung");
	}

	/** die Konstruktion in der Form einer gespeicherten Datei */
	String zustand() {
		String s = f.canvas.vp.forSave();
		for (GeoObj o : c.getObjs().values()) s += "\n" + o.forSave();
		for (Equation e : c.eqs) s += "\n" + e.forSave();
		return s;
	}

	GeoObj obj(String name) { return c.getObj(name); }

	double[] co(String name) { return obj(name).getCoords(); }

	/** groesster Defekt aller Gleichungen */
	double defect() {
		double d = 0;
		for (Equation e : c.eqs) d = Math.max(d, Math.abs(e.getDefect()));
		return d;
	}
}
