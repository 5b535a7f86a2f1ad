/*
 * Gaining focus selects all of a formatted field's text so typing replaces it; losing focus makes
 * the DDraw passed in recalculate card counts.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;

/**
 * フォーカス取得時にテキスト自動選択&フォーカス喪失時に枚数再計算するためのアダプタ処理
 */
public class MyFocusAdapter extends FocusAdapter{
    private DDraw parent;
    
    public MyFocusAdapter(DDraw ddraw) {
        this.parent = ddraw;
    }
    
    @Override
    public void focusLost(FocusEvent e) {
        parent.recalcNumOfCard();
    }

    
    @Override
    public void focusGained(FocusEvent e) {
        ((JFormattedTextField)e.getComponent()).selectAll();
    }

}
