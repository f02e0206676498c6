/*
 * Creates a client from the default properties file, with a listener that prints each received
 * topic and content and marks each completed delivery. It then subscribes to one topic at QoS 0.
 */
package com.evvarel.mqtt.client.demo;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.mqtt.client.client.TTClient;
import com.evvarel.mqtt.client.exception.MQTTException;
import com.evvarel.mqtt.client.factory.MqttClientFactory;
import com.evvarel.smg.core.message.MessageInfo;

/**
 * 发送方示例
 **/
public class SenderDemo {

    public static void main(String[] args) throws InterruptedException {
        try {
            // Uses the default properties file, unless a config is already cached in the factory.
            TTClient client = MqttClientFactory.getInstall("lcws_1",new MqttCallbackListener() {
                @Override
                public void onSubscribe(String topic, MessageInfo message) {
                    System.out.println("---------111--------------" + topic + ": " + message.getmContent());
                }

                @Override
                public void onPublish() {
                    System.out.println("-------222----------------");
                }

                @Override
                public void connectionLost(Throwable cause) {

                }
            });
            // This first subscribe also opens the connection, because subscribe calls reconnect
            // beforehand.
            client.subscribe("SS_T_000000000000050", 0);
        } catch (MQTTException e1) {
            e1.printStackTrace();
        }
    }

}
