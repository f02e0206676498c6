/*
 * Chooses the Paho persistence for an MQTT client from a type string: file persistence under the
 * JVM temp directory when the string equals TTConstant.CON_PER_FILE, and memory persistence
 * otherwise.
 */
package com.evvarel.mqtt.client.util;

import com.evvarel.mqtt.client.constant.TTConstant;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class TTUtil {

    /**
     * 静态方法用来获取 MqttClientPersistence
     */
    public static MqttClientPersistence getClientPer(String clientPerType) {
        String $type = clientPerType;
        // A null or empty type falls back to the memory constant, so it yields MemoryPersistence.
        if ($type == null || "".equals($type)) {
            $type = TTConstant.CON_PER_MEMORY;
        }
       MqttClientPersistence $msp = null;
       //有两种MqttClientPersistence
       //一种是使用文件默认
       if(TTConstant.CON_PER_FILE.equals($type)) {
           String $tmpDir = System.getProperty("java.io.tmpdir");
           $msp = new MqttDefaultFilePersistence($tmpDir);
       }else {
           //一种是使用内存.
           $msp = new MemoryPersistence();
       }
       return $msp;
    }

}
