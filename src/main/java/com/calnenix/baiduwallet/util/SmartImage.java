/*
 * Implementations produce a Bitmap on request, using the given Context to load it.
 */
package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Image abstraction.
 */
public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
