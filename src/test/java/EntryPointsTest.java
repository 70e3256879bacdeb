/*
 * Runs the two command-line entry points and the main window's close handling, with System.out
 * captured in memory and a security manager that records System.exit instead of ending the JVM.
 * auf() installs both before each test and zu() restores them afterwards. The exit field stays
 * null until some code calls System.exit, so a test reads it to learn whether the program would
 * have quit and with which status.
 */
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Die Einstiege CASParser.main und FunDialog.main, und das Beenden des Hauptfensters */
public class EntryPointsTest {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream alt = System.out;
	/**
	 * Volatile because checkExit can run on the event thread or the helper thread while the test
	 * thread reads the field.
	 */
	volatile Integer exit;

	@Before
	public void auf() {
		System.setOut(new PrintStream(out, true));
		// checkPermission allows everything, so only exit is intercepted; the thrown exception
		// unwinds the caller instead of halting the JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) { }
			public void checkExit(int status) { exit = status; throw new SecurityException("exit"); }
		});
	}

	@After
	public void zu() {
		System.setSecurityManager(null);
		System.setOut(alt);
	}

	@Test
	public void casParser() {
		CASParser.main(new String[] { "a+b*c", "3-2^x", "(a+b)*c", "a-b*c+d", "-x" });
		String s = out.toString();
		// The tokens of the first argument are printed one per line, each ending in "|".
		assertTrue(s, s.contains("a|\n+|\nb|\n*|\nc|"));
		assertTrue(s, s.contains("Back from CAS:(a+(b*c))"));
		// Subtraction comes back as adding -1 times the subtrahend, so 3-2^x becomes 3+(-1*(2^x)).
		assertTrue(s, s.contains("Back from CAS:(3+(-1*(2^x)))"));
		assertTrue(s, s.contains("Back from CAS:((a+b)*c)"));
		assertTrue(s, s.contains("Back from CAS:((a+(-1*(b*c)))+d)"));
		assertTrue(s, s.contains("Back from CAS:(-1*x)"));
	}

	@Test
	public void funDialog() throws Exception {
		// main blocks on the modal dialog, so it runs on its own thread; the SecurityException
		// from the intercepted exit just ends that thread.
		Thread t = new Thread(() -> { try { FunDialog.main(new String[0]); } catch (SecurityException e) { } });
		t.start();
		FunDialog d = FelixTest.dialog(FunDialog.class);
		assertEquals("fff", d.tf.getText());
		FelixTest.edt(() -> { d.tf.setText("sin(t)"); d.tv.setText("t"); d.yesButton.doClick(); });
		// The join has a timeout so that a hang shows up as failing assertions rather than a
		// blocked test run.
		t.join(5000);
		assertTrue(out.toString().contains("f=sin(t) x=t"));
		assertEquals(Integer.valueOf(0), exit);
	}

	@Test
	public void endeFragtNachSpeichern() throws Exception {
		DGSFelix[] w = new DGSFelix[1];
		FelixTest.edt(() -> w[0] = new DGSFelix());
		try {
			w[0].constru.changed = true;
			String dir = java.nio.file.Files.createTempDirectory("fx").toString();
			// The directory "fehlt" does not exist, so saving on close has to fail and show an
			// error.
			w[0].filename = dir + "/fehlt/x.fx2"; // nicht zu schreiben
			// Dispatched with invokeLater because the close handler opens modal dialogs, which
			// would block invokeAndWait.
			SwingUtilities.invokeLater(() -> w[0].dispatchEvent(new WindowEvent(w[0], WindowEvent.WINDOW_CLOSING)));
			FelixTest.answer(JOptionPane.YES_OPTION);
			assertTrue(FelixTest.answer(JOptionPane.OK_OPTION).startsWith(Msg.get("Fehler!")));
			w[0].filename = "";
			SwingUtilities.invokeLater(() -> w[0].dispatchEvent(new WindowEvent(w[0], WindowEvent.WINDOW_CLOSING)));
			FelixTest.answer(JOptionPane.YES_OPTION);
			// With an empty filename, answering Yes leads to the file dialog; cancelling it must
			// keep the window open, not exit, and write no file named "null".
			WindowTest.waehle(dir, null); // Dateidialog abgebrochen
			// An empty job on the event thread waits until the queued close handling has finished
			// before exit is checked.
			FelixTest.edt(() -> { });
			assertNull(exit);
			assertTrue(w[0].isShowing() && !new java.io.File(dir, "null").exists());
			SwingUtilities.invokeLater(() -> w[0].dispatchEvent(new WindowEvent(w[0], WindowEvent.WINDOW_CLOSING)));
			// Answering No discards the changes, and the program then exits with status 0.
			assertEquals(Msg.get("savechange"), FelixTest.answer(JOptionPane.NO_OPTION));
			FelixTest.edt(() -> { });
			assertEquals(Integer.valueOf(0), exit);
		} finally {
			// The extra window is disposed even on failure, so it cannot stay open into later
			// tests.
			w[0].dispose();
		}
	}
}
