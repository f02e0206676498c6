package com.evvarel.smg.core.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * TT消息的行为和类型; 消息的第0、1字节是它们的编码
 */
public class MessageConstant {

    /** 消息的行为 */
    public enum MessageAction {
        /** 发送 */
        SEND(1);

        private int code;

        MessageAction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** 消息的类型 */
    public enum MessageType {
        /** 文本 */
        TEXT(1);

        private int code;

        MessageType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** 按编码(十进制字符串)查找行为 */
    public static Map<String, MessageAction> MessageActionMap = new HashMap<String, MessageAction>();

    /** 按编码(十进制字符串)查找类型 */
    public static Map<String, MessageType> MessageTypeMap = new HashMap<String, MessageType>();

    static {
        for (MessageAction action : MessageAction.values()) {
            MessageActionMap.put(String.valueOf(action.getCode()), action);
        }
        for (MessageType type : MessageType.values()) {
            MessageTypeMap.put(String.valueOf(type.getCode()), type);
        }
    }
}
