/*
 * A listener whose three callbacks all do nothing, so subscribed messages, deliveries and
 * connection losses are ignored.
 */
package com.evvarel.mqtt.client.demo;

import com.evvarel.mqtt.client.callback.MqttCallbackListener;
import com.evvarel.smg.core.message.MessageInfo;

public class DemoMqttCallback implements MqttCallbackListener {
   @Override
   public void onSubscribe(String topic, MessageInfo message) {

   }


   @Override
   public void onPublish() {

   }

   @Override
   public void connectionLost(Throwable cause) {

   }
}
