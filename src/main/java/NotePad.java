/*
 * Runs a single-window Swing text editor. The constructor builds the menus, an absolutely
 * positioned toolbar and a text area, then connects each menu item and toolbar control to a small
 * set of private methods. Each edit passes through checkChange, which compares the area's text
 * with nowContent, pushes every new version onto the history stack for undo, and sets textChanged.
 * createNewFile, openFile and closeFile first read the modal requestSave prompt's answer from the
 * shared message field. saveFile writes a serialized DocEntry for .docu names and plain text for
 * any other name. Font name, size, bold, italic and color live in now* fields, which changeFont
 * applies to the whole area.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A single JFrame holds both the widgets and the editing state; the anonymous listeners read and
 * write its fields directly.
 */
class NotePad extends JFrame {
	JMenuBar theBar;
	JMenu file, edit, format, help;
	JMenuItem newFile, open, save, saveas, quit, undo, cut, copy, paste, find, replace, selAll, dateTime, autoEnter,
			about;
	JPanel toolbar;
	JButton b_newFile, b_open, b_save, b_find, b_replace, b_cut, b_copy, b_paste, b_undo, bold, italic, fontColor;
	JComboBox fontName;
	JTextField fontSize;
	JTextArea scene;
	JPopupMenu popMenu;
	JFileChooser fileChooser = new JFileChooser();
	/**
	 * Marks unsaved edits. It adds the "*" to the title and makes new, open and quit ask whether
	 * to save first.
	 */
	boolean textChanged = false;
	/**
	 * Full-text snapshots used for undo. The bottom entry is the text as last reset or loaded, and
	 * the top entry equals nowContent.
	 */
	Stack<String> history = new Stack<>();
	boolean nowBold = false;
	boolean nowItalic = false;
	String nowFontName;
	Color nowColor = Color.black;
	int nowFontSize = 12;
	/**
	 * Path of the current file, or null while untitled. A null value makes saveFile fall through
	 * to saveFileAs.
	 */
	String saveName = null;
	/**
	 * The most recent snapshot seen by checkChange. The find dialog searches this string, not the
	 * live area text.
	 */
	String nowContent = "";
	/**
	 * Mirrors the area's line-wrap setting, which starts on in createScene; the Format item flips
	 * both.
	 */
	boolean nowEnter = true;
	URL url;
	JScrollPane panel;

	/**
	 * The steps run in a fixed order. createToolBar must run before createScene, because it picks
	 * nowFontName, which the area's first font uses. setEventListener must run last, because it
	 * attaches listeners to components built by the earlier steps.
	 */
	NotePad() {
		super("未命名 - 我的记事本");
		setUI();
		setMenuBar();
		createToolBar();
		createScene();
		setEventListener();
		// Seeds history with the empty text so undo always has a floor to return to.
		history.push(nowContent);
		fileChooser.setFileFilter(new FileNameExtensionFilter("Text Format (*.txt)", "txt"));
		// setFileFilter both adds a filter and selects it, so both filters are offered and the
		// later .docu filter starts selected.
		fileChooser.setFileFilter(new FileNameExtensionFilter("MyNotepad Extension (*.docu)", "docu"));
		setVisible(true);
		// The window's close button does nothing by itself. Only closeFile's dispose closes the
		// frame, after the save prompt.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	private void setUI() {
		Toolkit tool = getToolkit();
		// The resource is looked up relative to this class's package; url is reused as scratch by
		// the other builders.
		url = this.getClass().getResource("MyNotepad.png");
		Image im = tool.getImage(url);
		setIconImage(im);
		setBounds(200, 50, 600, 500);
	}

