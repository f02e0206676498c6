package cn.quatevia.object;

public class PushserviceMsgs {
    public String msgType;//消息类型
    public String msgName;//消息名称
    public String msgImgUrl;//消息图片链接
    /**
     * The count is a string, so parse it before any numeric use.
     */
    public String count;//消息数目


}
