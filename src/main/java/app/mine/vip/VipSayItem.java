/*
 * Holds one row's avatar drawable id and text for VipSayAdapter.
 */
package app.mine.vip;

public class VipSayItem {
    public int avatarRes;
    public String content;

    public VipSayItem(int avatarRes, String content) {
        this.avatarRes = avatarRes;
        this.content = content;
    }
}
