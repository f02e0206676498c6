package cn.quatevia.object;

/**
 * 消息推送信息封装对象
 */
public class MessagePushInfo {
    //通知消息
    public String msgSubject;//消息标题
    public String msgSummary;//消息摘要
    public String msgImage;//消息图片
    public String publishTime;//发布时间
    public String data;
    public String msgStyle;//消息样式 0为原生 1为html5
    public String date;
    /**
     * The link and image fields are plain strings, and nothing here checks their format.
     */
    public String link;
}
