/*
 * Window with a scrolling text area that reports a finished simulation. writeResult takes Trial's
 * counts and groups the patterns by how many cards they hold, from 0 up to the number of tracked
 * cards. It prints one line per pattern with card names, percentage and raw count, replacing any
 * earlier text.
 */
import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * 試行結果表示窓
 */
public class TrialResult extends JFrame {

    private static final long serialVersionUID = 1L;
    private JPanel contentPane;
    private JTextArea textArea;
    
    //ウィンドウ表示位置:X,Y
    public static final int DEFAULT_WINDOW_X = 420;
    public static final int DEFAULT_WINDOW_Y = 100;

    //コンポーネントサイズ:幅
    public static final int DEFAULT_WINDOW_W = 600;
    
    //コンポーネントサイズ:高
    public static final int DEFAULT_WINDOW_H = 480;

    public TrialResult(int x, int y, int w, int h) {
        setTitle("ドローシミュレーション結果");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBounds(x, y, w, h);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BorderLayout(0, 0));
        setContentPane(contentPane);
        
        textArea = new JTextArea();
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        contentPane.add(scrollPane, BorderLayout.CENTER);
    }
    
    public void writeResult(int num_of_deck, int num_of_draw, int num_of_trial,  List<TrialCard> cardlist, List<Integer> cntlist_sum) {
        StringBuffer sb = new StringBuffer();
        sb.append("===Result===\n");
        sb.append("Deck :" + num_of_deck+"\n");
        sb.append("Draw :" + num_of_draw+"\n");
        sb.append("Try  :" + num_of_trial+"\n\n");
        //表示結果のまとめ順，最大コンボ数
        int max_combo = cardlist.size();
        // Group 0 holds only pattern 0, a hand with none of the tracked cards. Each group i lists
        // patterns of exactly i cards in ascending index order, e.g. for cards A, B, C group 2
        // shows A + B, A + C, B + C.
        for(int i=0; i<=max_combo; i++) {
            //各コンボ
            if(i==0){
                sb.append("\n=== どのカードも引けない確率 ======\n");
            }
            else {
                sb.append("\n=== "+i+"枚コンボ =============\n");
            }
            //各組み合わせ
            for(int j=0; j<cntlist_sum.size(); j++) {
                if(Integer.bitCount(j)==i) {
                    //結果
                    double p = (double)cntlist_sum.get(j)/num_of_trial*100;
                    //組み合わせ番号→カード存在フラグ
                    List<Boolean> drawflg = Trial.binToDrawflg(j, max_combo);
                    Boolean first = true;
                    for(int k=0; k<drawflg.size(); k++) {
                        //カードが存在する場合
                        if(drawflg.get(k)) {
                            if(!first) {
                                sb.append(" + ");
                            }
                            String cn = cardlist.get(k).getCardname();
                            sb.append(cn);
                            first = false;
                        }
                    }
                    //末尾
                    if(i!=0) {
                        sb.append(" : ");
                    }
                    sb.append(String.format("%2.2f", p)+"% ");
                    sb.append("("+cntlist_sum.get(j)+"/"+num_of_trial+")\n");
                }
            }
        }
        String resultlog = sb.toString();
        textArea.setText(resultlog);
    }
}
