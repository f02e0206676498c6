package com.evvarel.mqtt.client.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件
 */
public class PropertiesLoader {

    private Properties properties = new Properties();

    /**
     * @param path 配置文件路径
     * @throws IOException 文件不存在或读取失败
     */
    public PropertiesLoader(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * 取值, 没有时返回null
     */
    public String getProperty(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * 取值, 没有时返回默认值
     */
    public String getValue(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInteger(String key, int defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
