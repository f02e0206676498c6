/*
 * Mutable holder for a remind mark, a title and a content string; every field is a reference type,
 * so an unset value reads back as null, and nothing is checked on set.
 */
package cn.symenia.quinticble;

public class SharesInfo {
    private Integer sharesRemindMark;
    private String sharesTitle;
    private String sharesContent;

    public Integer getSharesRemindMark() {
        return sharesRemindMark;
    }

    public void setSharesRemindMark(Integer sharesRemindMark) {
        this.sharesRemindMark = sharesRemindMark;
    }

    public String getSharesTitle() {
        return sharesTitle;
    }

    public void setSharesTitle(String sharesTitle) {
        this.sharesTitle = sharesTitle;
    }

    public String getSharesContent() {
        return sharesContent;
    }

    public void setSharesContent(String sharesContent) {
        this.sharesContent = sharesContent;
    }
}
