package com.evvarel.smg.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvarel.smg.core.coder.TTMsgCodec;
import com.evvarel.smg.core.constant.MessageConstant;
import com.evvarel.smg.core.demo.TestDemo;
import com.evvarel.smg.core.message.MessageInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CodecTest {

    private static MessageInfo message(String content) {
        MessageInfo m = new MessageInfo();
        m.setmAction(MessageConstant.MessageAction.SEND);
        m.setmType(MessageConstant.MessageType.TEXT);
        m.setmContent(content);
        return m;
    }

    @Test
    public void ttFrameRoundTrip() throws Exception {
        TTMsgCodec codec = new TTMsgCodec();
        MessageInfo back = (MessageInfo) codec.decode(codec.encode(message("刷卡 12.50")));
        assertEquals(MessageConstant.MessageAction.SEND, back.getmAction());
        assertEquals(MessageConstant.MessageType.TEXT, back.getmType());
        assertEquals("刷卡 12.50", back.getmContent());
    }

    @Test
    public void emptyMessageDecodes() throws Exception {
        TTMsgCodec codec = new TTMsgCodec();
        MessageInfo back = (MessageInfo) codec.decode(codec.encode(message("")));
        assertEquals(MessageConstant.MessageType.TEXT, back.getmType());
        assertEquals("", back.getmContent());
    }

    @Test
    public void hessianDemoRoundTripsTheUser() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            TestDemo.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").endsWith("基金公司的测试" + System.lineSeparator()));
    }
}
