package com.evvarel.mqtt.client.callback;

import com.evvarel.smg.core.message.MessageInfo;

/**
 * Not called by AbstractTTClient, which reconnects on its own instead.
 */
public interface MqttCallbackListener {

    /**
     * 订阅消息到达回调方法
     * @param topic
     * @param message
     */
    void onSubscribe(String topic, MessageInfo message);

    /**
     * 发布消息到达Broker回调
     */
    void onPublish();

    /**
     * mqtt连接丢失事件
     * @param cause
     */
    void connectionLost(Throwable cause);
}
