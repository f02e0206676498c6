/*
 * Encodes MessageInfo objects into a byte frame and back. Byte 0 holds the action code, byte 1 the
 * type code, bytes 2 to 5 an id taken from the content's hash, and the remaining bytes the
 * content. Decoding maps the two codes back to constants through MessageConstant lookups keyed by
 * their decimal strings. ByteUtil does every int, byte and string conversion.
 */
package com.evvarel.smg.core.coder;

import com.evvarel.smg.core.constant.MessageConstant;
import com.evvarel.smg.core.exception.CodecException;
import com.evvarel.smg.core.message.MessageInfo;
import com.evvarel.smg.core.util.ByteUtil;

import java.util.Arrays;

/**
 * TT自定义消息协议解析
 */
public class TTMsgCodec implements Codec {

    @Override
    public Object decode(byte[] bytes) throws CodecException {
        MessageInfo res = null;
        // Null or one-byte input yields null rather than an exception; two to five bytes get past
        // this check but fail the length test below.
        if(bytes != null && bytes.length >=2) {
            res = new MessageInfo();
            int actionVal = ByteUtil.getInt(bytes[0]);
            int typeVal = ByteUtil.getInt(bytes[1]);
            res.setmAction(MessageConstant.MessageActionMap.get(String.valueOf(actionVal)));
            res.setmType(MessageConstant.MessageTypeMap.get(String.valueOf(typeVal)));
            if(bytes.length < 6) {
                throw new CodecException("bytes is error");
            }
            // For a 10-byte frame, bytes 2 to 5 form the id and bytes 6 to 9 the content; a 6-byte
            // frame gives empty content.
            byte[] idbyte = Arrays.copyOfRange(bytes, 2, 6);
            byte[] contentByte = Arrays.copyOfRange(bytes, 6, bytes.length);
            res.setmId(ByteUtil.getInt(idbyte));
            res.setmContent(ByteUtil.getString(contentByte));
        }
        return res;
    }

    @Override
    public byte[] encode(Object obj) throws CodecException {
        byte[] bytes = null;
        // Null also fails instanceof, so it gets the same exception.
        if(!(obj instanceof MessageInfo)) {
            throw new CodecException("obj is not MessageInfo Type");
        }
        MessageInfo message = (MessageInfo)obj;
        bytes = encode(message.getmAction(), message.getmType(), message.getmContent());
        return bytes;
    }

    /**
     * 将消息的行为、类型和内容转化为对应的byte消息;
     * 0,1表示消息的行为和类型;
     * 2-5表示的是ID
     * 后面的是消息的内容
     */
    private byte[] encode(MessageConstant.MessageAction action, MessageConstant.MessageType type, String message) {
        //构建消息的字节头和身体;
        byte[] bytes = null;
        // Null or empty content yields a 6-byte frame whose id bytes stay zero, since a new Java
        // byte array is zero-filled.
        if(message == null || "".equals(message)) {
            bytes = new byte[6];
            bytes[0] = ByteUtil.getByte(action.getCode());//行为
            bytes[1] = ByteUtil.getByte(type.getCode());//类型
        }else {
            // The id is the content's hashCode, so identical content always gets the identical id.
            int messageId = message.hashCode();
            byte[] idBytes = ByteUtil.getBytes(messageId);
            byte[] messageBytes = ByteUtil.getBytes(message);
            int totalLen = 2 + idBytes.length + messageBytes.length;
            bytes = new byte[totalLen];
            bytes[0] = ByteUtil.getByte(action.getCode());
            bytes[1] = ByteUtil.getByte(type.getCode());
            int i = 0;
            while(i < idBytes.length) {
                bytes[2+i] = idBytes[i];
                i++;
            }
            i = 0;
            // Content is copied from offset 6, which matches the decoder only when
            // ByteUtil.getBytes(int) returns 4 bytes. For content encoding to 3 bytes, the frame
            // is 2 + 4 + 3 = 9 bytes.
            while(i < messageBytes.length) {
                bytes[6+i] = messageBytes[i];
                i++;
            }
        }
        System.out.println(" byte len = " + bytes.length);
        return bytes;
    }

}
