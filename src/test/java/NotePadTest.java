/*
 * Drives the frame opened through Gui.start: typing, undo, clipboard, find and replace, date
 * insert, word wrap, the font toolbar, the about box and the right-click menu. Each result is read
 * back on the event thread through get. Each modal dialog is answered with answer or message, so
 * no later step runs while a dialog is still open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** The editing jobs, through the frame that NotePad.main opens. */
class NotePadTest extends Gui {
	/**
	 * A fresh frame shows the untitled title, four menus in this order and empty text.
	 */
	@Test
	void startShowsUntitledFrame() throws Exception {
		assertTrue(get(pad::isShowing));
		assertEquals("未命名 - 我的记事本", pad.getTitle());
		assertEquals(List.of("文件(F)", "编辑(E)", "格式(O)", "帮助(H)"), get(() -> List.of(pad.theBar.getMenu(0).getText(),
				pad.theBar.getMenu(1).getText(), pad.theBar.getMenu(2).getText(), pad.theBar.getMenu(3).getText())));
		assertEquals("", get(pad.scene::getText));
	}

	/**
	 * Each typed character is its own undo step, whether undone from the menu or the toolbar. A
	 * third undo on empty text leaves it empty rather than failing.
	 */
	@Test
	void typingMarksTitleAndUndoStepsBack() throws Exception {
		type(pad.scene, "ab");
		assertEquals("*未命名 - 我的记事本", pad.getTitle());
		click(pad.undo);
		assertEquals("a", get(pad.scene::getText));
		click(pad.b_undo);
		assertEquals("", get(pad.scene::getText));
		click(pad.undo);
		assertEquals("", get(pad.scene::getText));
	}

	/**
	 * Trace: cutting 0..6 of "hello world" leaves "world". Pasting at 5 gives "worldhello ", and
	 * copying "world" then pasting at 11 gives "worldhello world". Cutting 0..5 leaves "hello
	 * world".
	 */
	@Test
	void cutCopyAndPasteGoThroughClipboard() throws Exception {
		type(pad.scene, "hello world");
		run(() -> pad.scene.select(0, 6));
		click(pad.cut);
		assertEquals("world", get(pad.scene::getText));
		run(() -> pad.scene.setCaretPosition(5));
		click(pad.b_paste);
		assertEquals("worldhello ", get(pad.scene::getText));
		run(() -> pad.scene.select(0, 5));
		click(pad.b_copy);
		run(() -> pad.scene.setCaretPosition(11));
		click(pad.paste);
		assertEquals("worldhello world", get(pad.scene::getText));
		run(() -> pad.scene.select(0, 5));
		click(pad.b_cut);
		assertEquals("hello world", get(pad.scene::getText));
	}

	/**
	 * With an empty search box, "下一个" selects nothing. Matches of "aa" in "aaa" may overlap: 0..2,
	 * then 1..3, then an end notice, then the search wraps back to 0..2.
	 */
	@Test
	void findSelectsEachMatchThenWraps() throws Exception {
		type(pad.scene, "aaa");
		click(pad.b_find);
		JDialog box = dialog("查找");
		answer("查找", "下一个");
		assertEquals(null, get(pad.scene::getSelectedText));
		run(() -> pad.toFind.setText("aa"));
		answer("查找", "下一个");
		assertEquals(List.of(0, 2), get(() -> List.of(pad.scene.getSelectionStart(), pad.scene.getSelectionEnd())));
		answer("查找", "下一个");
		assertEquals(List.of(1, 3), get(() -> List.of(pad.scene.getSelectionStart(), pad.scene.getSelectionEnd())));
		answer("查找", "下一个");
		// message closes the notice with its OK button, while the find dialog stays open for the
		// next press.
		assertEquals("已经到结尾", message("提示"));
		answer("查找", "下一个");
		assertEquals(List.of(0, 2), get(() -> List.of(pad.scene.getSelectionStart(), pad.scene.getSelectionEnd())));
		answer("查找", "完成");
		assertFalse(get(box::isShowing));
	}

