/*
 * Drives the Draw Checker program end to end through its Swing components. Each test builds a
 * fresh DDraw frame, finds text fields and buttons by walking the component tree, and compares the
 * shown text with expected values. All component access goes through onEdt so that it runs on the
 * event dispatch thread. Actions that open a modal dialog are queued with invokeLater and then
 * answered from the test thread through option and answer. Asynchronous results are awaited by
 * polling with waitFor, and every window is disposed after each test so that later lookups see
 * only the current run.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the program through new DDraw(), as main joins it, under Xvfb.
 */
public class DDrawTest {
    // 基本タブとTrialタブのテキスト欄（コンポーネントツリー順）
    static final int MONSTER1 = 0, MAGIC1 = 1, TRAP1 = 2, ALL1 = 3, MONSTER2 = 4, MAGIC2 = 5, TRAP2 = 6,
            ALL2 = 7, DRAW = 8, TRIAL_DRAW = 9, TRIAL_NUM = 10;

    /**
     * The main window created by the DDraw under test; start sets it, and it stays null if no new
     * frame titled "Draw Checker" appears.
     */
    JFrame frame;
    /**
     * Every JTextField in the content pane in depth-first tree order, so the index constants above
     * select fields by their position.
     */
    List<JTextField> fields;

    @BeforeEach
    void start() throws Exception {
        // Frame.getFrames also returns frames disposed by earlier tests, so this snapshot, taken
        // before construction, keeps an older frame with the same title from being picked.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        onEdt(() -> new DDraw());
        for (Frame f : Frame.getFrames()) {
            if (!before.contains(f) && "Draw Checker".equals(f.getTitle())) {
                frame = (JFrame) f;
            }
        }
        onEdt(() -> { frame.setVisible(true); return null; });
        fields = all(frame.getContentPane(), JTextField.class);
    }

    @AfterEach
    void close() throws Exception {
        // Disposing every window, result frames and dialogs included, means visible and option in
        // the next test cannot match a window left over from this one.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    @Test
    void startShowsTotals() throws Exception {
        // Start values are 40 in the first total and 0 in the second; the reset test shows the
        // parts of the first total as 20, 15 and 5.
        assertEquals("40", text(ALL1));
        assertEquals("0", text(ALL2));
    }

    @Test
    void countFieldsAreNormalisedOnFocusLoss() throws Exception {
        setText(MONSTER1, "");
        setText(MAGIC1, "abc");
        setText(TRAP1, "-3");
        setText(MONSTER2, "7");
        // Only MONSTER1 loses focus, yet the assertion expects the blank, non-numeric and negative
        // entries to read 0 and both totals to be recomputed: 0+0+0 gives 0 and 7+0+0 gives 7.
        focusLost(MONSTER1);
        assertEquals(Arrays.asList("0", "0", "0", "0", "7"),
                Arrays.asList(text(MONSTER1), text(MAGIC1), text(TRAP1), text(ALL1), text(ALL2)));
        // 入力欄で文字xを打っても終了しない
        typeX(MONSTER2);
    }

    @Test
    void drawButtonsStepAndStopAtZero() throws Exception {
        // The draw count starts at 5, as the reset test shows, so one click gives 6.
        click("+");
        assertEquals("6", text(DRAW));
        setText(DRAW, "1");
        // Two steps down from 1 must stop at 0 rather than reach -1.
        click("-");
        click("-");
        assertEquals("0", text(DRAW));
    }

    @Test
    void calculateOpensResultWithFixedLabelColumn() throws Exception {
        press("確率計算");
        Result result = visible(Result.class);
        List<JScrollPane> scrolls = all(result.getContentPane(), JScrollPane.class);
        JTable before = (JTable) scrolls.get(0).getViewport().getView();
        JTable labels = (JTable) scrolls.get(0).getRowHeader().getView();
        assertEquals(40, before.getColumnCount());
        // The header is compared with the Integer 3, not the string "3".
        assertEquals(3, before.getColumnModel().getColumn(2).getHeaderValue());
        assertEquals("33.76", before.getValueAt(1, 2));
        assertEquals("手札1枚率 [%]", labels.getValueAt(2, 0));
        assertTrue(scrolls.get(0).getCorner(JScrollPane.UPPER_LEFT_CORNER) instanceof JTableHeader);
        // 行2以降は着色，行0は無着色
        assertNotEquals(before.getBackground(), onEdt(() -> before.prepareRenderer(before.getCellRenderer(2, 0), 2, 0).getBackground()));
        assertEquals(before.getBackground(), onEdt(() -> before.prepareRenderer(before.getCellRenderer(0, 0), 0, 0).getBackground()));
        // 横スクロールしてもラベル列は左に残る
        onEdt(() -> {
            scrolls.get(0).getHorizontalScrollBar().setValue(1000);
            result.getContentPane().paint(new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB).getGraphics());
            return null;
        });
        // The main view must have moved right, while the row header view, which holds the label
        // column, stays at x 0.
        assertTrue(scrolls.get(0).getViewport().getViewPosition().x > 0);
        assertEquals(0, scrolls.get(0).getRowHeader().getViewPosition().x);
        // AFTER（デッキ0枚）はラベル列のみ
        assertEquals(0, ((JTable) scrolls.get(1).getViewport().getView()).getColumnCount());
        assertEquals(1, ((JTable) scrolls.get(1).getRowHeader().getView()).getColumnCount());
    }

