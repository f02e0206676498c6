package com.evvarel.smg.core.coder;

import com.evvarel.smg.core.exception.CodecException;

/**
 * 数据的编码和解码接口
 */
public interface Codec {
    /**
     * 将obj对象编码为byte[]数据.
     * @param obj 要编码的对象
     * @return byte数组
     */
    public byte[]  encode(Object obj) throws CodecException;
    
    /**
     * 将byte数组转换为需要的对象
     */
    public Object decode(byte[] bytes) throws CodecException;
}
