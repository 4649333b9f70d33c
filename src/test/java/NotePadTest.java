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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The editing jobs, through the frame that NotePad.main opens. */
class NotePadTest {
	NotePad pad;

	@BeforeEach
	void start() throws Exception {
		pad = Gui.start();
	}

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	void startShowsUntitledFrame() throws Exception {
		assertTrue(Gui.get(pad::isShowing));
		assertEquals("未命名 - 我的记事本", pad.getTitle());
		assertEquals(List.of("文件(F)", "编辑(E)", "格式(O)", "帮助(H)"), Gui.get(() -> List.of(pad.theBar.getMenu(0).getText(),
				pad.theBar.getMenu(1).getText(), pad.theBar.getMenu(2).getText(), pad.theBar.getMenu(3).getText())));
		assertEquals("", Gui.get(pad.scene::getText));
	}
}
