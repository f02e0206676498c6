package com.evvarel.smg.core.message;

import com.evvarel.smg.core.constant.MessageConstant;

/**
 * TT消息: 行为、类型、ID和内容
 */
public class MessageInfo {

    /** 消息的行为 */
    private MessageConstant.MessageAction mAction;
    /** 消息的类型 */
    private MessageConstant.MessageType mType;
    /** 消息ID */
    private int mId;
    /** 消息的内容 */
    private String mContent;

    public MessageConstant.MessageAction getmAction() {
        return mAction;
    }

    public void setmAction(MessageConstant.MessageAction mAction) {
        this.mAction = mAction;
    }

    public MessageConstant.MessageType getmType() {
        return mType;
    }

    public void setmType(MessageConstant.MessageType mType) {
        this.mType = mType;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }
}
