import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;

/** Startet das echte Hauptfenster einmal und treibt es mit Ereignissen an seine echten Komponenten */
public abstract class FelixTest {
	static DGSFelix f;
	DGSConstruction c;

	@Before
	public void neu() {
		if (f == null) edt(() -> f = new DGSFelix());
		edt(() -> f.buNew.doClick());
		c = f.constru;
		f.eingabe.setText("4");
	}

	static void edt(Runnable r) {
		try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Knopf druecken, ohne auf einen modalen Dialog zu warten */
	static void later(AbstractButton b) { SwingUtilities.invokeLater(b::doClick); }

	static void mouse(int id, double x, double y, int button) {
		edt(() -> {
			int sx = f.canvas.vp.xW2S(x), sy = f.canvas.vp.yW2S(y);
			int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
			f.canvas.dispatchEvent(new MouseEvent(f.canvas, id, System.currentTimeMillis(), mask, sx, sy, 1, false,
					id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button));
		});
	}

	/** Klick in Weltkoordinaten auf die Zeichenflaeche */
	static void click(double x, double y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
	}

	/** Klick, der einen modalen Dialog oeffnet: kehrt sofort zurueck */
	static void clickLater(double x, double y) {
		SwingUtilities.invokeLater(() -> {
			int sx = f.canvas.vp.xW2S(x), sy = f.canvas.vp.yW2S(y);
			f.canvas.dispatchEvent(new MouseEvent(f.canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, sx, sy, 1, false, MouseEvent.BUTTON1));
		});
	}

	static void drag(double x0, double y0, double x1, double y1) {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1);
		for (int i = 1; i <= 5; i++) mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1);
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
		Dialog d = dialog(Dialog.class);
		JOptionPane p = find(d, JOptionPane.class);
		assertTrue("keine Meldung", p != null);
		String s = "" + p.getMessage();
		edt(() -> p.setValue(answer));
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
