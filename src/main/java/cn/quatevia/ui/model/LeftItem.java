/*
 * Holds one left-menu entry as public mutable fields, filled directly or by either constructor.
 * data defaults to an empty string and tips to zero.
 */
package cn.quatevia.ui.model;

/**
 * 左侧菜单项
 */
public class LeftItem {

    public int icon;
    public String title;
    public boolean hint1;
    public String hint;
    public String toUrl;
    public String iconUrl;
    /**
     * the addition data
     */
    public String data = "";
    /**
     * 红点提示
     */
    public int tips = 0;


    public LeftItem() {
    }

    /**
     * This constructor leaves tips at 0 and iconUrl null. The longer one below also sets tips.
     */
    public LeftItem(int icon, String title, boolean hint1, String hint,
                    String toUrl, String data) {
        this.icon = icon;
        this.title = title;
        this.hint1 = hint1;
        this.hint = hint;
        this.toUrl = toUrl;
        this.data = data;
    }

    public LeftItem(int icon, String title, boolean hint1, String hint,
                    String toUrl, String data, int tips) {
        this.icon = icon;
        this.title = title;
        this.hint1 = hint1;
        this.hint = hint;
        this.toUrl = toUrl;
        this.data = data;
        this.tips = tips;
    }


}
