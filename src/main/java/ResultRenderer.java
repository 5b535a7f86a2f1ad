/*
 * Colors data cells in row 2 and below from light blue for low percentages to light red for high
 * ones; other rows keep the table's background.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * カード投入枚数と手札存在率・期待値テーブルのセルレンダラ
 */
public class ResultRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -4100672856859272722L;

    ResultRenderer() {
        super();
    }

    // カスタムテーブルセルレンダリング
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Reset first because one renderer instance paints many cells, so an earlier cell's color
        // would otherwise carry over.
        setBackground(table.getBackground());

        // ---------------------------------------
        // データ領域着色
        // ---------------------------------------
        if (row >= 2 && column >= 0) {
            // Percentages are bucketed, then hue = (1 - bucket/100) * 240°: under 1% gives 240°,
            // 50% or more gives 0°, and e.g. 25% falls in bucket 80 for 48°.
            double val = Double.valueOf(value.toString());
            if (val < 1) {
                val = 0;
            } else if (1 <= val && val < 5) {
                val = 15;
            } else if (5 <= val && val < 20) {
                val = 50;
            } else if (20 <= val && val < 35) {
                val = 80;
            } else if (35 <= val && val < 50) {
                val = 90;
            } else {
                val = 100;
            }
            val = val / 100;
            val = 1 - val;
            float nval = (float) val * 240.0f / 360.0f;
            Color c = new Color(Color.HSBtoRGB(nval, 0.5f, 1.0f));
            setBackground(c);
        }
        return this;
    }
}
