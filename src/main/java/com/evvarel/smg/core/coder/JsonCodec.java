/*
 * Performs only the null checks of Codec: null input throws CodecException, and any other input
 * makes encode and decode return null.
 */
package com.evvarel.smg.core.coder;

import com.evvarel.smg.core.exception.CodecException;

public class JsonCodec implements Codec {

    @Override
    public byte[] encode(Object obj) throws CodecException {
        if(obj == null) {
            throw new CodecException("obj is null");
        }
        return null;
    }

    @Override
    public Object decode(byte[] bytes) throws CodecException {
        if(bytes == null) {
            throw new CodecException("bytes is null");
        }
        return null;
    }

}
