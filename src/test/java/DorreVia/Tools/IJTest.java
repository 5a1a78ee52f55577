package DorreVia.Tools;

import static org.junit.Assert.assertNotNull;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.MessageDialog;
import ij.gui.MultiLineLabel;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.measure.ResultsTable;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Runs the commands as a macro does in ImageJ's window: by their menu names, which ImageJ installs
 * from the plugins.config of target/ImageJ/plugins/DorreVia_Tools.jar, with dialog values as
 * macro options. A message dialog is read and closed by a helper thread; run returns its text.
 */
public abstract class IJTest {
	private static final StringBuffer messages = new StringBuffer();
	private static volatile MessageDialog shown;

	@BeforeClass
	public static void startImageJ() {
		if (IJ.getInstance() != null) return;
		new ImageJ(ImageJ.NO_SHOW);
		Thread reader = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows()) {
						if (w instanceof MessageDialog && w.isShowing()) {
							shown = (MessageDialog) w;
							messages.append(String.join("\n", messageLines(shown)));
						}
					}
					// Disposed until the command goes on: a dispose that comes before the
					// dialog's modal loop has begun leaves the loop waiting.
					MessageDialog md = shown;
					if (md != null) md.dispose();
					IJ.wait(20);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private static String[] messageLines(MessageDialog md) {
		try {
			Field label = MessageDialog.class.getDeclaredField("label");
			Field lines = MultiLineLabel.class.getDeclaredField("lines");
			label.setAccessible(true);
			lines.setAccessible(true);
			return (String[]) lines.get(label.get(md));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void closeAll() {
		int[] ids = WindowManager.getIDList();
		for (int i = 0; ids != null && i < ids.length; i++) {
			ImagePlus imp = WindowManager.getImage(ids[i]);
			imp.changes = false;
			imp.close();
		}
		for (Frame f : WindowManager.getNonImageWindows()) {
			if (f instanceof RoiManager) {
				((RoiManager) f).reset();
				((RoiManager) f).close();
			} else {
				WindowManager.removeWindow(f);
				f.dispose();
			}
		}
	}

	/** Shows imp as the front image, runs the menu command and returns the message it showed. */
	static String run(ImagePlus imp, String command, String options) {
		if (imp != null) {
			imp.show();
			imp.waitTillActivated(); // a later activation would make it the front image again
			WindowManager.setCurrentWindow(imp.getWindow());
		}
		messages.setLength(0);
		IJ.run(command, options);
		shown = null;
		return messages.toString();
	}

	/**
	 * Runs the menu command with its dialogs shown, as a user does: when the first dialog of the given
	 * type shows, act runs, then the dialog is closed, which cancels a GenericDialog. Returns the
	 * message shown, or "Macro canceled" when a cancel ends the command.
	 */
	static String answer(ImagePlus imp, String command, Class<? extends Dialog> type, Runnable act) {
		AtomicBoolean done = new AtomicBoolean();
		Thread user = new Thread() {
			public void run() {
				Dialog dialog = null;
				while (!done.get()) {
					for (Window w : Window.getWindows()) {
						if (dialog == null && type.isInstance(w) && w.isShowing()) {
							dialog = (Dialog) w;
							act.run();
						}
					}
					// closed until the command goes on, as a close before its wait begins is lost
					if (dialog instanceof GenericDialog) ((GenericDialog) dialog).windowClosing(null);
					else if (dialog != null) ((WaitForUserDialog) dialog).close();
					IJ.wait(20);
				}
			}
		};
		user.setDaemon(true);
		user.start();
		try {
			return run(imp, command, null);
		} catch (RuntimeException e) {
			if (!Macro.MACRO_CANCELED.equals(e.getMessage())) throw e;
			return e.getMessage();
		} finally {
			done.set(true);
		}
	}

	static ResultsTable table(String title) {
		Frame f = WindowManager.getFrame(title);
		assertNotNull("no table " + title, f);
		return ((TextWindow) f).getResultsTable();
	}

	/** Sets value inside roi on plane (c, z, t). */
	static void fill(ImagePlus imp, int c, int z, int t, Roi roi, double value) {
		imp.getDimensions(); // getStackIndex relies on dimensions checked
		ImageProcessor ip = imp.getStack().getProcessor(imp.getStackIndex(c, z, t));
		ip.setValue(value);
		ip.fill(roi);
	}
}
