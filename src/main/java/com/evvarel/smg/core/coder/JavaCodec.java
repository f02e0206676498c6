/*
 * Encodes and decodes with standard Java object serialization through in-memory byte streams. Null
 * input is rejected with CodecException. Any failure is printed and rethrown as a CodecException
 * carrying only the original message.
 */
package com.evvarel.smg.core.coder;

import com.evvarel.smg.core.exception.CodecException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 使用jdk里面自带的object序列化和反序列化
 */
public class JavaCodec implements Codec {

    @Override
    public byte[] encode(Object obj) throws CodecException{
        if(obj == null) {
            throw new CodecException("obj is null");
        }
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, which lands in the IOException branch.
            oos.writeObject(obj);
            return bos.toByteArray();
        }catch(IOException e) {
            e.printStackTrace();
            throw new CodecException(e.getMessage());
        }
    }

    @Override
    public Object decode(byte[] bytes) throws CodecException{
        if(bytes == null) {
            throw new CodecException("bytes is null");
        }
        try{
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object obj = ois.readObject();
            return obj;
        }catch(Exception e) {
            e.printStackTrace();
            throw new CodecException(e.getMessage());
        }
    }

}
