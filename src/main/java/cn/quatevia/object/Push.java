/*
 * Reply carrying two lists, PushserviceMsgs and LeftMessagelist entries, plus return code and
 * message.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 从个推服务器获取消息列表
 */
public class Push {
    public  ArrayList<PushserviceMsgs> msgs;

    public  ArrayList<LeftMessagelist> msgList;
    public String returnCode;
    public String returnMsg;
}
