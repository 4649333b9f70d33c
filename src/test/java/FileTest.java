/*
 * Each test starts from the fresh frame that Gui opens and checks the text, font, colour, title
 * and the bytes on disk after each step. Every click that opens a save prompt is followed by one
 * answer call, and every click that opens the file chooser by one choose call. Otherwise a modal
 * dialog stays open, and the next step waits behind it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file jobs: New, Open, Save, Save As and Quit, through the menus and the file chooser. */
class FileTest extends Gui {
	/**
	 * JUnit gives each test its own empty temporary directory, so file names such as x.docu never
	 * clash between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Saving as .docu and opening it again must bring back the text, size, bold state, colour and
	 * toolbar look. The font name is compared with pad.nowFontName because this test never sets a
	 * name.
	 */
	@Test
	void docuKeepsTextFontAndColour() throws Exception {
		type(pad.scene, "one\ntwo");
		click(pad.bold);
		// Filling the size field alone is not enough; the Enter press that follows is what the
		// test relies on to apply size 20.
		run(() -> pad.fontSize.setText("20"));
		press(pad.fontSize, KeyEvent.VK_ENTER);
		click(pad.fontColor);
		pickColour(new Color(10, 120, 30));
		File file = dir.resolve("x.docu").toFile();
		click(pad.saveas);
		choose(file);
		// New clears the text between saving and opening, so the text check after Open can only
		// pass if the file was really read.
		click(pad.newFile);
		assertEquals("", get(pad.scene::getText));

		click(pad.open);
		choose(file);
		assertEquals("one\ntwo", get(pad.scene::getText));
		// Only bold was clicked, so the expected style is Font.BOLD alone; italic was never turned
		// on.
		assertEquals(new Font(pad.nowFontName, Font.BOLD, 20), get(pad.scene::getFont));
		assertEquals(new Color(10, 120, 30), get(pad.scene::getForeground));
		assertEquals("20", get(pad.fontSize::getText));
		assertEquals(Color.yellow, get(pad.bold::getBackground));
		// The title is the saved path plus the program name with no leading asterisk, so a freshly
		// opened file counts as unchanged.
		assertEquals(file.getPath() + " - 我的记事本", pad.getTitle());
	}

	/**
	 * A .txt file that is opened and then saved without edits must keep its exact bytes, trailing
	 * newline included.
	 */
	@Test
	void plainTextSurvivesOpenThenSave() throws Exception {
		Path file = dir.resolve("a.txt");
		byte[] content = "ab\ncd\n".getBytes();
		Files.write(file, content);
		click(pad.open);
		choose(file.toFile());
		assertEquals("ab\ncd\n", get(pad.scene::getText));
		// An arrow key only moves the caret, so the title must stay without the change mark.
		press(pad.scene, KeyEvent.VK_RIGHT);
		assertEquals(file + " - 我的记事本", pad.getTitle());
		// The document now has a path, so Save writes to it directly and no choose call follows.
		click(pad.save);
		assertArrayEquals(content, Files.readAllBytes(file));
	}

	/**
	 * Opening over unsaved text asks first. After "否" discards "old", find, the change mark and
	 * undo must all work on the opened file.
	 */
	@Test
	void openedFileIsTheCurrentDocument() throws Exception {
		Path file = dir.resolve("b.txt");
		Files.writeString(file, "hello world\n");
		type(pad.scene, "old");
		click(pad.b_open);
		answer("保存", "否");
		choose(file.toFile());
		click(pad.find);
		dialog("查找");
		run(() -> pad.toFind.setText("world"));
		answer("查找", "下一个");
		assertEquals("world", get(pad.scene::getSelectedText));
		answer("查找", "完成");

		// After typing "x" at position 0 the title gains a leading asterisk. One undo must give
		// back exactly the file's text, which shows that loading leaves no undo step back to
		// "old".
		run(() -> pad.scene.setCaretPosition(0));
		type(pad.scene, "x");
		assertEquals("*" + file + " - 我的记事本", pad.getTitle());
		click(pad.undo);
		assertEquals("hello world\n", get(pad.scene::getText));
	}

