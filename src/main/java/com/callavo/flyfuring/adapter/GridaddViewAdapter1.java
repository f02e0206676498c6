package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/** The pictures of a team post, in a grid: the same as GridaddViewAdapter. */
public class GridaddViewAdapter1 extends GridaddViewAdapter {

	public GridaddViewAdapter1(Context context, List<Bitmap> bitmaps) {
		super(context, bitmaps);
	}
}
