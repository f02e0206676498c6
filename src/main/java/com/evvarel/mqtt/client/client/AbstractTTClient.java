/*
 * Wraps a Paho MqttClient behind the TTClient interface. The constructor copies connection
 * settings from the config into connect options, creates the client with a persistence picked from
 * the config's persistence type, and installs a callback that decodes inbound payloads with
 * TTMsgCodec and hands each MessageInfo to the listener. No connection is opened at construction.
 * Every publish and subscribe first calls reconnect, which connects only when the client is not
 * already connected, so the first such call opens the link. Outgoing MessageInfo values are
 * encoded with the same codec, and Paho and codec failures are rethrown as MQTTException carrying
 * only the message text.
 */
package com.evvarel.mqtt.client.client;

import android.util.Log;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.mqtt.client.config.MqttConfig;
import com.evvarel.mqtt.client.exception.MQTTException;
import com.evvarel.mqtt.client.util.TTUtil;
import com.evvarel.smg.core.coder.TTMsgCodec;
import com.evvarel.smg.core.exception.CodecException;
import com.evvarel.smg.core.message.MessageInfo;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public abstract class AbstractTTClient implements TTClient
{

    protected String clientId = null;
    protected MqttClient client = null;
    /**
     * Built once in the constructor and reused by every connect, so the same credentials, timeouts
     * and clean-session flag apply to each reconnect.
     */
    protected MqttConnectOptions conOpt = null;

    /**
     * 初始化客户端
     * @param config    MQTT配置对象 （MQTT 建立连接超关键参数）
     * @param clientId  运行客户端ID（ 每个实例必须与其他实例完全不同，因为它是服务器的唯一ID）
     * @param listener  MQTT回调接口
     * @throws MqttException    创建异常
     */
    public AbstractTTClient(MqttConfig config, String clientId, final MqttCallbackListener listener ) throws MqttException {
        this.clientId = clientId;
        conOpt = new MqttConnectOptions();
        //如果此选项为true，则客户端和服务器都应丢弃其他客端和服务器的状态(如果有的话)于连接和断开连接。如果此选项为false，则客户端和服务器都应该通的状态的维护客户端断开连接
        conOpt.setCleanSession(config.isCleanSession());
        //设置连接密码
        if(config.getPassword() != null){
            // A null password or user name is skipped, leaving the connect options' own default in
            // place.
            conOpt.setPassword(config.getPassword().toCharArray());
        }
        //设置连接的用户名
        if(config.getUserName() != null){
            conOpt.setUserName(config.getUserName());
        }
        //设置TCP连接超时
        conOpt.setConnectionTimeout(config.getConnectionTimeout());
        //保持连接参数
        conOpt.setKeepAliveInterval(config.getKeepAliveInterval());
        // 创建客户端
        client = new MqttClient(config.getBrokerUrl(), this.clientId,  TTUtil.getClientPer(config.getConPerType()));

        //设置回调函数
        client.setCallback(new MqttCallback() {
            // Runs for each arriving message, with the topic in s.
            @Override
            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                // With no listener, messages are discarded before any decoding work.
                if(listener!= null) {
                    TTMsgCodec ttmsg = new TTMsgCodec();
                    Object obj;
                    try {
                        obj = ttmsg.decode(mqttMessage.getPayload());
                    } catch (Exception e) {
                        Log.w("messageArrived", "payload decode failed", e);
                        return;
                    }
                    // A payload that does not decode to a MessageInfo is logged and dropped
                    // here, so the connection stays open.
                    if (!(obj instanceof MessageInfo)) {
                        Log.w("messageArrived", "payload is not a MessageInfo");
                        return;
                    }
                    MessageInfo messageInfo = (MessageInfo) obj;
                    // Only objects that passed the instanceof check reach the listener, so
                    // onSubscribe never receives a null or foreign type.
                    listener.onSubscribe(s, messageInfo);
                }

            }

            // Fires once per completed outbound delivery and carries no token details to the
            // listener.
            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                if (listener != null) {
                    listener.onPublish();
                }
            }

            // Reconnects once per loss, and only when a listener was supplied. A failed attempt is
            // logged and swallowed, so nothing retries until the next publish or subscribe calls
            // reconnect. The listener's connectionLost is not invoked here.
            @Override
            public void connectionLost(Throwable throwable) {
                if (listener != null) {
                    try {
                        reconnect();
                    } catch (MqttException e) {
                        Log.i("connectionLost", "mqtt断开连接");
                    }
                }
            }
        });
    }


    public void connect() throws MqttException {
        client.connect(conOpt);
    }

    /**
     * The isConnected check lets every publish and subscribe call this unconditionally without
     * reconnecting a live client.
     */
    public void reconnect() throws MqttException {
        // 重新连接
        if (!client.isConnected()) {
            connect();
        }
    }

    /**
     * Only a connected client is disconnected, so calling this on a client that never connected
     * does nothing.
     */
    public void disconnect() throws MqttException {
        if (client.isConnected())
            client.disconnect();
    }

    /**
     * The payload is the TTMsgCodec encoding of the message. The retained flag keeps the
     * MqttMessage default. Both catch branches rethrow with the text only, dropping the original
     * exception as a cause.
     */
    @Override
    public void publish(String topic, int qos, MessageInfo message) throws MQTTException {
        try {
            reconnect();
            MqttMessage mm = new MqttMessage();
            TTMsgCodec ttmsg = new TTMsgCodec();
            mm.setPayload(ttmsg.encode(message));
            mm.setQos(qos);
            client.publish(topic, mm);

        } catch (MqttException e) {
            throw new MQTTException(e.getMessage());
        } catch (CodecException e) {
            throw new MQTTException(e.getMessage());
        }
    }

    /**
     * Same path as the three-argument publish, but also sets the retained flag on the MqttMessage.
     */
    @Override
    public void publish(String topic, int qos, boolean retained, MessageInfo message) throws MQTTException {
        try {
            reconnect();
            MqttMessage mm = new MqttMessage();
            TTMsgCodec ttmsg = new TTMsgCodec();
            mm.setPayload(ttmsg.encode(message));
            mm.setQos(qos);
            mm.setRetained(retained);
            client.publish(topic, mm);

        } catch (MqttException e) {
            throw new MQTTException(e.getMessage());
        } catch (CodecException e) {
            throw new MQTTException(e.getMessage());
        }

    }

    /**
     * All four subscribe overloads follow the same pattern: reconnect, delegate to Paho, and
     * convert an MqttException into MQTTException.
     */
    @Override
    public void subscribe(String topic, int qos) throws MQTTException {
        try {
            reconnect();
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            throw new MQTTException(e.getMessage());
        }
    }

    /**
     * No QoS is given here, so Paho's default subscription QoS applies to every topic.
     */
    @Override
    public void subscribe(String[] topic) throws MQTTException {
        try {
            reconnect();
            client.subscribe(topic);
        } catch (MqttException e) {
            throw new MQTTException(e.getMessage());
        }
    }

    @Override
    public void subscribe(String topic) throws MQTTException {
        try {
            reconnect();
            client.subscribe(topic);
        } catch (MqttException e) {
            throw new MQTTException(e.getMessage());
        }
    }

    /**
     * Topics and QoS levels are paired by index.
     */
    @Override
    public void subscribe(String[] topic, int[] qos) throws MQTTException {
        try {
            reconnect();
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            throw new MQTTException(e.getMessage());
        }
    }
}
