import java.util.ArrayList;
import java.util.List;

public class TrialCard {
    // カード名
    private String cardname;
    // 枚数
    private int numofcard;
    // カードNoリスト
    private List<Integer> cardNos = new ArrayList<Integer>();
    
    @Override
    public String toString() {
        // The count comes first, so 3 copies of X read as "3枚: X".
        return ""+numofcard+"枚: "+cardname;
    }

    /**
     * カード名のセッター
     * @param cardname セットするカード名
     */
    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    /**
     * 枚数のセッター
     * @param numofcard セットする枚数
     */
    public void setNumofcard(int numofcard) {
        this.numofcard = numofcard;
    }

    /**
     * カード名のゲッター
     * @return カード名
     */
    public String getCardname() {
        return cardname;
    }

    /**
     * 枚数のゲッター
     * @return 枚数
     */
    public int getNumofcard() {
        return numofcard;
    }

    /**
     * カードNoリストのセッター
     * @param cardNos
     */
    public void setCardNos(List<Integer> cardNos) {
        // Keeps the given list itself, so later addCardNo calls also change the caller's list.
        this.cardNos = cardNos;
    }
    
    /**
     * カードNoの添加処理
     * @param checknumber
     */
    public void addCardNo(int checknumber) {
        this.cardNos.add(checknumber);
    }
    
    /**
     * カード存在判定
     * @param drawlist
     * @return カードの存在有無
     */
    public boolean checkExist(List<Integer> drawlist) {
        // True when any drawn number belongs to this card; with no numbers assigned it is always
        // false.
        for(int i=0; i<drawlist.size(); i++) {
            if(this.cardNos.contains(drawlist.get(i))) {
                return true;
            }
        }
        return false;
    }
}
