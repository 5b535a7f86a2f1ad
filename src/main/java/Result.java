/*
 * Shows two stacked tables of hypergeometric figures, one for the deck size before a change and
 * one for after, with the same draw count. The constructor builds a split pane and calls
 * initializeTable for each half. That method creates a table whose column i stands for i copies in
 * the deck, labels its rows and calls calculateTable. Cell values come from combination and
 * factorial in double arithmetic and are stored as two-decimal strings.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * カードの投入枚数と手札存在率・期待値の表示窓
 */
public class Result extends JFrame {

    private static final long serialVersionUID = 1L;
    private JPanel contentPane;
    private JTable table_before;
    private JTable table_after;
    private JScrollPane scroll_before;
    private JScrollPane scroll_after;
    /**
     * Row 0 is the expected count, row 1 the chance of at least one copy, and rows 2 to 7 the
     * chance of exactly 1 to 6 copies.
     */
    private final static int DEFAULTROW = 8;

    // ウィンドウ表示位置:X
    public static final int DEFAULT_WINDOW_X = 420;

    // ウィンドウ表示位置:Y
    public static final int DEFAULT_WINDOW_Y = 100;

    // ウィンドウサイズ:幅
    public static final int DEFAULT_WINDOW_W = 800;

    // ウィンドウサイズ:高
    public static final int DEFAULT_WINDOW_H = 480;

    /**
     * 変更前・変更後のデッキについて表を表示する
     * 
     * @param deck_before
     * @param deck_after
     * @param num_of_draw
     */
    public Result(int deck_before, int deck_after, int num_of_draw, int x, int y, int w, int h) {
        // タイトル
        setTitle("カードの投入枚数と手札存在率・期待値");
        // ウィンドウ閉じるときの動作
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBounds(x, y, w, h);
        // コンテナ
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BorderLayout(0, 0));
        // コンテンツ
        setContentPane(contentPane);

        // 上下コンパートメント
        JSplitPane splitPane = new JSplitPane();
        // Gives each half an equal share of extra space when the window is resized.
        splitPane.setResizeWeight(0.5);
        // SwingConstants.HORIZONTAL is 0, the same value as JSplitPane.VERTICAL_SPLIT, so the
        // halves stack: the left component shows on top and the right one below.
        splitPane.setOrientation(SwingConstants.HORIZONTAL);
        // コンポーネント
        contentPane.add(splitPane, BorderLayout.CENTER);

        // 左コンポーネント
        JPanel box_before = new JPanel();
        box_before.setBackground(SystemColor.inactiveCaption);
        splitPane.setLeftComponent(box_before);
        // レイアウト
        box_before.setLayout(new BorderLayout(0, 0));
        // ラベル
        JLabel lblBefore = new JLabel("BEFORE --- デッキ:" + deck_before + "枚，ドロー:" + num_of_draw + "枚");
        box_before.add(lblBefore, BorderLayout.NORTH);
        // テーブル
        initializeTable(box_before, table_before, scroll_before, deck_before, num_of_draw);

