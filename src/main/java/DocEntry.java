import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * One .docu document: the font name, size, bold, italic, color and text that NotePad writes as a
 * single serialized object and reads back in openFile.
 */
class DocEntry implements Serializable {
	/**
	 * Fixed so that .docu files written earlier still read back after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	String fontName;
	int fontSize;
	boolean bold;
	boolean italic;
	Color color;
	String text;

	DocEntry(String fontName, int fontSize, boolean bold, boolean italic, Color color, String text) {
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.color = color;
		this.text = text;
	}

	/**
	 * Applies the stored font, style, color and text to the frame and shows them in its toolbar.
	 */
	void reflect(NotePad pad) {
		pad.nowFontName = fontName;
		pad.nowFontSize = fontSize;
		pad.nowBold = bold;
		pad.nowItalic = italic;
		pad.nowColor = color;
		pad.fontSize.setText(String.valueOf(fontSize));
		// Selects the name only where the combo lists it; its listener then reapplies the font.
		pad.fontName.setSelectedItem(fontName);
		// Yellow marks an active style button; an inactive one takes the plain toolbar button's
		// background.
		if (bold)
			pad.bold.setBackground(Color.yellow);
		else
			pad.bold.setBackground(pad.b_newFile.getBackground());
		if (italic)
			pad.italic.setBackground(Color.yellow);
		else
			pad.italic.setBackground(pad.b_newFile.getBackground());
		// PLAIN is 0 and BOLD and ITALIC are separate bits, so both give 0 + 1 + 2 = 3, the same
		// as BOLD | ITALIC.
		int style = Font.PLAIN;
		if (bold)
			style += Font.BOLD;
		if (italic)
			style += Font.ITALIC;
		pad.scene.setFont(new Font(fontName, style, fontSize));
		pad.scene.setForeground(color);
		pad.scene.setText(text);
	}
}
