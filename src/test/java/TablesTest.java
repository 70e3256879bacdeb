/*
 * Drives the object table and the equation table of the shared main window by setting cells,
 * pressing their buttons and right-clicking the canvas, and checks that the construction and both
 * tables follow.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Objekttabelle und Gleichungstabelle */
public class TablesTest extends FelixTest {

	/**
	 * The row of the named object in the object table's model.
	 */
	int row(String name) { return f.objTable.dataModel.getPos(name); }

	/** A(0,0), B(3,4) frei, Strecke a von A nach B */
	void strecke() {
		// The segment a between A and B brings two equations, which the tests below rely on.
		edt(f.buPunkt::doClick);
		click(0, 0); click(3, 4);
		edt(f.buSeg::doClick);
		click(0, 0); click(3, 4);
	}

	@Test
	public void umbenennen() {
		strecke();
		// Column 0 is the name; after both renames the vector's start point is Q and the equation
		// text changes in both the construction and the table.
		edt(() -> f.objTable.table.setValueAt("AB", row("B"), 0));
		edt(() -> f.objTable.table.setValueAt("Q", row("A"), 0));
		assertNull(obj("A"));
		assertSame(obj("Q"), ((GeoVector) obj("a")).P);
		assertEquals("ax=ABx-Qx", c.eqs.get(0).def0);
		assertEquals("ax=ABx-Qx", f.eqTable.dataModel.eqs[0]);
		assertEquals(0, defect(), 1e-9);
		// The name "a" is already taken, so the rename shows a modal error and A keeps the name Q.
		later(() -> f.objTable.table.setValueAt("a", row("Q"), 0)); // vergeben
		assertEquals("Fehler: Umbenennung nicht möglich!", answer(JOptionPane.OK_OPTION));
		fertig();
		assertNotNull(obj("Q"));
	}

	@Test
	public void farbeFlagsKoordinatenLoeschen() {
		strecke();
		edt(() -> {
			// Column 2 sets the colour, 4 the visibility, 3 makes the point basic, and 7 its x
			// coordinate, where the decimal comma in "1,5" reads as 1.5.
			f.objTable.table.setValueAt(Color.blue, row("A"), 2);
			f.objTable.table.setValueAt(false, row("A"), 4);
			f.objTable.table.setValueAt(true, row("A"), 3);
			f.objTable.table.setValueAt(true, row("B"), 3);
			f.objTable.table.setValueAt("1,5", row("A"), 7);
		});
		assertEquals(Color.blue, obj("A").getColor());
		assertFalse(obj("A").visible);
		assertTrue(obj("A").isBasic());
		assertEquals(1.5, co("A")[0], 1e-9);
		assertEquals(co("B")[0] - 1.5, co("a")[0], 1e-2); // die Strecke folgt
		// With live mode on and row a selected, deleting removes the segment and both of its
		// equations.
		edt(() -> { f.objTable.islivebox.doClick(); f.objTable.table.setRowSelectionInterval(row("a"), row("a")); });
		assertTrue(f.objTable.islive);
		edt(f.objTable.delBu::doClick);
		assertNull(obj("a"));
		assertEquals(0, c.eqs.size());
	}

	@Test
	public void rechtsklickWaehltZeilen() {
		strecke();
		edt(f.buPunkt::doClick);
		click(-3, 2);
		// A right-press on B selects only B's row and equation rows 0 and 1, both of which contain
		// B.
		mouse(MouseEvent.MOUSE_PRESSED, 3, 4, MouseEvent.BUTTON3);
		assertArrayEquals(new int[] { row("B") }, f.objTable.table.getSelectedRows());
		assertArrayEquals(new int[] { 0, 1 }, f.eqTable.table.getSelectedRows());
	}

	@Test
	public void gleichungenBearbeiten() {
		strecke();
		edt(f.eqTable.newBu::doClick);
		assertEquals(3, f.eqTable.dataModel.getRowCount());
		// Solving 2*(Ax+1)=4 moves A to Ax=1.
		edt(() -> f.eqTable.table.setValueAt("2*(Ax+1)=4", 2, 1));
		assertEquals(1, co("A")[0], 1e-2);
		later(() -> f.eqTable.table.setValueAt("Ax+Zx=1", 2, 1));
		String m = answer(JOptionPane.YES_OPTION);
		fertig();
		assertTrue(m, m.contains(Msg.get("unbekVar") + " Zx"));
		assertEquals("2*(Ax+1)=4", f.eqTable.dataModel.eqs[2]); // alter Text zurueck
		// A syntax error is reported the same way; simplifying row 2 then turns 2*(Ax+1)=4 into
		// 2*Ax+2-4, shown as -2+2*Ax=0.
		later(() -> f.eqTable.table.setValueAt("Ax+*1", 2, 1));
		answer(JOptionPane.YES_OPTION);
		fertig();
		edt(() -> { f.eqTable.table.setRowSelectionInterval(2, 2); f.eqTable.simpBu.doClick(); });
		assertEquals("-2+2*Ax=0", c.eqs.get(2).def0);
		// The viewer is modal; each of its math panes must hold a rendered formula.
		later(f.eqTable.viewBu);
		EqViewerDialog v = dialog(EqViewerDialog.class);
		for (jscl.editor.MathTextPane p : v.mpanes) assertTrue(p.getDocument().getLength() > 0); // je ein Formelbild
		edt(v.exitButton::doClick);
		fertig();
		edt(() -> { f.eqTable.table.setRowSelectionInterval(0, 0); f.eqTable.delBu.doClick(); });
		assertEquals(2, c.eqs.size());
		assertEquals(2, f.eqTable.dataModel.getRowCount());
		String[] e = { c.eqs.get(0).def0, c.eqs.get(1).def0 };
		// The static updateList is fed the current texts with empty arrays, and the table's text
		// column must show the given text.
		edt(() -> EqTable.updateList(e, new double[2], new String[2], c.eqs.toArray(new Equation[0])));
		assertEquals(c.eqs.get(1).def0, f.eqTable.table.getValueAt(1, 1));
	}
}
