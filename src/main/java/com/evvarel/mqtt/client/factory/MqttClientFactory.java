/*
 * Builds TTClient instances after validating a MqttConfig, and keeps the last accepted config in a
 * static field. The path-based overload reads broker URL, credentials, clean-session, timeouts and
 * persistence type from a properties file, fills in defaults, then delegates to the config-based
 * overload. The listener-only overload passes the fixed file name. Once a config is cached,
 * path-based calls reuse it and skip the file until clean() clears it. The returned clients are
 * not yet connected; they connect on their first publish or subscribe.
 */
package com.evvarel.mqtt.client.factory;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.mqtt.client.client.DefaultMqttClient;
import com.evvarel.mqtt.client.client.TTClient;
import com.evvarel.mqtt.client.config.MqttConfig;
import com.evvarel.mqtt.client.config.PropertiesLoader;
import com.evvarel.mqtt.client.exception.MQTTException;

import java.io.IOException;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * MQTT 客户端创建工厂类
 **/
public class MqttClientFactory {

    /**
     * The file name used by the two-argument getInstall.
     */
    private static String PropertiesName = "_mqtt.properties";

    /**
     * Shared by every call in the process. It is assigned before the client is constructed, so a
     * config stays cached even when client creation then fails.
     */
    private static MqttConfig config = null;

    /**
     * Rejects a null config, an empty broker URL, a non-positive connection timeout or keep-alive,
     * and an empty persistence type. User name, password and clean-session are not checked.
     */
    private static void checkConfig(MqttConfig config) throws MQTTException {
        if (config == null) {
            throw new MQTTException("配置对象不能为空");
        } else if (config.getBrokerUrl() == null || "".equals(config.getBrokerUrl())) {
            throw new MQTTException("配置参数错误");
        } else if (config.getConnectionTimeout() <= 0 || config.getKeepAliveInterval() <= 0) {
            throw new MQTTException("配置参数错误");
        } else if (config.getConPerType() == null || "".equals(config.getConPerType())) {
            throw new MQTTException("配置参数错误");
        }
    }



    /**
     * 获取MQTT客户端对象
     * @param clientID          此客户端在向每个MQTT服务器注册时用来识别
     *                              每个客户端ID必须唯一、或未定义，而不是重复使用现有的客户端ID
     * @param config            连接参数
     * @param listener          回调接口
     * @return                  TTClient 实例
     * @throws MQTTException    建立连接异常
     */
    public static TTClient getInstall(String clientID, MqttConfig config, MqttCallbackListener listener) throws MQTTException {
        if (config == null || clientID == null || "".equals(clientID)) {
            throw new MQTTException("MQTT连接参数为空");
        }
        checkConfig(config);
        // Caching happens only after validation passes, so an invalid config never replaces the
        // cached one.
        MqttClientFactory.config = config;
        try {
            // A Paho exception during creation is printed and replaced by a generic MQTTException
            // without the original cause.
            return new DefaultMqttClient(config, clientID, listener);
        } catch (MqttException e) {
            e.printStackTrace();
            throw new MQTTException("MQTT连接错误");
        }
    }

    /**
     * 获取客户端对象，并指定配置文件路径
     * @param clientID              此客户端在向每个MQTT服务器注册时用来识别
     *                                  每个客户端ID必须唯一、或未定义，而不是重复使用现有的客户端ID
     * @param propertiesPath        配置文件路径
     * @param listener              回调接口
     * @return                      TTClient 实例
     * @throws MQTTException        建立连接异常
     */
    public static TTClient getInstall(String clientID, String propertiesPath, MqttCallbackListener listener) throws MQTTException {
        if (clientID == null || "".equals(clientID)) {
            throw new MQTTException("ClientID不能为空");
        } else if (config != null) {
            return getInstall(clientID, config, listener);
        } else {
            if (propertiesPath == null || "".equals(propertiesPath)) {
                throw new MQTTException("配置文件路径不能为空");
            } else {
                PropertiesLoader ploader;
                try {
                    ploader = new PropertiesLoader(propertiesPath);
                } catch (IOException e) {
                    throw new MQTTException("加载配置文件错误，文件路径："+propertiesPath);
                }

                if (ploader == null) {
                    throw new MQTTException("加载配置文件错误，文件路径："+propertiesPath);
                } else {
                    // When the loader returns no value, clean session falls back to false,
                    // connection timeout and keep-alive to 20, and persistence type to "memory".
                    // Broker URL, password and user name have no fallbacks here.
                    MqttConfig config = new MqttConfig();
                    config.setBrokerUrl(ploader.getProperty("brokerUrl"));
                    config.setPassword(ploader.getProperty("password"));
                    config.setUserName(ploader.getProperty("userName"));
                    config.setCleanSession(ploader.getBoolean("cleanSession", false));
                    config.setConnectionTimeout(ploader.getInteger("connectionTimeout", 20));
                    config.setKeepAliveInterval(ploader.getInteger("keepAliveInterval", 20));
                    config.setConPerType(ploader.getValue("conPerType", "memory"));
                    return getInstall(clientID, config, listener);
                }
            }
        }
    }

    /**
     * 获取MQTT客户端对象
     * @param clientID      此客户端在向每个MQTT服务器注册时用来识别
     *                          每个客户端ID必须唯一、或未定义，而不是重复使用现有的客户端ID
     * @param listener      连接对象
     * @return              TTClient 实例
     * @throws MQTTException    建立连接异常
     */
    public static TTClient getInstall(String clientID, MqttCallbackListener listener) throws MQTTException {
        // The default file is read only when no config is cached yet.
        return getInstall(clientID, PropertiesName, listener);
    }

    /**
     * 清理设置, 重新加载配置对象
     */
    public static void clean() {
        // After this, the next path-based call reloads its file. Clients already created keep
        // their own connect options.
        config = null;
    }
}
