/*
 * Two persistence-type values; the factory's default is "memory".
 */
package com.evvarel.mqtt.client.constant;

public class TTConstant {

    /** MQTT消息内存存储 */
    public static String CON_PER_MEMORY = "memory";

    /** MQTT消息文件存储 */
    public static String CON_PER_FILE = "file";


}
