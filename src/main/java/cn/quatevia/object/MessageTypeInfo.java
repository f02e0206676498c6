package cn.quatevia.object;

/**
 * 消息信息封装对象
 */
public class MessageTypeInfo {
    /**
     * This is the only int field, so it defaults to 0. The others start null.
     */
    public int hint;//消息红点提示
    public String image;//消息图片
    public String title;//消息标题
    public String content;//消息预览内容
    public String time;//消息推送时间
    public String type;//消息对应的参数串

}
