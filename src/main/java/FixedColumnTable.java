import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * スクロールペイン内テーブルの先頭列を固定表示する
 */
public class FixedColumnTable {

    /**
     * The first fixedColumns columns leave the scroll pane's table for a second table on the same
     * model, shown as the row header, so they stay at the left while the rest scroll sideways.
     */
    public FixedColumnTable(int fixedColumns, JScrollPane scrollPane) {
        JTable main = (JTable) scrollPane.getViewport().getView();

        // 同じモデルを参照する固定列用テーブル
        JTable fixed = new JTable(main.getModel(), new DefaultTableColumnModel());

        // 先頭列を固定列用テーブルへ移動
        TableColumnModel columns = main.getColumnModel();
        for (int i = 0; i < fixedColumns; i++) {
            TableColumn column = columns.getColumn(0);
            columns.removeColumn(column);
            fixed.getColumnModel().addColumn(column);
        }

        // 行ヘッダと左上角に表示
        fixed.setPreferredScrollableViewportSize(fixed.getPreferredSize());
        scrollPane.setRowHeaderView(fixed);
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixed.getTableHeader());
    }
}