	/**
	 * Each "." is replaced as plain text: "a.b.c" becomes "a--b--c". One undo then restores the
	 * whole original text.
	 */
	@Test
	void replaceChangesEveryOccurrenceAndUndoesAtOnce() throws Exception {
		type(pad.scene, "a.b.c");
		click(pad.replace);
		dialog("替换");
		run(() -> {
			pad.toFind.setText(".");
			pad.toReplace.setText("--");
		});
		answer("替换", "替换");
		assertEquals("替换完成", message("提示"));
		assertEquals("a--b--c", get(pad.scene::getText));
		answer("替换", "完成");
		click(pad.undo);
		assertEquals("a.b.c", get(pad.scene::getText));
	}

	/**
	 * F5 puts the current date and time in the default format in place of the selection. The time
	 * is formatted before and after the press, so a change in the formatted time during the press
	 * still passes.
	 */
	@Test
	void selectAllThenDateTimeReplacesSelection() throws Exception {
		type(pad.scene, "old");
		click(pad.selAll);
		assertEquals("old", get(pad.scene::getSelectedText));
		String before = DateFormat.getDateTimeInstance().format(new Date());
		press(pad.scene, KeyEvent.VK_F5);
		String after = DateFormat.getDateTimeInstance().format(new Date());
		String text = get(pad.scene::getText);
		assertTrue(text.equals(before) || text.equals(after), text);
	}

	/**
	 * The frame starts with wrapping on. Each click flips it, and the item's label changes with
	 * it.
	 */
	@Test
	void wordWrapToggles() throws Exception {
		click(pad.autoEnter);
		assertFalse(get(pad.scene::getLineWrap));
		assertEquals("自动换行(W)", get(pad.autoEnter::getText));
		click(pad.autoEnter);
		assertTrue(get(pad.scene::getLineWrap));
		assertEquals("取消自动换行(W)", get(pad.autoEnter::getText));
	}

	/**
	 * Bold and italic each add their style bit and turn their button yellow. Clicking bold again
	 * drops only BOLD and gives its button the same background as b_newFile.
	 */
	@Test
	void fontFollowsToolbar() throws Exception {
		click(pad.bold);
		click(pad.italic);
		assertEquals(Font.BOLD | Font.ITALIC, get(pad.scene::getFont).getStyle());
		click(pad.bold);
		assertEquals(Font.ITALIC, get(pad.scene::getFont).getStyle());
		assertEquals(get(pad.b_newFile::getBackground), get(pad.bold::getBackground));
		assertEquals(Color.yellow, get(pad.italic::getBackground));

		// The last listed font name is chosen, so the check does not depend on the default name.
		String name = get(() -> (String) pad.fontName.getItemAt(pad.fontName.getItemCount() - 1));
		run(() -> pad.fontName.setSelectedItem(name));
		assertEquals(name, get(pad.scene::getFont).getName());

		click(pad.fontColor);
		pickColour(Color.red);
		assertEquals(Color.red, get(pad.scene::getForeground));

		// A size takes effect on Enter. A non-integer size shows an error, and both the field and
		// the font fall back to 12, not to the 25 set just before.
		run(() -> pad.fontSize.setText("25"));
		press(pad.fontSize, KeyEvent.VK_ENTER);
		assertEquals(25, get(pad.scene::getFont).getSize());
		run(() -> pad.fontSize.setText("big"));
		// The key goes through later because the error box is modal and would block run.
		later(() -> key(pad.fontSize, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		assertEquals("字号必须为整数！", message("错误"));
		assertEquals("12", get(pad.fontSize::getText));
		assertEquals(12, get(pad.scene::getFont).getSize());
	}

	@Test
	void aboutOpensAndCloses() throws Exception {
		click(pad.about);
		JDialog about = dialog("关于我的记事本");
		answer("关于我的记事本", "了解");
		assertFalse(get(about::isShowing));
	}

	/**
	 * A button-3 release flagged as a popup trigger opens the popup. The popup is the Edit menu's
	 * own popup menu, and choosing an item closes it.
	 */
	@Test
	void rightClickOpensEditMenu() throws Exception {
		type(pad.scene, "abc");
		run(() -> pad.scene.dispatchEvent(new MouseEvent(pad.scene, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
		assertTrue(get(pad.popMenu::isShowing));
		assertEquals(pad.edit.getPopupMenu(), pad.popMenu);
		click(find(pad.popMenu, JMenuItem.class, "全选(A)"));
		assertEquals("abc", get(pad.scene::getSelectedText));
		assertFalse(get(pad.popMenu::isShowing));
	}
}
