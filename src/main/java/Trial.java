/*
 * Runs a Monte Carlo draw simulation on its own thread. The deck is the numbers 1 to num_of_deck,
 * and setCardlist gives each tracked card its own numbers. Each trial shuffles the deck, takes the
 * first num_of_draw numbers as the hand, and increments the counter for the bitmask of cards that
 * appeared. When trials finish or running turns false, sumCntlist turns these exact-pattern counts
 * into at-least counts and TrialResult.writeResult displays them.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JProgressBar;

public class Trial extends Thread{
    // 試行回数
    private int num_of_trial;
    // デッキ総数
    private int num_of_deck;
    // 引く枚数
    private int num_of_draw;
    // 試行対象カードリスト
    private List<TrialCard> cardlist;
    // デッキ
    private List<Integer> deck = new ArrayList<Integer>();
    // 引いたカード
    private List<Boolean> drawflgs;
    
    // カードの絞り込み結果確率
    private List<Integer> cntlist;
    /**
     * For a nonzero pattern, the trials in which at least those cards were drawn.
     */
    private List<Integer> cntlist_sum;

    private TrialResult tr;
    private JProgressBar jp;
    /**
     * Read by the worker each trial, so setRunning(false) from another thread stops it early. It
     * is null until start(JProgressBar, TrialResult) sets it, so the thread must be launched
     * through that method.
     */
    volatile Boolean running;
    
    public Trial() {
        cardlist = new ArrayList<TrialCard>();
        cntlist = new ArrayList<Integer>();
        cntlist_sum = new ArrayList<Integer>();
        drawflgs = new ArrayList<Boolean>();
    }
    
    /**
     * Call setNum_of_deck first, because the deck is built from it. Cards get consecutive numbers:
     * counts 3 and 2 give 1-3 and 4-5, and the rest count as other cards. Each card's numbers are
     * assigned afresh on every call, so reused TrialCard objects keep no numbers from a past run.
     */
    public void setCardlist(List<TrialCard> cardlist) {
        this.cardlist = cardlist;
        deck.clear();
        // デッキを作成
        for(int i=0;i<num_of_deck;i++) {
            deck.add(i+1);
        }
        // プールカードのカードNoを振り直し
        int checknumber = 1;
        for(int i=0;i<cardlist.size(); i++) {
            TrialCard tc = cardlist.get(i);
            int n = tc.getNumofcard();
            tc.setCardNos(new ArrayList<Integer>());
            for(int j=0; j<n; j++) {
                tc.addCardNo(checknumber);
                checknumber++;
            }
        }
        // Sized from cardlist.size(), so it must follow the cardlist assignment.
        initCntlist();
    }
    
    public void setNum_of_deck(int num_of_deck) {
        this.num_of_deck = num_of_deck;
    }

    public void setNum_of_draw(int num_of_draw) {
        this.num_of_draw = num_of_draw;
    }

    public void setNum_of_trial(int num_of_trial) {
        this.num_of_trial = num_of_trial;
    }

    @Override
    public void run() {
        for(int i=0; i<num_of_trial; i++) {
            if(!running) {
                // Keeps only completed trials, so percentages are computed over what actually ran.
                num_of_trial = i;
                break;
            }
            jp.setValue(i);
            Collections.shuffle(deck);
            checkCard();
            // カウントアップ
            int cntidx = drawflgsToBin(drawflgs);
            cntlist.set(cntidx, (cntlist.get(cntidx)+1));
        }
        jp.setValue(num_of_trial);
        // 結果表示
        showResult();
    }
    
    public void start(JProgressBar jp, TrialResult tr) {
        this.jp = jp;
        this.tr = tr;
        running = true;
        // Thread.start works once per object, so each Trial runs a single simulation.
        start();
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }

    void showResult() {
        // 抽出数別の合算
        sumCntlist();
        tr.writeResult(num_of_deck, num_of_draw, num_of_trial, cardlist, cntlist_sum);
    }

    /**
     * カード存在判定
     */
    private void checkCard() {
        List<Integer> drawlist=new ArrayList<Integer>();
        // 引いたカードリスト作成
        for(int i=0;i<num_of_draw; i++) {
            // The first num_of_draw numbers of the shuffled deck form the hand; num_of_draw must
            // not exceed num_of_deck.
            drawlist.add(deck.get(i));
        }
        // カード存在フラグを初期化
        initDrawflgs();
        // 各カードの存在判定
        for(int i=0; i<cardlist.size();i++) {
            TrialCard tc = cardlist.get(i);
            // カードが入っていたら
            if(tc.checkExist(drawlist)) {
                // Flags follow cardlist order, which fixes the bit order used by drawflgsToBin.
                drawflgs.set(i, true);
            }
        }
    }
    
    private void initCntlist() {
        // カウントリストを初期化
        cntlist.clear();
        // One counter per subset of tracked cards, e.g. 3 cards give 8 counters, 0 to 7.
        int pattern = (int)Math.pow(2, cardlist.size());
        for(int i=0; i<pattern; i++) {
            cntlist.add(0);
        }
    }
    
    private void initDrawflgs() {
        // カード存在フラグを初期化
        drawflgs.clear();
        for(int i=0;i<cardlist.size();i++) {
            drawflgs.add(false);
        }
    }

    /**
     * カード存在フラグ2進数変換
     * @param drawflgs
     * @return 2進数結果
     */
    public static int drawflgsToBin(List<Boolean> drawflgs) {
        int bin = 0;
        for(int i=0;i<drawflgs.size();i++) {
            if(drawflgs.get(i)) {
                // Adds 2^i for card i; the compound assignment casts the double sum back to int.
                bin += Math.pow(2, i);
            }
        }
        return bin;
    }
    
    /**
     * 2進数→カード存在フラグ変換
     * @param bin 2進数
     * @param max 最大コンボ数
     * @return　カード存在フラグ
     */
    public static List<Boolean> binToDrawflg(int bin, int max) {
        List<Boolean> drawflg = new ArrayList<Boolean>();
        // toBinaryString drops leading zeros, so the string is left-padded to max digits. Index i
        // reads the i-th character from the right, e.g. bin 5, max 3 gives [true, false, true].
        String binary = Integer.toBinaryString(bin);
        if(binary.length()<max) {
            int addcnt = max - binary.length();
            for(int i=0; i<addcnt; i++) {
                binary = 0+binary;
            }
        }
        for(int i=0;i<binary.length(); i++) {
            if(binary.charAt(binary.length()-1-i)=='1') {
                drawflg.add(i, true);
            }
            else {
                drawflg.add(i,false);
            }
        }
        
        return drawflg;
    }

    public int getNum_of_deck() {
        return num_of_deck;
    }

    public int getNum_of_draw() {
        return num_of_draw;
    }

    public int getNum_of_trial() {
        return num_of_trial;
    }
    
    /**
     * 枚数別の合算処理
     */
    private void sumCntlist() {
        //cntlistコピー
        for(int i=0; i<cntlist.size(); i++) {
            cntlist_sum.add(cntlist.get(i));
        }
        //枚数別合算
        for(int i=0;i<cntlist_sum.size();i++) {
            // Starts from pattern i's own count and adds each pattern j with more cards that has
            // all of i's cards. Cards A (bit 0) and B (bit 1) with exact counts none 10, A 20, B
            // 30, both 40 give sums 10, 60, 70, 40.
            int sum = cntlist.get(i);
            for(int j=0; j<cntlist.size(); j++ ) {
                //枚数
                int bc1 = Integer.bitCount(j);
                int bc2 = Integer.bitCount(i);
                //カードフラグ
                List<Boolean> flg1 = binToDrawflg(j, cntlist.size());
                List<Boolean> flg2 = binToDrawflg(i, cntlist.size());
                // Ends true only when i has at least one card and all are in j. For i = 0 it stays
                // false, so the no-card count stays exact.
                Boolean tf = false;
                for(int k=0; k<flg1.size(); k++) {
                    if(flg2.get(k)) {
                        if(flg1.get(k)) {
                            tf = true;
                        }
                        else {
                            tf = false;
                            break;
                        }
                    }
                }
                if(bc1>bc2&&tf) {
                    //枚数合算
                    sum+=cntlist.get(j);
                }
            }
            cntlist_sum.set(i, sum);
        }
    }
}