	private void setMenuBar() {
		theBar = new JMenuBar();
		file = new JMenu("文件(F)");
		file.setMnemonic('F');
		url = this.getClass().getResource("new.png");
		newFile = new JMenuItem("新建(N)", new ImageIcon(url));
		// The accelerators fire the same listeners as clicking the items.
		newFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("open.png");
		open = new JMenuItem("打开(O)", new ImageIcon(url));
		open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("save.png");
		save = new JMenuItem("保存(S)", new ImageIcon(url));
		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("saveas.png");
		saveas = new JMenuItem("另存为", new ImageIcon(url));
		saveas.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK + InputEvent.ALT_MASK));
		url = this.getClass().getResource("quit.png");
		quit = new JMenuItem("退出(X)", new ImageIcon(url));
		quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		file.add(newFile);
		file.add(open);
		file.add(save);
		file.add(saveas);
		file.addSeparator();
		file.add(quit);

		edit = new JMenu("编辑(E)");
		edit.setMnemonic('E');
		url = this.getClass().getResource("redo.png");
		undo = new JMenuItem("撤销(U)", new ImageIcon(url));
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("cut.png");
		cut = new JMenuItem("剪切(T)", new ImageIcon(url));
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("copy.png");
		copy = new JMenuItem("复制(C)", new ImageIcon(url));
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("paste.png");
		paste = new JMenuItem("粘贴(P)", new ImageIcon(url));
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("find.png");
		find = new JMenuItem("查找(F)", new ImageIcon(url));
		find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("replace.png");
		replace = new JMenuItem("替换(R)", new ImageIcon(url));
		replace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("selAll.png");
		selAll = new JMenuItem("全选(A)", new ImageIcon(url));
		selAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		url = this.getClass().getResource("dateTime.png");
		dateTime = new JMenuItem("时间/日期(D)", new ImageIcon(url));
		dateTime.setAccelerator(KeyStroke.getKeyStroke("F5"));
		edit.add(undo);
		edit.addSeparator();
		edit.add(cut);
		edit.add(copy);
		edit.add(paste);
		edit.addSeparator();
		edit.add(find);
		edit.add(replace);
		edit.addSeparator();
		edit.add(selAll);
		edit.add(dateTime);

		format = new JMenu("格式(O)");
		format.setMnemonic('O');
		url = this.getClass().getResource("autoEnter.png");
		autoEnter = new JMenuItem("取消自动换行(W)", new ImageIcon(url));
		format.add(autoEnter);

		help = new JMenu("帮助(H)");
		help.setMnemonic('H');
		url = this.getClass().getResource("about.png");
		about = new JMenuItem("关于我的记事本(A)", new ImageIcon(url));
		help.add(about);

		theBar.add(file);
		theBar.add(edit);
		theBar.add(format);
		theBar.add(help);
		// The Edit menu's own popup doubles as the right-click context menu. Because the scene's
		// mouse listener shows it by hand, most actions hide it again.
		popMenu = edit.getPopupMenu();

		setJMenuBar(theBar);
	}

	private void createToolBar() {
		toolbar = new JPanel();
		// With a null layout, each control sits at its setBounds position; the 20-pixel buttons
		// are spaced by their x values.
		toolbar.setLayout(null);
		url = this.getClass().getResource("new.png");
		ImageIcon im = new ImageIcon(url);
		b_newFile = new JButton(im);
		b_newFile.setBounds(5, 5, 20, 20);
		url = this.getClass().getResource("open.png");
		im = new ImageIcon(url);
		b_open = new JButton(im);
		b_open.setBounds(25, 5, 20, 20);
		url = this.getClass().getResource("save.png");
		im = new ImageIcon(url);
		b_save = new JButton(im);
		b_save.setBounds(45, 5, 20, 20);
		url = this.getClass().getResource("find.png");
		im = new ImageIcon(url);
		b_find = new JButton(im);
		b_find.setBounds(70, 5, 20, 20);
		url = this.getClass().getResource("replace.png");
		im = new ImageIcon(url);
		b_replace = new JButton(im);
		b_replace.setBounds(90, 5, 20, 20);
		url = this.getClass().getResource("cut.png");
		im = new ImageIcon(url);
		b_cut = new JButton(im);
		b_cut.setBounds(115, 5, 20, 20);
		url = this.getClass().getResource("copy.png");
		im = new ImageIcon(url);
		b_copy = new JButton(im);
		b_copy.setBounds(135, 5, 20, 20);
		url = this.getClass().getResource("paste.png");
		im = new ImageIcon(url);
		b_paste = new JButton(im);
		b_paste.setBounds(155, 5, 20, 20);
		url = this.getClass().getResource("redo.png");
		im = new ImageIcon(url);
		b_undo = new JButton(im);
		b_undo.setBounds(175, 5, 20, 20);
		url = this.getClass().getResource("bold.png");
		im = new ImageIcon(url);
		bold = new JButton(im);
		bold.setBounds(200, 5, 20, 20);
		url = this.getClass().getResource("italic.png");
		im = new ImageIcon(url);
		italic = new JButton(im);
		italic.setBounds(220, 5, 20, 20);
		fontName = new JComboBox();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontNameList = ge.getAvailableFontFamilyNames();
		for (String str : fontNameList)
			fontName.addItem(str);
		// The first installed family is the fallback; the loop below switches to the matching
		// family whenever one is present.
		nowFontName = fontNameList[0];
		for (int i = 0; i < fontNameList.length; i++) {
			if (((String) fontName.getItemAt(i)).equalsIgnoreCase("宋体")) {
				fontName.setSelectedIndex(i);
				nowFontName = fontNameList[i];
			}
		}
		fontName.setBounds(265, 5, 150, 20);
		fontSize = new JTextField("12");
		fontSize.setBounds(420, 5, 50, 21);

		url = this.getClass().getResource("color.png");
		fontColor = new JButton(new ImageIcon(url));
		fontColor.setBounds(240, 5, 20, 20);

		toolbar.add(b_newFile);
		toolbar.add(b_open);
		toolbar.add(b_save);
		toolbar.add(b_cut);
		toolbar.add(b_copy);
		toolbar.add(b_paste);
		toolbar.add(b_find);
		toolbar.add(b_replace);
		toolbar.add(b_undo);
		toolbar.add(bold);
		toolbar.add(italic);
		toolbar.add(fontName);
		toolbar.add(fontSize);
		toolbar.add(fontColor);

		add(toolbar, BorderLayout.NORTH);
		Dimension d = new Dimension(2000, 30);
		// Only the 30-pixel height matters here: the NORTH region stretches the panel to the
		// frame's width.
		toolbar.setPreferredSize(d);
	}

	public void createScene() {
		scene = new JTextArea();
		scene.setLineWrap(true);
		// Wrapping is on, so the horizontal bar appears only after wrapping is turned off.
		panel = new JScrollPane(scene, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scene.setFont(new Font(nowFontName, Font.PLAIN, nowFontSize));
		add(panel, BorderLayout.CENTER);
	}

	private void setEventListener() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Each action hides the context popup, since it was shown manually and does not
				// hide itself on every path.
				popMenu.setVisible(false);
				closeFile();
			}
		});

		newFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				createNewFile();
			}
		});
		b_newFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				createNewFile();
			}
		});

		open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				openFile();
			}
		});
		b_open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				openFile();
			}
		});

		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				saveFile();
			}
		});
		b_save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				saveFile();
			}
		});

		saveas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				saveFileAs();
			}
		});

		quit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				closeFile();
			}
		});

		undo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				undoChange();
				popMenu.setVisible(false);
			}
		});

		b_undo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				undoChange();
				popMenu.setVisible(false);
			}
		});

		cut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.cut();
				// Running checkChange after the clipboard action records the new text as an undo
				// snapshot and marks the document changed.
				checkChange();
				popMenu.setVisible(false);
			}
		});

		b_cut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.cut();
				checkChange();
				popMenu.setVisible(false);
			}
		});

		copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.copy();
				checkChange();
				popMenu.setVisible(false);
			}
		});
		b_copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.copy();
				checkChange();
				popMenu.setVisible(false);
			}
		});

		paste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.paste();
				checkChange();
				popMenu.setVisible(false);
			}
		});
		b_paste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.paste();
				checkChange();
				popMenu.setVisible(false);
			}
		});

		selAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Focus goes back to the area so the selection is visible and Ctrl+C works right
				// away.
				scene.selectAll();
				scene.requestFocus();
				popMenu.setVisible(false);
			}
		});

		fontName.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				popMenu.setVisible(false);
				// Fires for both the deselected and the selected item, so changeFont may run twice
				// per switch, with the same result both times.
				nowFontName = fontName.getSelectedItem().toString();
				changeFont();
			}
		});

		bold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				if (!nowBold) {
					bold.setBackground(Color.yellow);
					nowBold = true;
				} else {
					// Reusing a plain toolbar button's background restores the unhighlighted look.
					bold.setBackground(b_newFile.getBackground());
					nowBold = false;
				}
				changeFont();
			}
		});

		italic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				if (!nowItalic) {
					italic.setBackground(Color.yellow);
					nowItalic = true;
				} else {
					italic.setBackground(b_newFile.getBackground());
					nowItalic = false;
				}
				changeFont();
			}
		});

		fontSize.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// The size is applied only when Enter is pressed, not on each keystroke.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					popMenu.setVisible(false);
					try {
						// Any non-integer entry, empty text included, resets the size to 12 before
						// changeFont reparses the field.
						nowFontSize = Integer.valueOf(fontSize.getText().trim());
					} catch (Exception ex) {
						// If parsing fails, this resets both the field and nowFontSize to 12.
						// Example: typing "abc" and Enter shows the error and leaves the size at
						// 12.
						JOptionPane.showMessageDialog(null, "字号必须为整数！", "错误", JOptionPane.ERROR_MESSAGE);
						nowFontSize = 12;
						fontSize.setText("12");
					}
					changeFont();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		fontColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				Color chosen = JColorChooser.showDialog(null, "颜色选择", nowColor);
				// a cancelled dialog keeps the current color
				if (chosen != null)
					nowColor = chosen;
				changeFont();
			}

		});

		// Toggles line wrap and relabels the item to offer the opposite action next time.
		autoEnter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				if (nowEnter) {
					autoEnter.setText("自动换行(W)");
					nowEnter = false;
					scene.setLineWrap(false);
				} else {
					autoEnter.setText("取消自动换行(W)");
					nowEnter = true;
					scene.setLineWrap(true);
				}
			}
		});

		find.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				searchDialog();
			}
		});

		b_find.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				searchDialog();
			}
		});

		replace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				replaceDialog();
			}
		});

		b_replace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				replaceDialog();
			}
		});

		dateTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				// cut removes any selection, copying it to the clipboard, so the timestamp
				// replaces the selected text. With no selection it just inserts at the caret.
				scene.cut();
				// The date and time use the default locale's medium format.
				scene.insert(DateFormat.getDateTimeInstance().format(new Date()), scene.getCaretPosition());
				checkChange();
			}
		});

		scene.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					// The popup is placed relative to the Edit menu, using the click position
					// offset by the area's location and fixed shifts of -50 and +50 pixels.
					popMenu.show(edit, e.getX() + scene.getX() - 50, e.getY() + scene.getY() + 50);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					popMenu.setVisible(false);
				}
			}

		});

		// All three key callbacks run checkChange, so whichever one sees the new text records it.
		// A keystroke that changes nothing pushes no snapshot.
		scene.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				checkChange();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				checkChange();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				checkChange();
			}

		});

		about.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popMenu.setVisible(false);
				aboutDialog();
			}
		});
	}

	/**
	 * Uses the answer left in message by the modal requestSave dialog: 1 = save then close, 2 =
	 * close without saving, 0 = stay open. Closing the prompt window counts as 0.
	 */
	private void closeFile() {
		if (textChanged) {
			requestSave();
			if (message == 2)
				dispose();
			if (message == 1) {
				// If the save dialog is cancelled or saving fails, the text stays unsaved and the
				// frame stays open.
				saveFile();
				if (!textChanged)
					dispose();
			}
			if (message == 0)
				return;
		} else
			dispose();
	}

	/**
	 * Resets the editor to an untitled blank document with default formatting, after the same save
	 * prompt as openFile. Cancel (0), or a save that is cancelled or fails, leaves everything
	 * unchanged.
	 */
	private void createNewFile() {
		if (textChanged) {
			requestSave();
			if (message == 1)
				saveFile();
			if (message == 0 || message == 1 && textChanged)
				return;
		}
		textChanged = false;
		// History restarts from the blank text below, so the first undo after an edit returns to it.
		history.clear();
		nowBold = false;
		nowItalic = false;
		nowFontName = (String) fontName.getItemAt(0);
		for (int i = 0; i < fontName.getItemCount(); i++) {
			if (((String) fontName.getItemAt(i)).equalsIgnoreCase("宋体")) {
				fontName.setSelectedIndex(i);
				nowFontName = (String) fontName.getItemAt(i);
			}
		}
		nowColor = Color.black;
		scene.setForeground(nowColor);
		nowFontSize = 12;
		fontSize.setText("12");
		saveName = null;
		setTitle("未命名 - 我的记事本");
		nowContent = "";
		history.push(nowContent);
		// Both flags were just cleared, so the style is always PLAIN here.
		int style = Font.PLAIN;
		if (nowBold)
			style += Font.BOLD;
		if (nowItalic)
			style += Font.ITALIC;
		scene.setFont(new Font(nowFontName, style, nowFontSize));
		scene.setText("");
		if (nowBold)
			bold.setBackground(Color.yellow);
		else
			bold.setBackground(b_newFile.getBackground());
		if (nowItalic)
			italic.setBackground(Color.yellow);
		else
			italic.setBackground(b_newFile.getBackground());
	}

	/**
	 * Follows the same save prompt as createNewFile. Only "no", or a successful save, leads on to
	 * the file chooser.
	 */
	private void openFile() {
		if (textChanged) {
			requestSave();
			if (message == 1)
				saveFile();
			if (message == 0 || message == 1 && textChanged)
				return;
		}
		int option = fileChooser.showOpenDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// If the file is not a serialized object stream, the ObjectInputStream constructor
			// throws an IOException, which sends it to the plain-text branch.
			try (FileInputStream in = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(in)) {
				// The filter allows DocEntry, java.lang classes and the listed color classes, and
				// "!*" rejects all other classes. A rejected class raises InvalidClassException,
				// an IOException, so such a file is also read as plain text.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"DocEntry;java.lang.*;java.awt.Color;javax.swing.plaf.ColorUIResource;java.awt.color.*;!*"));
				DocEntry entry = (DocEntry) ois.readObject();
				// The frame is handed to the entry, and what it restores is up to DocEntry; the
				// text is then read back from the area below.
				entry.reflect(this);
			} catch (IOException e) {
				// not a serialized document: load it as plain text, line by line
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					scene.setText(null);
					String s;
					while ((s = br.readLine()) != null) {
						// readLine strips any line terminator, so every line gets "\n". A file
						// holding "a\r\nb" loads as "a\nb\n".
						scene.append(s + "\n");
					}
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(this, "读取文件失败！", "错误", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (ClassNotFoundException e) {
				JOptionPane.showMessageDialog(this, "读取文件失败，请选择正确格式的文件！", "错误", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The loaded text is the current snapshot, and the document counts as unchanged.
			nowContent = scene.getText();
			history.clear();
			history.push(nowContent);
			textChanged = false;
			// Later saves go to the opened path. Its extension picks the format: ".docu" writes a
			// serialized entry, and any other extension writes plain text.
			saveName = file.getPath();
			setTitle(saveName + " - 我的记事本");
		}
	}

	/**
	 * This is the single writer. Its return leaves textChanged false only if a write finished,
	 * which closeFile, createNewFile and openFile check afterwards.
	 */
	private void saveFile() {
		if (saveName == null) {
			saveFileAs();
			return;
		}
		File wf = new File(saveName);
		// If the remembered path no longer exists, this asks for a location again rather than
		// recreating the file.
		if (!wf.exists())
			saveFileAs();
		else {
			try {
				if (saveName.endsWith(".docu")) {
					try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(saveName))) {
						oos.writeObject(
								new DocEntry(nowFontName, nowFontSize, nowBold, nowItalic, nowColor, scene.getText()));
					}
				} else {
					try (BufferedWriter bw = new BufferedWriter(new FileWriter(saveName))) {
						// The plain-text path writes only the characters, so any formatting is
						// lost in a .txt file.
						bw.write(scene.getText());
					}
				}
				textChanged = false;
				setTitle(saveName + " - 我的记事本");
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "保存失败！", "错误", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Picks a name, then creates the file so that the nested saveFile call finds it existing and
	 * writes. Cancelling the chooser changes nothing.
	 */
	private void saveFileAs() {
		int option = fileChooser.showSaveDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			saveName = file.toString();
			// A name with neither known extension gets ".docu". For example, "notes" is saved as
			// "notes.docu" in the serialized format.
			if (!saveName.endsWith(".docu") && !saveName.endsWith(".txt")) {
				saveName = saveName + ".docu";
				file = new File(saveName);
			}
			try {
				file.createNewFile();
				saveFile();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "保存失败", "错误", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Compares the whole text with the last snapshot. Typing "ab" into an empty area pushes "a"
	 * and then "ab", leaving history as "", "a", "ab".
	 */
	private void checkChange() {
		String temp = scene.getText();
		if (!temp.equals(nowContent)) {
			nowContent = temp;
			history.push(temp);
			if (!textChanged) {
				textChanged = true;
				// The title is rewritten only on the first change, since later edits keep the same
				// "*" title.
				setTitle("*" + (saveName == null ? "未命名" : saveName) + " - 我的记事本");
			}
		}
	}

	/**
	 * Drops the newest snapshot, which is the current text, and shows the one before it. The oldest
	 * snapshot stays.
	 */
	private void undoChange() {
		// With history "", "a", "ab", one undo pops "ab" and shows "a". A later undo shows "", and
		// further undos do nothing.
		if (history.size() > 1) {
			history.pop();
			nowContent = history.peek();
			scene.setText(nowContent);
		}
	}

	private void changeFont() {
		// The style bits combine as PLAIN 0, BOLD 1 and ITALIC 2, so bold plus italic gives 3.
		int style = Font.PLAIN;
		if (nowBold)
			style += Font.BOLD;
		if (nowItalic)
			style += Font.ITALIC;
		// Rereads the size field on every call, so a style or color change also applies whatever
		// size is typed, even without Enter. A non-integer there is replaced by the last size.
		try {
			nowFontSize = Integer.valueOf(fontSize.getText().trim());
		} catch (NumberFormatException e) {
			fontSize.setText(String.valueOf(nowFontSize));
		}
		Font f = new Font(nowFontName, style, nowFontSize);
		scene.setFont(f);
		// The color applies to all text, because a JTextArea has one foreground.
		scene.setForeground(nowColor);
	}

	/**
	 * Shared result of requestSave, set by its buttons. Each prompt starts it at 0 (cancel).
	 */
	int message = 0;
	JDialog dialog;

	/**
	 * The dialog is modal, so setVisible(true) blocks until a button hides it. The window's close
	 * box also hides it, leaving message at 0. The result is returned and also kept in message for
	 * callers that read the field.
	 */
	private int requestSave() {
		message = 0;
		dialog = new JDialog(this, "保存", true);
		dialog.setLayout(null);
		JButton yes = new JButton("是");
		yes.setBounds(30, 30, 60, 25);
		JButton no = new JButton("否");
		no.setBounds(100, 30, 60, 25);
		JButton cancel = new JButton("取消");
		cancel.setBounds(170, 30, 60, 25);
		yes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				message = 1;
				dialog.setVisible(false);
			}
		});
		no.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				message = 2;
				dialog.setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				message = 0;
				dialog.setVisible(false);
			}
		});
		JLabel l1 = new JLabel("文件已经修改，是否保存？");
		l1.setBounds(30, 2, 200, 25);
		dialog.add(yes);
		dialog.add(no);
		dialog.add(cancel);
		dialog.add(l1);
		// Centers the 300 by 100 dialog on the frame by offsetting the frame's center by half its
		// size.
		dialog.setBounds(getBounds().x + getBounds().width / 2 - 150, getBounds().y + getBounds().height / 2 - 50, 300,
				100);
		dialog.setVisible(true);
		dialog.dispose();
		return message;
	}

	/**
	 * Search position shared by the find button. It is reset to 0 each time a find or replace
	 * dialog opens.
	 */
	int start = 0;
	JTextField toFind, toReplace;

	private void searchDialog() {
		dialog = new JDialog(this, "查找", true);
		dialog.setLayout(null);
		JLabel l1 = new JLabel("查找目标");
		l1.setBounds(40, 25, 70, 25);
		dialog.add(l1);
		toFind = new JTextField();
		toFind.setBounds(95, 25, 135, 25);
		dialog.add(toFind);

		JButton findNext = new JButton("下一个");
		findNext.setBounds(40, 70, 80, 25);
		JButton done = new JButton("完成");
		done.setBounds(150, 70, 80, 25);
		done.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		start = 0;
		toFind.setText("");
		findNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String pattern = toFind.getText();
				if (pattern.length() > 0) {
					// Searches the last recorded snapshot starting at start. Advancing by one lets
					// matches overlap: in "aaa", the pattern "aa" is found at 0 and then at 1.
					int nextPos = nowContent.indexOf(pattern, start);
					if (nextPos >= 0) {
						start = nextPos + 1;
						scene.select(nextPos, nextPos + pattern.length());
						scene.requestFocus();
					} else {
						// A miss resets start, so the next click begins again from the top.
						start = 0;
						JOptionPane.showMessageDialog(null, "已经到结尾", "提示", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		});
		done.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		dialog.add(findNext);
		dialog.add(done);
		dialog.setBounds(getBounds().x + getBounds().width / 2 - 150, getBounds().y + getBounds().height / 2 - 50, 280,
				140);
		dialog.setVisible(true);
		dialog.dispose();
	}

	private void replaceDialog() {
		dialog = new JDialog(this, "替换", true);
		dialog.setLayout(null);
		JLabel l1 = new JLabel("查找目标");
		l1.setBounds(40, 25, 70, 25);
		dialog.add(l1);
		toFind = new JTextField();
		toFind.setBounds(95, 25, 135, 25);
		dialog.add(toFind);
		JLabel l2 = new JLabel("替换为");
		l2.setBounds(40, 55, 70, 25);
		dialog.add(l2);
		toReplace = new JTextField();
		toReplace.setBounds(95, 55, 135, 25);
		dialog.add(toReplace);

		JButton replace = new JButton("替换");
		replace.setBounds(40, 100, 80, 25);
		JButton done = new JButton("完成");
		done.setBounds(150, 100, 80, 25);
		done.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		start = 0;
		toFind.setText("");
		toReplace.setText("");
		replace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String pattern = toFind.getText();
				// An empty pattern is ignored. Otherwise String.replace changes every literal
				// occurrence at once, with no regex.
				if (pattern.length() > 0) {
					String temp = scene.getText();
					temp = temp.replace(pattern, toReplace.getText());
					scene.setText(temp);
					// The replacement is recorded as one snapshot, so a single undo reverts the
					// whole replace-all.
					checkChange();
					JOptionPane.showMessageDialog(null, "替换完成", "提示", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		done.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		dialog.add(replace);
		dialog.add(done);
		dialog.setBounds(getBounds().x + getBounds().width / 2 - 150, getBounds().y + getBounds().height / 2 - 50, 280,
				160);
		dialog.setVisible(true);
		dialog.dispose();
	}

	private void aboutDialog() {
		dialog = new JDialog(this, "关于我的记事本", true);
		dialog.setLayout(null);
		JLabel l1 = new JLabel("作者：张三");
		JLabel l2 = new JLabel("学号：00000000000");
		l1.setBounds(40, 10, 200, 30);
		l2.setBounds(40, 35, 200, 30);
		dialog.add(l1);
		dialog.add(l2);
		JButton done = new JButton("了解");
		done.setBounds(60, 80, 80, 25);
		done.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		dialog.add(done);
		dialog.setBounds(getBounds().x + getBounds().width / 2 - 150, getBounds().y + getBounds().height / 2 - 50, 200,
				150);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static void main(String[] args) {
		// Construction shows the frame, and from then on the event thread drives the program.
		new NotePad();
	}
}