    @Test
    void resetRestoresStartValues() throws Exception {
        setText(MONSTER1, "30");
        setText(MONSTER2, "25");
        setText(TRAP2, "5");
        focusLost(MONSTER1);
        click("+");
        press("リセット");
        assertEquals(Arrays.asList("20", "15", "5", "40", "0", "0", "0", "0", "5"), fields.subList(0, 9).stream().map(JTextField::getText).toList());
        press("確率計算");
        List<JLabel> labels = all(visible(Result.class).getContentPane(), JLabel.class);
        assertEquals("BEFORE --- デッキ:40枚，ドロー:5枚", labels.get(0).getText());
    }

    @Test
    void aboutOpensDialog() throws Exception {
        // The About item is clicked with invokeLater because its modal dialog would block
        // invokeAndWait until it closed; option then finds the dialog from the test thread.
        SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(1).getItem(0).doClick());
        JOptionPane pane = option();
        assertEquals("About Draw Checker", ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle());
        answer(pane, JOptionPane.OK_OPTION);
    }

    @Test
    void addAndRemoveCards() throws Exception {
        // The expected list holds only A with 3 and B with 2, so the entry with a blank name and
        // the entry with a blank count must leave no item of their own.
        addCard("A", "3");
        addCard("", "2");
        addCard("B", "");
        addCard("B", "2");
        JList<?> list = all(frame.getContentPane(), JList.class).get(0);
        assertEquals("[3枚: A, 2枚: B]", onEdt(() -> list.getModel().toString()));
        onEdt(() -> { list.setSelectedIndex(0); return null; });
        press("削除");
        assertEquals("[2枚: B]", onEdt(() -> list.getModel().toString()));
    }

    @Test
    void executeWritesComboOdds() throws Exception {
        addCard("A", "3");
        addCard("B", "2");
        setText(TRIAL_NUM, "10000");
        // Selects the first entry of the second combo box in tree order before the run.
        onEdt(() -> { all(frame.getContentPane(), JComboBox.class).get(1).setSelectedIndex(0); return null; });
        press("実行");
        String text = resultText(visible(TrialResult.class));
        assertTrue(text.contains("Try  :10000"), text);
        assertTrue(text.contains("どのカードも引けない確率") && text.contains("1枚コンボ") && text.contains("2枚コンボ"), text);
        // 超幾何分布: A(3枚)は33.76%, A+Bは6.81%, どちらも引けないのは49.34%
        assertEquals(33.76, percent(text, "\nA : "), 3);
        // The tolerances of 3 and 2 percentage points allow for sampling noise over 10000 random
        // trials.
        assertEquals(6.81, percent(text, "A \\+ B : "), 2);
        // The bare "\n" prefix matches the first line that starts directly with a number and a
        // percent sign.
        assertEquals(49.34, percent(text, "\n"), 3);
    }

    @Test
    void executeRefusesDrawAboveDeck() throws Exception {
        // 開始されたTrialは最初の試行で例外終了するので，それを捕まえる
        AtomicReference<Thread> crashed = new AtomicReference<>();
        // The default handler records any thread that dies with an uncaught exception during this
        // test, and it is removed again before the assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashed.set(t));
        setText(TRIAL_DRAW, "50");
        // Queued with invokeLater because the warning dialog is modal.
        SwingUtilities.invokeLater(() -> button("実行").doClick());
        JOptionPane pane = option();
        assertEquals("デッキ枚数はドロー枚数より多くしてください．", pane.getMessage());
        answer(pane, JOptionPane.OK_OPTION);
        // The pause gives any thread that did start time to fail before the recorded thread is
        // checked.
        Thread.sleep(200);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crashed.get());
    }

    @Test
    void cancelStopsLongRun() throws Exception {
        setText(TRIAL_NUM, "10000");
        press("実行");
        JProgressBar bar = all(frame.getContentPane(), JProgressBar.class).get(0);
        // Cancel is pressed only once the progress bar has moved, so at least one trial has
        // completed and the reported count is expected to be above 0.
        waitFor(() -> onEdt(() -> bar.getValue() > 0));
        press("キャンセル");
        Matcher m = Pattern.compile("Try  :(\\d+)").matcher(resultText(visible(TrialResult.class)));
        assertTrue(m.find());
        int done = Integer.parseInt(m.group(1));
        assertTrue(done > 0 && done < 100000000, "" + done);
    }

    @Test
    void secondRunNumbersCardsAfresh() throws Exception {
        TrialCard a = card("A", 2), b = card("B", 2);
        runTrial(a, b);
        // The second run holds only B, which is 2 cards of the 4-card deck, with one draw, so B
        // should come up in about 2/4 = 50% of trials; 10 points of tolerance covers 4000 samples.
        assertEquals(50, percent(runTrial(b), "\nB : "), 10);
    }

    // --- 補助 ---

    static TrialCard card(String name, int n) {
        TrialCard tc = new TrialCard();
        tc.setCardname(name);
        tc.setNumofcard(n);
        return tc;
    }

    /** 実行ボタンと同じ手順で，デッキ4枚から1枚引く試行を4000回行う */
    static String runTrial(TrialCard... cards) throws Exception {
        // Built directly, without the main window, so the result depends only on the settings
        // below.
        TrialResult tr = new TrialResult(0, 0, 600, 480);
        Trial trial = new Trial();
        trial.setNum_of_deck(4);
        trial.setNum_of_draw(1);
        trial.setNum_of_trial(4000);
        trial.setCardlist(new ArrayList<TrialCard>(Arrays.asList(cards)));
        trial.start(new JProgressBar(), tr);
        // join blocks until the trial finishes; resultText still polls the area in case its text
        // arrives later through the event queue.
        trial.join();
        return resultText(tr);
    }

    static double percent(String text, String before) {
        // before is used as a regex fragment, so callers escape special characters, as "A \\+ B :
        // " does; the group captures the digits and dots just before the first following percent
        // sign.
        Matcher m = Pattern.compile(before + "([\\d.]+)%").matcher(text);
        assertTrue(m.find(), text);
        return Double.parseDouble(m.group(1));
    }

    static String resultText(TrialResult tr) throws Exception {
        JTextArea area = all(tr.getContentPane(), JTextArea.class).get(0);
        // Waits until the area holds any text, then reads it on the event thread.
        waitFor(() -> onEdt(() -> !area.getText().isEmpty()));
        return onEdt(area::getText);
    }

    void addCard(String name, String count) throws Exception {
        // The add button opens a modal input dialog, so the click is queued with invokeLater; the
        // dialog's first and second text fields take the name and the count.
        SwingUtilities.invokeLater(() -> button("追加").doClick());
        JOptionPane pane = option();
        onEdt(() -> {
            List<JTextField> inputs = all(pane, JTextField.class);
            inputs.get(0).setText(name);
            inputs.get(1).setText(count);
            return null;
        });
        answer(pane, JOptionPane.OK_OPTION);
    }

    static JOptionPane option() throws Exception {
        AtomicReference<JOptionPane> found = new AtomicReference<>();
        // Polls every window on the event thread and keeps the JOptionPane of a showing dialog; if
        // several dialogs are showing, the last one found wins.
        waitFor(() -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found.set(all((JDialog) w, JOptionPane.class).get(0));
                }
            }
            return found.get() != null;
        }));
        return found.get();
    }

    static void answer(JOptionPane pane, int value) throws Exception {
        Window dialog = SwingUtilities.getWindowAncestor(pane);
        // Setting the value closes a dialog built by JOptionPane, and the blocked show call
        // returns that value.
        onEdt(() -> { pane.setValue(value); return null; });
        waitFor(() -> onEdt(() -> !dialog.isShowing()));
        // An empty round trip through the event queue lets work already queued after the dialog
        // closed run before the test goes on.
        onEdt(() -> null);
    }

    /**
     * Returns the first showing frame of the type; frames disposed by earlier tests fail isShowing
     * and are skipped.
     */
    static <T extends Frame> T visible(Class<T> type) {
        for (Frame f : Frame.getFrames()) {
            if (type.isInstance(f) && f.isShowing()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    String text(int field) throws Exception {
        return onEdt(() -> fields.get(field).getText());
    }

    void setText(int field, String text) throws Exception {
        onEdt(() -> { fields.get(field).setText(text); return null; });
    }

    /** フォーカス喪失をMyFocusAdapterへ伝える */
    void focusLost(int field) throws Exception {
        JTextField f = fields.get(field);
        onEdt(() -> {
            for (FocusListener l : f.getFocusListeners()) {
                if (l instanceof MyFocusAdapter) {
                    l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
                }
            }
            return null;
        });
    }

    /** xキーを押す．終了メニューが発火すれば，後から足したリスナーがSystem.exitより先に失敗させる */
    void typeX(int field) throws Exception {
        JTextField f = fields.get(field);
        onEdt(() -> {
            frame.getJMenuBar().getMenu(0).getItem(0).addActionListener(e -> fail("終了が発火"));
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_X, 'x'));
            return null;
        });
    }

    /** -/+ボタンはマウスクリックにのみ反応する */
    void click(String label) throws Exception {
        AbstractButton b = button(label);
        onEdt(() -> {
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    void press(String label) throws Exception {
        AbstractButton b = button(label);
        onEdt(() -> { b.doClick(); return null; });
    }

    /**
     * Searches only the content pane, not the menu bar, and returns the first button whose text
     * equals the label.
     */
    AbstractButton button(String label) {
        for (AbstractButton b : all(frame.getContentPane(), AbstractButton.class)) {
            if (label.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Depth-first: each component is added before its own children, which fixes the order that the
     * field index constants rely on.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /**
     * invokeAndWait blocks the test thread until the task has run; a checked or runtime exception
     * from the task is kept in error and rethrown here, while an Error such as a failed assertion
     * reaches the caller wrapped by invokeAndWait.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                value.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return value.get();
    }

    /**
     * Checks up to 600 times, 50 ms apart, so for about 30 seconds at most; the final call fails
     * with "timed out" if the condition is still false.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call(), "timed out");
    }
}