	@Test
	void openingMissingFileKeepsDocument() throws Exception {
		type(pad.scene, "keep");
		click(pad.open);
		// "取消" on the save prompt must stop before the chooser appears, so the chooser is checked
		// as not showing.
		answer("保存", "取消");
		assertFalse(get(pad.fileChooser::isShowing));
		click(pad.open);
		answer("保存", "否");
		choose(dir.resolve("missing.txt").toFile());
		// A failed read shows an error box; the text and the unsaved title with its asterisk must
		// both survive it.
		assertEquals("读取文件失败！", message("错误"));
		assertEquals("keep", get(pad.scene::getText));
		assertEquals("*未命名 - 我的记事本", pad.getTitle());
	}

	/**
	 * Bold, italic and size 30 are set first, so the reset after New to size 12, plain style and
	 * ordinary button backgrounds can be seen.
	 */
	@Test
	void newPromptsThenResetsDocument() throws Exception {
		type(pad.scene, "x");
		click(pad.bold);
		click(pad.italic);
		run(() -> pad.fontSize.setText("30"));
		press(pad.fontSize, KeyEvent.VK_ENTER);
		click(pad.b_newFile);
		answer("保存", "取消");
		assertEquals("x", get(pad.scene::getText));
		click(pad.newFile);
		answer("保存", "是");
		// After "是", cancelling the save chooser must cancel New as well, so "x" stays in place.
		choose(null);
		assertEquals("x", get(pad.scene::getText));

		click(pad.newFile);
		answer("保存", "否");
		assertEquals("", get(pad.scene::getText));
		assertEquals("未命名 - 我的记事本", pad.getTitle());
		assertEquals("12", get(pad.fontSize::getText));
		assertEquals(new Font(pad.nowFontName, Font.PLAIN, 12), get(pad.scene::getFont));
		assertEquals(get(pad.b_newFile::getBackground), get(pad.bold::getBackground));
		assertEquals(get(pad.b_newFile::getBackground), get(pad.italic::getBackground));

		// One undo after the reset removes only the new "d" and leaves empty text.
		type(pad.scene, "d");
		click(pad.undo);
		assertEquals("", get(pad.scene::getText));
	}

	/**
	 * Save on an untitled document opens the chooser. A name without an extension is expected to
	 * become note.docu and be written non-empty.
	 */
	@Test
	void saveNamesAndFormats() throws Exception {
		type(pad.scene, "hi");
		click(pad.b_save);
		choose(dir.resolve("note").toFile());
		File docu = dir.resolve("note.docu").toFile();
		assertTrue(docu.length() > 0);
		assertEquals(docu.getPath() + " - 我的记事本", pad.getTitle());

		type(pad.scene, "!");
		click(pad.saveas);
		choose(dir.resolve("plain.txt").toFile());
		// Save As to a .txt name writes plain text: the file holds "hi!" exactly, with nothing
		// added.
		assertEquals("hi!", Files.readString(dir.resolve("plain.txt")));
		assertEquals(dir.resolve("plain.txt") + " - 我的记事本", pad.getTitle());
	}

	/**
	 * Quit closes at once when nothing changed. With changes, cancelling the prompt, closing it by
	 * its window or cancelling the save chooser keeps the frame; "否" or a finished save closes it.
	 */
	@Test
	void quitPromptsOnlyForChanges() throws Exception {
		click(pad.quit);
		assertFalse(get(pad::isDisplayable));

		// The old frame was disposed, so a new one is started and pad replaced. Gui.start picks
		// the NotePad frame that is still displayable.
		pad = start();
		type(pad.scene, "x");
		// The close event goes through later because it opens a modal prompt that would block
		// invokeAndWait.
		later(() -> pad.dispatchEvent(new WindowEvent(pad, WindowEvent.WINDOW_CLOSING)));
		answer("保存", "取消");
		assertTrue(get(pad::isShowing));
		click(pad.newFile);
		answer("保存", "否");
		type(pad.scene, "y");
		click(pad.quit);
		JDialog prompt = dialog("保存");
		// Closing the prompt by its own window event must count as cancel, so the frame keeps
		// showing.
		later(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		assertTrue(get(pad::isShowing));
		click(pad.quit);
		answer("保存", "是");
		choose(null);
		assertTrue(get(pad::isShowing));
		click(pad.quit);
		answer("保存", "否");
		assertFalse(get(pad::isDisplayable));

		pad = start();
		type(pad.scene, "z");
		click(pad.quit);
		answer("保存", "是");
		choose(dir.resolve("z.txt").toFile());
		assertFalse(get(pad::isDisplayable));
		assertEquals("z", Files.readString(dir.resolve("z.txt")));
	}
}
