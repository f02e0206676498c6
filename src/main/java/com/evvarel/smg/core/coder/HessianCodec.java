package com.evvarel.smg.core.coder;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.evvarel.smg.core.exception.CodecException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 使用Hessian序列化和反序列化 (对象须实现Serializable)
 */
public class HessianCodec implements Codec {

    @Override
    public byte[] encode(Object obj) throws CodecException {
        if(obj == null) {
            throw new CodecException("obj is null");
        }
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            HessianOutput ho = new HessianOutput(bos);
            ho.writeObject(obj);
            ho.flush();
            return bos.toByteArray();
        }catch(Exception e) {
            e.printStackTrace();
            throw new CodecException(e.getMessage());
        }
    }

    @Override
    public Object decode(byte[] bytes) throws CodecException {
        if(bytes == null) {
            throw new CodecException("bytes is null");
        }
        try{
            HessianInput hi = new HessianInput(new ByteArrayInputStream(bytes));
            return hi.readObject();
        }catch(Exception e) {
            e.printStackTrace();
            throw new CodecException(e.getMessage());
        }
    }

}
