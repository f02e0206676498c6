/*
 * Restricts an editable field to the characters in Constant.EDITTEXT_DIGITS and always reports the
 * same input type, so the soft keyboard treats the field as masked text.
 */
package cn.quatevia.listener;

import android.text.method.NumberKeyListener;

import cn.quatevia.object.Constant;

public class TextClassNumber2Listener extends NumberKeyListener {
	 @Override
	    protected char[] getAcceptedChars() {
	        char[] numberChars = (Constant.EDITTEXT_DIGITS).toCharArray();
	        return numberChars;
	    }
	 
	 @Override
	    public int getInputType() {
	        // text class, password variation
	        return 0x00000001 | 0x00000080;
	    }
}
