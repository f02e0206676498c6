package com.evvarel.mqtt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.mqtt.client.client.TTClient;
import com.evvarel.mqtt.client.demo.DemoMqttCallback;
import com.evvarel.mqtt.client.demo.SenderDemo;
import com.evvarel.mqtt.client.factory.MqttClientFactory;
import com.evvarel.smg.core.constant.MessageConstant;
import com.evvarel.smg.core.message.MessageInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * Talks to the mosquitto broker on 127.0.0.1:1883 named in _mqtt.properties (started by .ci/run).
 */
public class MqttClientTest {

    @Before
    public void readPropertiesAgain() {
        MqttClientFactory.clean();
    }

    private static MessageInfo message(String content) {
        MessageInfo m = new MessageInfo();
        m.setmAction(MessageConstant.MessageAction.SEND);
        m.setmType(MessageConstant.MessageType.TEXT);
        m.setmContent(content);
        return m;
    }

    @Test
    public void publishedMessageReachesSubscriber() throws Exception {
        final BlockingQueue<MessageInfo> got = new LinkedBlockingQueue<MessageInfo>();
        TTClient receiver = MqttClientFactory.getInstall("test_receiver", "_mqtt.properties", new DemoMqttCallback() {
            @Override
            public void onSubscribe(String topic, MessageInfo message) {
                got.add(message);
            }
        });
        receiver.subscribe("SS_T_test_client", 1);
        TTClient sender = MqttClientFactory.getInstall("test_sender", "_mqtt.properties", null);
        sender.publish("SS_T_test_client", 1, message("余额 30.00"));

        MessageInfo m = got.poll(10, TimeUnit.SECONDS);
        assertNotNull(m);
        assertEquals(MessageConstant.MessageAction.SEND, m.getmAction());
        assertEquals("余额 30.00", m.getmContent());
    }

    @Test
    public void senderDemoShowsArrivingMessage() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            SenderDemo.main(new String[0]);
            MqttClientFactory.getInstall("test_demo_sender", (MqttCallbackListener) null)
                    .publish("SS_T_000000000000050", 1, message("hello"));
            for (int i = 0; i < 100 && !out.toString().contains("---------111"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains("SS_T_000000000000050: hello"));
    }
}
