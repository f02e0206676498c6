package com.evvarel.mqtt.client.config;

/**
 * MQTT连接配置
 */
public class MqttConfig {

    /** Broker地址, 如 tcp://host:1883 */
    private String brokerUrl;
    private String userName;
    private String password;
    private boolean cleanSession;
    /** TCP连接超时(秒) */
    private int connectionTimeout;
    /** 心跳间隔(秒) */
    private int keepAliveInterval;
    /** 消息存储方式, 见 TTConstant */
    private String conPerType;

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public String getConPerType() {
        return conPerType;
    }

    public void setConPerType(String conPerType) {
        this.conPerType = conPerType;
    }
}
