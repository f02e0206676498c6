package cn.quatevia.object;

/**
 * 个推
 */
public class LeftMessagelist {
    public  String msgId;//消息ID
    public  String msgTitle;//消息标题
    /**
     * The status stays a string, so compare it with "0" or "1", not with numbers.
     */
    public  String msgStat;//消息状态    0:未读 1:已读
    public  String msgContent;//消息内容
    public  String sendDt;//推送时间


}
