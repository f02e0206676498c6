package com.evvarel.mqtt.client.client;

import com.evvarel.mqtt.client.exception.MQTTException;
import com.evvarel.smg.core.message.MessageInfo;

public interface TTClient {
    /**
     * 发布
     * @param topic
     * @param qos
     * @param message
     */
    void publish(String topic, int qos, MessageInfo message) throws MQTTException;

    /**
     * 发布
     * @param topic
     * @param qos
     * @param retained
     * @param message
     */
    void publish(String topic, int qos, boolean retained, MessageInfo message) throws MQTTException;

    /**
     * 订阅
     * @param topic
     * @param qos
     */
    void subscribe(String topic, int qos) throws MQTTException;
    /**
     * Topics and QoS values are paired by index and must have equal length.
     */
    void subscribe(String[] topic, int[] qos) throws MQTTException;
    /**
     * Subscribes to each topic at the client's default QoS.
     */
    void subscribe(String[] topic) throws MQTTException;
    void subscribe(String topic) throws MQTTException;
}