        // 右コンポーネント
        JPanel box_after = new JPanel();
        box_after.setBackground(new Color(255, 228, 225));
        splitPane.setRightComponent(box_after);
        // レイアウト
        box_after.setLayout(new BorderLayout(0, 0));
        // ラベル
        JLabel lblAfter = new JLabel("AFTER --- デッキ:" + deck_after + "枚，ドロー:" + num_of_draw + "枚");
        box_after.add(lblAfter, BorderLayout.NORTH);
        // テーブル
        initializeTable(box_after, table_after, scroll_after, deck_after, num_of_draw);
    }

    /**
     * The deck size is taken as the column count minus one, so the table must hold one label
     * column plus one column per copy count. Row 1 gets 1 - C(deck-i, draw)/C(deck, draw), rows 2
     * to 7 get the exact-n chance, and row 0 gets the sum of n times each exact-n chance.
     */
    private void calculateTable(JTable table, int num_of_draw) {
        TableModel tm = table.getModel();
        // 枚数
        int col = tm.getColumnCount();
        // 行数
        int row = tm.getRowCount();
        for (int i = 1; i < col; i++) {
            double exp = 0;
            // Starts at row 1 because row 0 receives exp only after this loop ends.
            for (int j = 1; j < row; j++) {
                // パラメータ
                int deck = col - 1; // デッキ枚数
                int draw = num_of_draw; // ドロー枚数
                // Row 1 example with 40 cards, 5 draws and 3 copies: C(37,5)/C(40,5) =
                // 435897/658008 ≈ 0.6624, so the cell shows 33.76. With 36 copies only 4 other
                // cards remain, fewer than 5 draws, so p is 1.
                int card = i; // カード投入枚数
                // 確率カウンタ
                double p = -999;
                // 手札存在率のとき
                if (j == 1) {
                    // 対象外カードの枚数がドローする枚数以上のとき
                    if ((deck - card) >= draw) {
                        // 枚数1枚以上の確率
                        p = 1 - combination((deck - card), draw) / combination(deck, draw);
                    } else {
                        // 必ず1枚以上引く
                        p = 1;
                    }
                    // 1枚以上，n枚のとき
                } else {
                    // n枚
                    int n = j - 1;
                    // Chooses n of the i copies and draw-n of the deck-i other cards. combination
                    // returns 0 for impossible choices, so those cells show 0.00.
                    p = combination(card, n) * combination((deck - card), draw - n) / combination(deck, draw);
                    // Added before the percent scaling, so the expected value stays in cards.
                    exp += n * p;
                }
                // 100掛けて%表示
                p = p * 100;
                // Stored as text, which ResultRenderer parses back with Double.valueOf to pick a
                // color.
                table.setValueAt(String.format("%1.2f", p), j, i);
            }
            // 表の行にない枚数（7枚以上）を引く分も期待値に加える
            for (int n = row - 1; n <= i; n++) {
                // Adds the n = 7 up to i terms the rows leave out, so exp is the full mean
                // i*draw/deck, e.g. 3*5/40 = 0.375. The loop does nothing when i is below 7.
                exp += n * combination(i, n) * combination(col - 1 - i, num_of_draw - n)
                        / combination(col - 1, num_of_draw);
            }
            // 期待値
            table.setValueAt(String.format("%1.2f", exp), 0, i);
        }
    }

    /*
     * 組み合わせ数 nCk を求める。条件を満たさない場合は 0 を返す。
     */
    static double combination(int n, int k) {
        // 事前条件のチェック
        if ((n < 0) || (k < 0) || (n < k))  {
            // Zero ways for impossible choices, which the formulas above rely on; it also keeps
            // factorial from getting a negative argument.
            return 0;
        }
        // Example: combination(5, 2) = 120 / (2 * 6) = 10.
        double nf = factorial(n);
        double kf = factorial(k);
        double nkf = factorial(n - k);
        return nf / (kf * nkf);
    }

    /*
     * (自然数) の階乗を求める。階乗の結果が大きくなり過ぎて、 doubleのサイズでも表現しきれない場合はエラーが発生するので注意。 事前条件により、受け取る仮引数は自然数とする。
     */
    static double factorial(int n) {
        // Recursion ends at 0; a negative n would never reach it, so callers must pass n >= 0, as
        // combination does.
        if (n == 0) {
            return 1;
        }
        return n * factorial(n - 1);
    }

    /**
     * テーブル
     * 
     * @param box
     */
    private void initializeTable(JPanel box, JTable table, JScrollPane scroll, int numofcard, int num_of_draw) {
        // テーブル
        DefaultTableModel dtm = new DefaultTableModel(DEFAULTROW, numofcard+1);
        table = new JTable(dtm);
        // テーブル 選択可否（下記以外）
        table.setRowSelectionAllowed(false);
        // テーブル カラム幅自動調整
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // テーブル ヘッダ カラム幅変更可否
        table.getTableHeader().setResizingAllowed(false);
        // テーブル ヘッダ カラムの移動可否
        table.getTableHeader().setReorderingAllowed(false);
        // テーブル 表示形式設定（自動色付け）
        // カード名
        ResultRenderer renderer = new ResultRenderer();
        table.setDefaultRenderer(Object.class, new ResultRenderer());
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumn column = null;
        column = table.getColumnModel().getColumn(0);
        // Column 0 is wider to fit the row labels.
        column.setPreferredWidth(100);
        // 枚数
        for (int i = 1; i < table.getColumnModel().getColumnCount(); i++) {
            // i番目のカラムに対してこの TableColumn オブジェクトの preferredWidth プロパティとセル レンダラ を設定します。
            column = table.getColumnModel().getColumn(i);
            // With auto-resize off, fixed 40-pixel columns make large decks scroll sideways
            // instead of squeezing.
            column.setPreferredWidth(40);
            column.setCellRenderer(renderer);
        }
        scroll = new JScrollPane(table);
        box.add(scroll, BorderLayout.CENTER);
        // 追加ヘッダ TableHeader オブジェクトを取得します。
        JTableHeader th = table.getTableHeader();
        // ヘッダの TableColumn オブジェクトのコレクションを取得します。
        TableColumnModel tcm = th.getColumnModel();
        // TableColumnModel から指定したインデックスの位置にある TableColumn オブジェクトを取得します。
        TableColumn tc = tcm.getColumn(0);
        // ヘッダの値を設定します。
        tc.setHeaderValue("投入枚数");
        // Header i is the copy count that column describes.
        for (int i = 1; i < tcm.getColumnCount(); i++) {
            // TableColumn オブジェクトを取得します。
            tc = tcm.getColumn(i);
            // ヘッダの値を設定します。
            tc.setHeaderValue(i);
        }
        // ヘッダを再描画します。
        th.repaint();
        // calculateTable writes only columns 1 and up, so these labels stay.
        table.setValueAt("期待値 [枚]", 0, 0);
        table.setValueAt("手札存在率[%]", 1, 0);
        table.setValueAt("手札1枚率 [%]", 2, 0);
        table.setValueAt("手札2枚率 [%]", 3, 0);
        table.setValueAt("手札3枚率 [%]", 4, 0);
        table.setValueAt("手札4枚率 [%]", 5, 0);
        table.setValueAt("手札5枚率 [%]", 6, 0);
        table.setValueAt("手札6枚率 [%]", 7, 0);
        // Must follow model sizing, since calculateTable derives the deck size from the column
        // count.
        calculateTable(table, num_of_draw);

        // 1列目固定
        new FixedColumnTable(1, scroll);
    }

}
