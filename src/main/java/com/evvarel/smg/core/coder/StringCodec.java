/*
 * Converts any object to bytes through its toString and decodes bytes back into a String,
 * rejecting null input with CodecException.
 */
package com.evvarel.smg.core.coder;

import com.evvarel.smg.core.exception.CodecException;

/**
 * 简单字符串的序列化和反序列化
 */
public class StringCodec implements Codec {

    @Override
    public byte[] encode(Object message) throws CodecException {
        if(message == null) {
            throw new CodecException("obj is null");
        }
        // getBytes and new String use the platform default charset, so both ends must share it for
        // non-ASCII text to round-trip.
        byte[] data  = message.toString().getBytes();
        return data;
    }

    @Override
    public Object decode(byte[] bytes) throws CodecException {
        if(bytes == null) {
            throw new CodecException("bytes is null");
        }
        return new String(bytes);
    }

}
