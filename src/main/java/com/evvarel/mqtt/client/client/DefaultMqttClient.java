package com.evvarel.mqtt.client.client;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.mqtt.client.config.MqttConfig;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Adds nothing to AbstractTTClient; the factory returns this type. Construction does not connect.
 */
public class DefaultMqttClient extends AbstractTTClient {
    /**
     * 初始化客户端
     * @param config    MQTT配置对象 （MQTT 建立连接超关键参数）
     * @param clientId  运行客户端ID（ 每个实例必须与其他实例完全不同，因为它是服务器的唯一ID）
     * @param listener  MQTT回调接口
     * @throws MqttException    创建异常
     */
    public DefaultMqttClient(MqttConfig config, String clientId, MqttCallbackListener listener) throws MqttException {
        super(config, clientId, listener);
    }
}
