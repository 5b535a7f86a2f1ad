/*
 * Builds a two-tab Swing window for checking card draws. The Basic tab takes monster, magic and
 * trap counts for a deck before and after adjustment, plus a draw count, and its button opens a
 * Result window with the cached totals. The Trial tab takes a list of named cards with copy
 * counts, a deck choice, a draw count and a repeat count, then configures a Trial and starts it
 * with the progress bar and a fresh TrialResult window. The cached totals `deck1`, `deck2` and
 * `num_draw` are refreshed by `recalcNumOfCard`, which first normalises every numeric field
 * through `checkInput`. Each new result window takes over the previous one's position and size and
 * disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class DDraw {

	/**
	 * Main frame; `main` makes it visible only after `initialize` has built every component.
	 */
	private JFrame frmComboChecker;
	/**
	 * Fields ending in 1 form the before-adjustment row and fields ending in 2 the
	 * after-adjustment row, in the order monster, magic, trap.
	 */
	private JFormattedTextField textField_monster1;
	private JFormattedTextField textField_magic1;
	private JFormattedTextField textField_trap1;
	/**
	 * Read-only total for the before row, written only by `recalcNumOfCard`.
	 */
	private JTextField textField_all1;
	private JFormattedTextField textField_monster2;
	private JFormattedTextField textField_magic2;
	private JFormattedTextField textField_trap2;
	private JTextField textField_all2;
	/**
	 * Draw count on the Basic tab, edited directly or through the minus and plus buttons.
	 */
	private JFormattedTextField num_of_draw;
	
	/**
	 * Latest Result window, kept so the next calculation can copy its geometry and then dispose
	 * it.
	 */
	private Result window_result;
	/**
	 * Latest TrialResult window, replaced in the same way as `window_result` each time a trial is
	 * executed.
	 */
	private TrialResult tr;
	/**
	 * Most recent trial; both the cancel button and the execute button stop it with
	 * `setRunning(false)`.
	 */
	private Trial trial;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Throwable is caught, so a platform without this look and feel only prints the stack
			// trace and startup continues with the default look.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The window is built and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					DDraw window = new DDraw();
					window.frmComboChecker.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public DDraw() {
		initialize();
	}

	/**
	 * Cached deck totals that the calculate button passes to Result; they change only when
	 * `recalcNumOfCard` runs.
	 */
	private int deck1;
	private int deck2;
	/**
	 * Cached draw count, set by `recalcNumOfCard` and also directly by the minus and plus buttons.
	 */
	private int num_draw;
	private JFormattedTextField trial_draw;
	private JFormattedTextField trial_num;
	/**
	 * Backing list model for the trial card list; the execute button copies it into a new list
	 * before handing it to the trial.
	 */
	DefaultListModel<TrialCard> model;
	private JList<TrialCard> cardlist;
	private JProgressBar progressBar;

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmComboChecker = new JFrame();
		frmComboChecker.setTitle("Draw Checker");
		frmComboChecker.setBounds(100, 100, 320, 480);
		// Closing the main frame ends the whole process, including any open result windows.
		frmComboChecker.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JMenuBar menuBar = new JMenuBar();
		frmComboChecker.setJMenuBar(menuBar);

		JMenu menu = new JMenu("ファイル");
		menuBar.add(menu);

		JMenuItem menuItem_1 = new JMenuItem("終了");
		// Exit item; `System.exit(0)` ends the JVM at once, without stopping a running trial
		// first.
		menuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.exit(0);
			}
		});
		// Alt+X, so typing x in a text field does not quit.
		menuItem_1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_DOWN_MASK));

		menu.add(menuItem_1);

		JMenu mnMenu = new JMenu("ヘルプ");
		menuBar.add(mnMenu);

		JMenuItem mntmDrawChecker = new JMenuItem("Draw Checkerについて");
		// Builds an About panel each time the item is chosen and shows it in a modal information
		// dialog.
		mntmDrawChecker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				JPanel panel = new JPanel();
				BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
				panel.setLayout(layout);
				JLabel label1 = new JLabel("Draw Checker", JLabel.CENTER);
				panel.add(label1);
				JLabel label2 = new JLabel("Copyright &copy 2015 Sample Maker. All Rights Reserved.");
				panel.add(label2);
				JOptionPane.showMessageDialog(null, panel, "About Draw Checker", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		mnMenu.add(mntmDrawChecker);

		frmComboChecker.getContentPane().setLayout(new BorderLayout(0, 0));

		// The Basic tab holds the probability inputs and the Trial tab holds the simulation
		// inputs.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		frmComboChecker.getContentPane().add(tabbedPane, BorderLayout.CENTER);

		JPanel panel_basic = new JPanel();
		tabbedPane.addTab("Basic", null, panel_basic, null);
		panel_basic.setLayout(new BorderLayout(0, 0));

		JPanel inputs = new JPanel();
		panel_basic.add(inputs, BorderLayout.NORTH);
		inputs.setLayout(new BoxLayout(inputs, BoxLayout.Y_AXIS));

		JPanel deck_info_box = new JPanel();
		deck_info_box.setBorder(new EmptyBorder(5, 5, 20, 5));
		inputs.add(deck_info_box);
		deck_info_box.setLayout(new BoxLayout(deck_info_box, BoxLayout.Y_AXIS));

		JLabel label = new JLabel("デッキ構成内容");
		label.setFont(new Font("MS UI Gothic", Font.BOLD, 13));
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		deck_info_box.add(label);

		JPanel deck_info = new JPanel();
		deck_info.setBorder(new EmptyBorder(5, 5, 5, 5));
		deck_info_box.add(deck_info);
		// Grid layout for the deck table: column 0 holds the row captions and columns 1 to 4 hold
		// monster, magic, trap and total. Row 0 holds the headers and rows 1 and 2 hold the before
		// and after rows.
		GridBagLayout gbl_deck_info = new GridBagLayout();
		gbl_deck_info.columnWidths = new int[] { 0, 50, 50, 50, 50 };
		gbl_deck_info.rowHeights = new int[4];
		gbl_deck_info.columnWeights = new double[] { 0.0, 1.0, 1.0, 1.0, 1.0 };
		gbl_deck_info.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		deck_info.setLayout(gbl_deck_info);

		JLabel label_monster = new JLabel("モンスター");
		GridBagConstraints gbc_label_monster = new GridBagConstraints();
		gbc_label_monster.insets = new Insets(0, 0, 5, 5);
		gbc_label_monster.gridx = 1;
		gbc_label_monster.gridy = 0;
		deck_info.add(label_monster, gbc_label_monster);

		JLabel label_magic = new JLabel("魔法");
		GridBagConstraints gbc_label_magic = new GridBagConstraints();
		gbc_label_magic.insets = new Insets(0, 0, 5, 5);
		gbc_label_magic.gridx = 2;
		gbc_label_magic.gridy = 0;
		deck_info.add(label_magic, gbc_label_magic);

		JLabel label_trap = new JLabel("罠");
		GridBagConstraints gbc_label_trap = new GridBagConstraints();
		gbc_label_trap.insets = new Insets(0, 0, 5, 5);
		gbc_label_trap.gridx = 3;
		gbc_label_trap.gridy = 0;
		deck_info.add(label_trap, gbc_label_trap);

		JLabel label_all = new JLabel("合計");
		GridBagConstraints gbc_label_all = new GridBagConstraints();
		gbc_label_all.insets = new Insets(0, 0, 5, 0);
		gbc_label_all.gridx = 4;
		gbc_label_all.gridy = 0;
		deck_info.add(label_all, gbc_label_all);

		JLabel label_before = new JLabel("調整前");
		label_before.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_label_before = new GridBagConstraints();
		gbc_label_before.anchor = GridBagConstraints.EAST;
		gbc_label_before.insets = new Insets(0, 0, 5, 5);
		gbc_label_before.gridx = 0;
		gbc_label_before.gridy = 1;
		deck_info.add(label_before, gbc_label_before);

		// A single "0" pattern format is shared by every numeric field, and one focus adapter,
		// given this frame, is attached to each editable numeric field.
		DecimalFormat df = new DecimalFormat("0");
		MyFocusAdapter mfa = new MyFocusAdapter(this);
		textField_monster1 = new JFormattedTextField(df);
		textField_monster1.addFocusListener(mfa);
		// Startup deck is 20 + 15 + 5, which gives a before total of 40.
		textField_monster1.setText("20");
		textField_monster1.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_textField_monster1 = new GridBagConstraints();
		gbc_textField_monster1.insets = new Insets(0, 0, 5, 5);
		gbc_textField_monster1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_monster1.gridx = 1;
		gbc_textField_monster1.gridy = 1;
		deck_info.add(textField_monster1, gbc_textField_monster1);
		textField_monster1.setColumns(10);

		textField_magic1 = new JFormattedTextField(df);
		textField_magic1.addFocusListener(mfa);
		textField_magic1.setText("15");
		textField_magic1.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_textField_magic1 = new GridBagConstraints();
		gbc_textField_magic1.insets = new Insets(0, 0, 5, 5);
		gbc_textField_magic1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_magic1.gridx = 2;
		gbc_textField_magic1.gridy = 1;
		deck_info.add(textField_magic1, gbc_textField_magic1);
		textField_magic1.setColumns(10);

		textField_trap1 = new JFormattedTextField(df);
		textField_trap1.addFocusListener(mfa);
		textField_trap1.setText("5");
		textField_trap1.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_textField_trap1 = new GridBagConstraints();
		gbc_textField_trap1.insets = new Insets(0, 0, 5, 5);
		gbc_textField_trap1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_trap1.gridx = 3;
		gbc_textField_trap1.gridy = 1;
		deck_info.add(textField_trap1, gbc_textField_trap1);
		textField_trap1.setColumns(10);

		// Totals are neither editable nor focusable, so tabbing passes straight from one trap
		// field to the next row.
		textField_all1 = new JTextField();
		textField_all1.setFocusable(false);
		textField_all1.setHorizontalAlignment(SwingConstants.CENTER);
		textField_all1.setEditable(false);
		GridBagConstraints gbc_textField_all1 = new GridBagConstraints();
		gbc_textField_all1.insets = new Insets(0, 0, 5, 0);
		gbc_textField_all1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_all1.gridx = 4;
		gbc_textField_all1.gridy = 1;
		deck_info.add(textField_all1, gbc_textField_all1);
		textField_all1.setColumns(10);

		JLabel label_after = new JLabel("調整後");
		label_after.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_label_after = new GridBagConstraints();
		gbc_label_after.anchor = GridBagConstraints.EAST;
		gbc_label_after.insets = new Insets(0, 0, 0, 5);
		gbc_label_after.gridx = 0;
		gbc_label_after.gridy = 2;
		deck_info.add(label_after, gbc_label_after);

		// After-row fields start empty; the first `recalcNumOfCard` call turns them into "0", so
		// `deck2` starts at 0.
		textField_monster2 = new JFormattedTextField(df);
		textField_monster2.addFocusListener(mfa);
		textField_monster2.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_textField_monster2 = new GridBagConstraints();
		gbc_textField_monster2.insets = new Insets(0, 0, 0, 5);
		gbc_textField_monster2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_monster2.gridx = 1;
		gbc_textField_monster2.gridy = 2;
		deck_info.add(textField_monster2, gbc_textField_monster2);
		textField_monster2.setColumns(10);

		textField_magic2 = new JFormattedTextField(df);
		textField_magic2.addFocusListener(mfa);
		textField_magic2.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_textField_magic2 = new GridBagConstraints();
		gbc_textField_magic2.insets = new Insets(0, 0, 0, 5);
		gbc_textField_magic2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_magic2.gridx = 2;
		gbc_textField_magic2.gridy = 2;
		deck_info.add(textField_magic2, gbc_textField_magic2);
		textField_magic2.setColumns(10);

		textField_trap2 = new JFormattedTextField(df);
		textField_trap2.addFocusListener(mfa);
		textField_trap2.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_textField_trap2 = new GridBagConstraints();
		gbc_textField_trap2.insets = new Insets(0, 0, 0, 5);
		gbc_textField_trap2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_trap2.gridx = 3;
		gbc_textField_trap2.gridy = 2;
		deck_info.add(textField_trap2, gbc_textField_trap2);
		textField_trap2.setColumns(10);

		textField_all2 = new JTextField();
		textField_all2.setFocusable(false);
		textField_all2.setHorizontalAlignment(SwingConstants.CENTER);
		textField_all2.setEditable(false);
		GridBagConstraints gbc_textField_all2 = new GridBagConstraints();
		gbc_textField_all2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_all2.gridx = 4;
		gbc_textField_all2.gridy = 2;
		deck_info.add(textField_all2, gbc_textField_all2);
		textField_all2.setColumns(10);

		JSeparator separator = new JSeparator();
		inputs.add(separator);

		JPanel draw_box = new JPanel();
		inputs.add(draw_box);
		draw_box.setLayout(new BoxLayout(draw_box, BoxLayout.Y_AXIS));

		JLabel label_1 = new JLabel("ドロー枚数");
		label_1.setAlignmentX(Component.CENTER_ALIGNMENT);
		label_1.setFont(new Font("MS UI Gothic", Font.BOLD, 13));
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		draw_box.add(label_1);

		JPanel draw = new JPanel();
		draw_box.add(draw);

		JButton btn_min = new JButton("-");
		// Parses the draw field and lowers it by one with a floor of 0, so 3 becomes 2 and 0 stays
		// 0. It writes the value to both the field and `num_draw` without running
		// `recalcNumOfCard`.
		btn_min.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int draw;
				draw = Integer.valueOf(num_of_draw.getText());

				if (draw > 0)
					draw--;
				num_of_draw.setText("" + draw);
				num_draw = draw;
			}
		});
		// A non-focusable button leaves keyboard focus in the text field when clicked, so the
		// click does not make that field lose focus.
		btn_min.setFocusable(false);
		draw.add(btn_min);

		num_of_draw = new JFormattedTextField(df);
		num_of_draw.addFocusListener(mfa);
		num_of_draw.setHorizontalAlignment(SwingConstants.CENTER);
		num_of_draw.setText("5");
		num_of_draw.setColumns(8);
		num_of_draw.setToolTipText("");
		draw.add(num_of_draw);

		JButton btn_plus = new JButton("+");
		// Raises the draw count by one with no upper bound and updates `num_draw` the same way the
		// minus button does.
		btn_plus.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int draw;
				draw = Integer.valueOf(num_of_draw.getText());

				draw++;
				num_of_draw.setText("" + draw);
				num_draw = draw;
			}
		});
		btn_plus.setFocusable(false);
		draw.add(btn_plus);

		JPanel buttons = new JPanel();
		panel_basic.add(buttons, BorderLayout.SOUTH);
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton calc_btn = new JButton("確率計算");
		calc_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Default geometry for the first result window. Later windows take over the
				// previous one's position and size, and the old window is disposed.
				int x = Result.DEFAULT_WINDOW_X, y = Result.DEFAULT_WINDOW_Y, w = Result.DEFAULT_WINDOW_W,
						h = Result.DEFAULT_WINDOW_H;

				if (window_result != null) {
					x = window_result.getX();
					y = window_result.getY();
					w = window_result.getWidth();
					h = window_result.getHeight();

					window_result.dispose();
				}

				// Result gets the cached values, so it reflects the last `recalcNumOfCard` call or
				// the last minus or plus click, not necessarily the text now on screen.
				window_result = new Result(deck1, deck2, num_draw, x, y, w, h);
				window_result.setVisible(true);
			}
		});
		buttons.add(calc_btn);

		JButton reset_btn = new JButton("リセット");
		reset_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// 起動時の値に戻し，合計とキャッシュ値を再計算
				textField_monster1.setText("20");
				textField_magic1.setText("15");
				textField_trap1.setText("5");
				// Clearing the after row is safe here because `recalcNumOfCard` then runs
				// `checkInput`, which turns the three empty fields into "0" and gives an after
				// total of 0.
				textField_monster2.setText("");
				textField_magic2.setText("");
				textField_trap2.setText("");
				num_of_draw.setText("5");
				recalcNumOfCard();
			}
		});
		buttons.add(reset_btn);

		JPanel panel_try = new JPanel();
		tabbedPane.addTab("Trial", null, panel_try, null);
		panel_try.setLayout(new BorderLayout(0, 0));

		JPanel trialinputs = new JPanel();
		panel_try.add(trialinputs, BorderLayout.NORTH);
		trialinputs.setLayout(new BoxLayout(trialinputs, BoxLayout.Y_AXIS));

		JPanel cardlist_box = new JPanel();
		trialinputs.add(cardlist_box);
		cardlist_box.setBorder(new EmptyBorder(5, 5, 5, 5));
		cardlist_box.setLayout(new BoxLayout(cardlist_box, BoxLayout.Y_AXIS));

		JLabel label_2 = new JLabel("ドローチェックするカードリスト");
		label_2.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
		label_2.setAlignmentX(Component.CENTER_ALIGNMENT);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		cardlist_box.add(label_2);

		JScrollPane scrollPane = new JScrollPane();
		cardlist_box.add(scrollPane);

		model = new DefaultListModel<TrialCard>();
		// Five rows show before the scroll pane starts scrolling.
		cardlist = new JList<TrialCard>(model);
		cardlist.setVisibleRowCount(5);
		scrollPane.setViewportView(cardlist);

		JPanel btn_box = new JPanel();
		cardlist_box.add(btn_box);

		final JButton addcard_btn = new JButton("追加");
		// Asks for a card name and a copy count in a modal dialog. A card is added only on OK and
		// only when both fields are non-empty, so "Card A" with "3" adds one entry, while a blank
		// name or count adds nothing.
		addcard_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPanel panel = new JPanel();
				BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
				panel.setLayout(layout);
				panel.add(new JLabel("カード名"));

				JTextField text1 = new JTextField();
				panel.add(text1);

				DecimalFormat df = new DecimalFormat("0");
				panel.add(new JLabel("投入枚数"));
				JFormattedTextField text2 = new JFormattedTextField(df);
				panel.add(text2);

				int r = JOptionPane.showConfirmDialog(null, panel, "カードと枚数を入力",
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (r == JOptionPane.OK_OPTION) {
					if (!text1.getText().equals("") && !text2.getText().equals("")) {
						TrialCard tc = new TrialCard();
						tc.setCardname(text1.getText());
						// The count text is parsed with `Integer.valueOf`, and the parsed number
						// is stored on the new TrialCard.
						tc.setNumofcard(Integer.valueOf(text2.getText()));
						model.addElement(tc);
					}
				}
			}
		});
		btn_box.add(addcard_btn);
		addcard_btn.setAlignmentX(Component.CENTER_ALIGNMENT);

		JButton removecard_btn = new JButton("削除");
		removecard_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// `getSelectedIndex` returns -1 when no row is selected, and in that case nothing
				// is removed.
				int idx = cardlist.getSelectedIndex();
				DefaultListModel<TrialCard> listModel = (DefaultListModel<TrialCard>) cardlist.getModel();
				if (idx != -1) {
					listModel.removeElementAt(idx);
				}
				// Selecting row 0 afterwards keeps a selection, so repeated clicks keep removing
				// from the top of the list; on an empty list JList ignores the out-of-range index.
				cardlist.setSelectedIndex(0);
			}
		});
		btn_box.add(removecard_btn);

		JPanel trial_box = new JPanel();
		trial_box.setBorder(new EmptyBorder(5, 5, 5, 5));
		trialinputs.add(trial_box);
		trial_box.setLayout(new BoxLayout(trial_box, BoxLayout.Y_AXIS));

		JLabel trial_label = new JLabel("試行");
		trial_label.setAlignmentX(Component.CENTER_ALIGNMENT);
		trial_label.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
		trial_box.add(trial_label);

		JPanel trialparam_box1 = new JPanel();
		trial_box.add(trialparam_box1);

		// Index 0 runs the trial on the before-adjustment total and index 1 on the
		// after-adjustment total.
		final JComboBox comboBox = new JComboBox();
		trialparam_box1.add(comboBox);
		comboBox.setPreferredSize(new Dimension(100, 30));
		comboBox.setMaximumRowCount(2);
		comboBox.setModel(new DefaultComboBoxModel(new String[] { "調整前", "調整後" }));

		JLabel label_3 = new JLabel("で");
		trialparam_box1.add(label_3);

		trial_draw = new JFormattedTextField(df);
		trial_draw.setText("5");
		trial_draw.addFocusListener(mfa);
		trial_draw.setHorizontalAlignment(SwingConstants.CENTER);
		trial_draw.setToolTipText("ドロー枚数を入力");
		trialparam_box1.add(trial_draw);
		trial_draw.setColumns(4);

		JLabel label_4 = new JLabel("枚ドローを");
		trialparam_box1.add(label_4);

		JPanel trialparam_box2 = new JPanel();
		trial_box.add(trialparam_box2);

		trial_num = new JFormattedTextField(df);
		trial_num.setColumns(6);
		trial_num.setText("100");
		trial_num.addFocusListener(mfa);
		trial_num.setHorizontalAlignment(SwingConstants.CENTER);
		trial_num.setToolTipText("試行回数を入力");
		trialparam_box2.add(trial_num);

		// Unit for the repeat count: index 0 counts single trials and index 1 counts
		// ten-thousands, which is the default.
		final JComboBox comboBox_1 = new JComboBox();
		comboBox_1.setModel(new DefaultComboBoxModel(new String[] { "　回", "万回" }));
		comboBox_1.setPreferredSize(new Dimension(60, 20));
		comboBox_1.setSelectedIndex(1);
		trialparam_box2.add(comboBox_1);

		JLabel label_5 = new JLabel("繰り返す");
		trialparam_box2.add(label_5);

		JPanel trial_barbuttons = new JPanel();
		panel_try.add(trial_barbuttons, BorderLayout.SOUTH);
		trial_barbuttons.setLayout(new BoxLayout(trial_barbuttons, BoxLayout.Y_AXIS));

		progressBar = new JProgressBar();
		trial_barbuttons.add(progressBar);

		JPanel trial_buttons = new JPanel();
		trial_barbuttons.add(trial_buttons);

		JButton execute_btn = new JButton("実行");
		trial_buttons.add(execute_btn);
		execute_btn.setAlignmentX(Component.CENTER_ALIGNMENT);

		JButton cancel_btn = new JButton("キャンセル");
		cancel_btn.addActionListener(new ActionListener() {
			// Only signals the stored trial, and only while `isAlive()` reports true; the trial
			// object itself is kept.
			public void actionPerformed(ActionEvent arg0) {
				if (trial != null && trial.isAlive())
					trial.setRunning(false);
			}
		});
		trial_buttons.add(cancel_btn);
		cancel_btn.setAlignmentX(Component.CENTER_ALIGNMENT);

		execute_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int x = TrialResult.DEFAULT_WINDOW_X, y = TrialResult.DEFAULT_WINDOW_Y,
						w = TrialResult.DEFAULT_WINDOW_W, h = TrialResult.DEFAULT_WINDOW_H;
				int num_of_deck;

				// The deck size is read from the displayed total fields, not from the cached
				// `deck1` and `deck2`.
				if (comboBox.getSelectedIndex() == 0) {
					num_of_deck = Integer.valueOf(textField_all1.getText());
				} else {
					num_of_deck = Integer.valueOf(textField_all2.getText());
				}
				int num_of_draw = Integer.valueOf(trial_draw.getText());
				int num_of_trial = Integer.valueOf(trial_num.getText());
				// Index 1 is "万回", meaning ten-thousands. The default 100 with index 1 gives
				// 1,000,000 trials. Products beyond an int are capped at Integer.MAX_VALUE.
				if (comboBox_1.getSelectedIndex() == 1)
					num_of_trial = (int) Math.min(num_of_trial * 10000L, Integer.MAX_VALUE);

				// The new TrialResult window takes over the old window's position and size before
				// the old one is disposed.
				if (tr != null) {
					x = tr.getX();
					y = tr.getY();
					w = tr.getWidth();
					h = tr.getHeight();

					tr.dispose();
				}

				tr = new TrialResult(x, y, w, h);
				tr.setVisible(true);

				// 実行中の前回の試行は止める
				if (trial != null)
					trial.setRunning(false);
				// A fresh Trial is configured for every run and is never reused once stopped.
				trial = new Trial();
				trial.setNum_of_deck(num_of_deck);
				trial.setNum_of_draw(num_of_draw);
				trial.setNum_of_trial(num_of_trial);

				// Copies the model into a new list, so later edits to the on-screen list do not
				// change this run's list; the TrialCard objects themselves are the same ones.
				List<TrialCard> cardlist = new ArrayList<TrialCard>();
				for (int i=0;i<model.size();i++){
					cardlist.add(model.get(i));
				}
				trial.setCardlist(cardlist);

				// The progress bar runs from 0 to the number of trials, for example 0 to 1,000,000
				// with the defaults.
				progressBar.setMinimum(0);
				progressBar.setMaximum(trial.getNum_of_trial());

				// The trial starts only when the deck has at least as many cards as are drawn: a
				// 40-card deck with 5 draws starts, while the after-row total of 0 with 5 draws
				// shows the message instead. In that case the new TrialResult window is still
				// open.
				if (trial.getNum_of_deck() >= trial.getNum_of_draw()) {
					trial.start(progressBar, tr);
				} else {
					JOptionPane.showMessageDialog(null, "デッキ枚数はドロー枚数より多くしてください．");
				}
			}
		});

		// The first call fills both total fields and the cache, giving 40 and 0 at startup.
		recalcNumOfCard();
	}
	
	/**
	 * Exposes the trial progress bar to other code holding this frame.
	 */
	public JProgressBar getProgressBar(){
		return progressBar;
	}

	/**
	 * Zeros the cached totals, normalises every numeric field through `checkInput`, and then sums
	 * each row from the rewritten text. With startup values that gives 20 + 15 + 5 = 40 and 0 + 0
	 * + 0 = 0, and `num_draw` becomes 5.
	 */
	public void recalcNumOfCard() {
		deck1 = 0;
		deck2 = 0;
		// Must run before the sums, because `checkInput` is what turns empty, non-numeric or
		// negative text into "0" so that the `Integer.valueOf` calls below can parse it.
		checkInput();
		deck1 = Integer.valueOf(textField_monster1.getText())
				+ Integer.valueOf(textField_magic1.getText()) + Integer.valueOf(textField_trap1.getText());
		deck2 = Integer.valueOf(textField_monster2.getText())
				+ Integer.valueOf(textField_magic2.getText()) + Integer.valueOf(textField_trap2.getText());
		num_draw = Integer.valueOf(num_of_draw.getText());
		textField_all1.setText("" + deck1);
		textField_all2.setText("" + deck2);
	}

	private void checkInput() {
		// The seven inputs are the six deck counts and the Basic draw count; the trial fields are
		// not normalised here.
		Vector<JFormattedTextField> valuelist = new Vector<JFormattedTextField>();
		valuelist.add(textField_monster1);
		valuelist.add(textField_magic1);
		valuelist.add(textField_trap1);
		valuelist.add(textField_monster2);
		valuelist.add(textField_magic2);
		valuelist.add(textField_trap2);
		valuelist.add(num_of_draw);

		for (JFormattedTextField jFormattedTextField : valuelist) {
			int val=0;
			// Empty text becomes "0" and `val` stays 0, so the negative check below does nothing
			// for it.
			if (jFormattedTextField.getText().equals("")) {
				System.out.println("空です");
				jFormattedTextField.setText("0");
			} else {
				// Any text `Integer.valueOf` rejects becomes 0, such as "abc", " 5" with a space,
				// or a number beyond the int range. Accepted text is written back in canonical
				// form, so "007" becomes "7".
				try {
					val = Integer.valueOf(jFormattedTextField.getText());
				} catch (NumberFormatException e) {
					val = 0;
					System.out.println("数値でないものは0に変更");
				}
				jFormattedTextField.setText("" + val);
			}
			// A negative number such as "-3" is first written back as "-3" and then replaced by
			// "0".
			if (val < 0) {
				System.out.println("0未満のものは0に変更");
				jFormattedTextField.setText("0");
			}
		}

	}
}
