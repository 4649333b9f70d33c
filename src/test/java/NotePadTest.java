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

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The editing jobs, through the frame that NotePad.main opens. */
class NotePadTest extends Gui {
	@Test
	void startShowsUntitledFrame() throws Exception {
		assertTrue(get(pad::isShowing));
		assertEquals("未命名 - 我的记事本", pad.getTitle());
		assertEquals(List.of("文件(F)", "编辑(E)", "格式(O)", "帮助(H)"), get(() -> List.of(pad.theBar.getMenu(0).getText(),
				pad.theBar.getMenu(1).getText(), pad.theBar.getMenu(2).getText(), pad.theBar.getMenu(3).getText())));
		assertEquals("", get(pad.scene::getText));
	}

	@Test
	void typingMarksTitleAndUndoStepsBack() throws Exception {
		type(pad.scene, "ab");
		assertEquals("*未命名 - 我的记事本", pad.getTitle());
		click(pad.redo);
		assertEquals("a", get(pad.scene::getText));
		click(pad.b_redo);
		assertEquals("", get(pad.scene::getText));
		click(pad.redo);
		assertEquals("", get(pad.scene::getText));
	}
}
