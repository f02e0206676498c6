/*
 * Adapts Paho callback events to an MqttCallbackListener. Completed deliveries become onPublish,
 * and arriving payloads are decoded with TTMsgCodec and reach onSubscribe only when they decode to
 * a MessageInfo. Unlike the inline callback in AbstractTTClient, it neither logs decode failures
 * nor reconnects.
 */
package com.evvarel.mqtt.client.client;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.smg.core.coder.TTMsgCodec;
import com.evvarel.smg.core.message.MessageInfo;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class TTCallback implements MqttCallback {

    private MqttCallbackListener listener;

    public TTCallback(MqttCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * A connection loss gets no reaction here: no listener call and no reconnect.
     */
    @Override
    public void connectionLost(Throwable throwable) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        // A null listener makes delivery completions silent.
        if (listener != null) {
            listener.onPublish();
        }
    }

    @Override
    public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
        // With no listener, messages are dropped undecoded; a payload that does not decode to a
        // MessageInfo is dropped too, so the connection stays open.
        if(listener!= null) {
            TTMsgCodec ttmsg = new TTMsgCodec();
            Object obj;
            try {
                obj = ttmsg.decode(mqttMessage.getPayload());
            } catch (Exception e) {
                return;
            }
            if (!(obj instanceof MessageInfo)) {
                return;
            }
            MessageInfo messageInfo = (MessageInfo) obj;
            listener.onSubscribe(s, messageInfo);
        }
    }
}
