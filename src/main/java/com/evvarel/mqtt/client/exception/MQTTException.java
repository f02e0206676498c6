package com.evvarel.mqtt.client.exception;

/**
 * MQTT客户端异常
 */
public class MQTTException extends Exception {

    private static final long serialVersionUID = 1L;

    public MQTTException(String msg) {
        super(msg);
    }

}
