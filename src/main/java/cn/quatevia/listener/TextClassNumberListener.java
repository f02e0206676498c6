/*
 * Applies the same character filter as the fixed-type variant, but the input type reported to the
 * keyboard is the one the caller passes when constructing it.
 */
package cn.quatevia.listener;

import android.text.method.NumberKeyListener;

import cn.quatevia.object.Constant;

public class TextClassNumberListener extends NumberKeyListener {
	/**
	 * The 0x90 initializer never survives construction, because the only constructor overwrites
	 * it.
	 */
	int type = 0x00000090;
	
	public TextClassNumberListener(int type){
		this.type = type;
	}
	
	@Override
	protected char[] getAcceptedChars() {
		char[] numberChars = (Constant.EDITTEXT_DIGITS).toCharArray();
		return numberChars;
	}

	 @Override
	public int getInputType() {
		 return type;
	}

}
