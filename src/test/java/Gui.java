import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: starts the program as its launcher does before each test, drives the frame on
 * the event thread, answers its modal dialogs through their own buttons and closes every window
 * after the test.
 */
abstract class Gui {
	NotePad pad;

	@BeforeEach
	void startProgram() throws Exception {
		pad = start();
	}

	@AfterEach
	void closeAll() throws Exception {
		// Each disposal is queued on the event thread, and the empty run waits until all of them
		// have run, so the next test starts with no stray windows.
		for (Window w : Window.getWindows())
			SwingUtilities.invokeLater(w::dispose);
		run(() -> {
		});
	}

	static NotePad start() throws Exception {
		// The search is queued on the event thread after main returns, so a frame that main queued
		// there is built first.
		NotePad.main(new String[0]);
		return get(() -> {
			NotePad found = null;
			for (Frame f : Frame.getFrames())
				if (f instanceof NotePad && f.isDisplayable())
					found = (NotePad) f;
			return found;
		});
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Runs an action without waiting for it to end, since it may open a modal dialog. */
	static void later(Runnable r) throws Exception {
		SwingUtilities.invokeLater(r);
		// The empty task waits until the action has started; a modal dialog keeps the event thread
		// pumping, so this returns while the dialog shows.
		run(() -> {
		});
	}

	static void click(AbstractButton b) throws Exception {
		later(b::doClick);
	}

	static void key(Component c, int id, int code, char ch) {
		c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, ch));
	}

	/** Presses and releases a key that types nothing, such as an arrow or Enter. */
	static void press(Component c, int code) throws Exception {
		run(() -> {
			key(c, KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
			key(c, KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED);
		});
	}

	static void type(Component c, String text) throws Exception {
		for (char ch : text.toCharArray())
			run(() -> {
				int code = KeyEvent.getExtendedKeyCodeForChar(ch);
				key(c, KeyEvent.KEY_PRESSED, code, ch);
				// The character goes in a KEY_TYPED event with VK_UNDEFINED, as a real keyboard
				// sends it.
				key(c, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch);
				key(c, KeyEvent.KEY_RELEASED, code, ch);
			});
	}

	static JDialog dialog(String title) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, because a dialog may appear after
		// the click returns.
		for (int i = 0; i < 100; i++) {
			JDialog found = get(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog titled " + title);
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)
					&& (text == null || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses the named button of the dialog with the given title. */
	static void answer(String title, String button) throws Exception {
		click(find(dialog(title), AbstractButton.class, button));
	}

	/** Closes a message box with its OK button and returns its message. */
	static Object message(String title) throws Exception {
		JDialog d = dialog(title);
		Object text = find(d, JOptionPane.class, null).getMessage();
		// The OK label is looked up for the dialog's locale, so the button is found in any
		// language.
		click(find(d, AbstractButton.class, UIManager.getString("OptionPane.okButtonText", d.getLocale())));
		return text;
	}

	/** Picks the colour in the dialog that the colour button opens, then presses its OK button. */
	static void pickColour(Color colour) throws Exception {
		JDialog colours = dialog("颜色选择");
		run(() -> find(colours, JColorChooser.class, null).setColor(colour));
		click(colours.getRootPane().getDefaultButton());
	}

	/** Answers the open or save chooser with the given file, or cancels it when the file is null. */
	void choose(File file) throws Exception {
		// Waits about five seconds at most, then answers the chooser whether or not it is showing.
		for (int i = 0; i < 100 && !get(pad.fileChooser::isShowing); i++)
			Thread.sleep(50);
		run(() -> {
			if (file == null) {
				pad.fileChooser.cancelSelection();
				return;
			}
			pad.fileChooser.setSelectedFile(file);
			pad.fileChooser.approveSelection();
		});
		// Lets the events queued by approve or cancel run before the test checks the results.
		run(() -> {
		});
	}
}
