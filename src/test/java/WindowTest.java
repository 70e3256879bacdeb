/*
 * Drives the main window through its buttons, menus and dialogs: creating, zooming and panning,
 * saving and loading drawings in two formats, the bundled example, the options dialogs, switching
 * language and opening help. Menu items and file dialogs are operated through the two helpers
 * below, which the tests combine with the shared FelixTest fixtures f and c.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Fenster, Ansicht, Dateien, Optionen, Sprache und Hilfe */
public class WindowTest extends FelixTest {

	static void menu(MenuItem mi) {
		// Menu items have no doClick, so an ACTION_PERFORMED event is dispatched to the item
		// itself.
		later(() -> mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, "")));
	}

	/** waehlt im Dateidialog die Datei dir/name */
	static void waehle(String dir, String name) {
		FileDialog d = dialog(FileDialog.class);
		// The directory gets a trailing separator, and hiding the dialog ends its modal show with
		// this choice; a null name stands for a cancelled dialog.
		edt(() -> { d.setDirectory(dir + File.separator); d.setFile(name); d.setVisible(false); });
		fertig();
	}

	@Test
	public void start() {
		assertTrue(f.isShowing() && f.canvas.isShowing() && f.objTable.isShowing() && f.eqTable.isShowing());
		assertEquals(Msg.get("felixstd"), f.getTitle());
		// Guards against a missing translation, where the title would be the raw key.
		assertNotEquals("felixstd", f.getTitle());
		assertEquals(Msg.get("move"), f.buBewegen.getToolTipText());
		assertEquals(Msg.get("Datei"), f.mdatei.getLabel());
		assertTrue(f.canvas.vp.width > 100 && f.canvas.vp.xmin == -10);
	}

	@Test
	public void neuZoomVerschieben() {
		edt(f.buPunkt::doClick);
		click(1, 1);
		edt(f.buNew::doClick);
		assertTrue(f.constru.getObjs().isEmpty());
		assertEquals(0, f.objTable.dataModel.getRowCount());
		double w = f.canvas.vp.xmax - f.canvas.vp.xmin;
		edt(f.buZI::doClick);
		edt(f.buZI::doClick);
		// Two zoom-ins halve the width, so each one scales it by 1/sqrt(2); one zoom-out then
		// gives w/2*sqrt(2) = w/sqrt(2).
		assertEquals(w / 2, f.canvas.vp.xmax - f.canvas.vp.xmin, 1e-9);
		edt(f.buZO::doClick);
		assertEquals(w / Math.sqrt(2), f.canvas.vp.xmax - f.canvas.vp.xmin, 1e-9);
		double x0 = f.canvas.vp.xmin;
		edt(f.buTrans::doClick);
		drag(1, 1, 3, 1); // das Blatt folgt der Maus
		// Dragging the mouse from x=1 to x=3 moves the sheet right, so xmin falls by 2.
		assertEquals(x0 - 2, f.canvas.vp.xmin, 0.1);
	}

	@Test
	public void speichernLadenMupad() throws Exception {
		edt(f.buFixPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buKreis::doClick);
		click(0, 0); click(3, 4);
		edt(f.buVect::doClick);
		click(0, 0); click(3, 4);
		edt(f.buGerade::doClick);
		click(0, 0); click(3, 4);
		later(f.buFun);
		FunDialog d = dialog(FunDialog.class);
		edt(() -> { d.tf.setText("x^2"); d.yesButton.doClick(); });
		fertig();
		// Each object gets a different colour, so the state comparison after loading also catches
		// colours that are lost or swapped.
		edt(() -> { int i = 0; for (GeoObj o : c.getObjs().values()) o.setColor(new java.awt.Color(12, 200, 7 + i++)); });
		String vorher = zustand();
		File dir = Files.createTempDirectory("fx").toFile();
		menu(f.misv);
		waehle(dir.getPath(), "t.fx2");
		menu(f.misv);
		waehle(dir.getPath(), null); // abgebrochen
		// A cancelled save must not create a file named after the null name.
		assertFalse(new File(dir, "null").exists());
		menu(f.misvmup);
		waehle(dir.getPath(), "t.mupad");
		// Exporting to MuPAD leaves the current file name at t.fx2.
		assertTrue(f.filename, f.filename.endsWith("t.fx2"));
		String mupad = new String(Files.readAllBytes(new File(dir, "t.mupad").toPath()));
		// The MuPAD viewport is the saved viewport string with its colons turned into commas.
		assertTrue(mupad, mupad.startsWith("/* Felix-Datei") && mupad.contains("viewport:=[" + f.canvas.vp.forSave().replace(':', ',') + "]"));
		assertTrue(mupad, mupad.contains("],FALSE," + Utils.writeMuPADColor(c.getObj("k1").getColor()) + "]"));
		menu(f.mild);
		waehle(dir.getPath(), null);
		assertEquals(vorher, zustand());
		edt(f.buNew::doClick);
		menu(f.mild);
		waehle(dir.getPath(), "t.fx2");
		assertEquals(vorher, zustand());
		// Two fixed points, circle, vector, line and function give six rows.
		assertEquals(6, f.objTable.dataModel.getRowCount());
		assertFalse(c.changed);
		String t = new String(Files.readAllBytes(new File(dir, "t.fx2").toPath()));
		// A malformed point line is inserted directly after the #objects marker.
		Files.write(new File(dir, "u.fx2").toPath(), t.replace("#objects", "#objects\npoint:kaputt").getBytes());
		menu(f.mild);
		waehle(dir.getPath(), "u.fx2"); // nur die kaputte Zeile fehlt
		assertEquals(vorher, zustand());
	}

	@Test
	public void beispielAusDerAnleitung() {
		menu(f.mild);
		waehle(new File("bsp").getAbsolutePath(), "beispiel.fx2");
		assertEquals(5, c.getObjs().size());
		assertEquals(6, f.eqTable.dataModel.getRowCount());
		assertEquals(0, defect(), 1e-9);
		edt(f.buBewegen::doClick);
		drag(-5, 0, 0, -6);
		assertArrayEquals(new double[] { 0, -5 }, co("C"), 0.05);
		assertArrayEquals(new double[] { 1.5, -0.5 }, co("M"), 0.05);
	}

	@Test
	public void optionen() {
		menu(f.mikern);
		KernOptDialog k = dialog(KernOptDialog.class);
		edt(() -> { k.boxLPP.setSelected(true); k.yesButton.dispatchEvent(new ActionEvent(k.yesButton, ActionEvent.ACTION_PERFORMED, "")); });
		fertig();
		assertTrue(c.isLPP());
		edt(() -> c.setLPP(false));
		menu(f.mianzeige);
		ConOptDialog co = dialog(ConOptDialog.class);
		int grid = c.conopt.grid;
		edt(() -> { ((javax.swing.JTextField) find(co, javax.swing.JTextField.class)).setText("x"); });
		// The click is queued without waiting because it opens a message box, which answer closes
		// with OK; the invalid entry "x" must leave grid unchanged.
		SwingUtilities.invokeLater(co.yesButton::doClick);
		assertEquals(Msg.get("ZahlF"), answer(JOptionPane.OK_OPTION));
		assertEquals(grid, c.conopt.grid);
		edt(() -> { ((javax.swing.JTextField) find(co, javax.swing.JTextField.class)).setText("4"); co.yesButton.doClick(); });
		fertig();
		assertEquals(4, c.conopt.grid);
		// grid is reset by hand so later tests see the old value.
		c.conopt.grid = grid;
		menu(f.midarst);
		CanvasOptDialog cd = dialog(CanvasOptDialog.class);
		edt(() -> { cd.quickPoint.doClick(); cd.exitButton.doClick(); });
		fertig();
		assertTrue(f.canvas.copt.quickPointGen);
	}

	@Test
	public void spracheUndHilfe() {
		menu(f.milang);
		waehle(new File("lang").getAbsolutePath(), "en.fl");
		try {
			assertEquals("File", f.mdatei.getLabel());
			assertEquals(Msg.get("move"), f.buBewegen.getToolTipText());
			assertEquals(Msg.get("glg"), f.eqTable.table.getColumnModel().getColumn(1).getHeaderValue());
			menu(f.mihelp);
			HTMLWindow h = null;
			// Polls up to 100 times at 50 ms, about 5 s, for a visible help window.
			for (int i = 0; i < 100 && h == null; i++) {
				for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof HTMLWindow && w.isShowing()) h = (HTMLWindow) w;
				try { Thread.sleep(50); } catch (InterruptedException e) { }
			}
			HTMLEditorPane p = find(h.getContentPane(), HTMLEditorPane.class);
			// Waits up to 200 times 50 ms, about 10 s, for the page to be set.
			for (int i = 0; i < 200 && p.getPage() == null; i++) try { Thread.sleep(50); } catch (InterruptedException e) { } // setPage laedt im Hintergrund
			assertTrue(p.getPage().toString().endsWith("doc/help_en-Dateien/help.html"));
			h.dispose();
		} finally {
			// Switches back to de.fl even when an assertion above fails, since the other tests
			// expect German labels.
			menu(f.milang);
			waehle(new File("lang").getAbsolutePath(), "de.fl");
		}
	}
}
