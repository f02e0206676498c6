/*
 * Checked exception the codecs throw for rejected input or failed conversion, carrying only a
 * message.
 */
package com.evvarel.smg.core.exception;

public class CodecException extends Exception {

    private static final long serialVersionUID = 1L;

    public CodecException() {
        super();
    }
    
    public CodecException(String msg) {
        super(msg);
    }
    
}
