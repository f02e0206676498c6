package com.callavo.flyfuring.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar filled from the left by currentCount / maxCount (a task's steps of its goal). */
public class SpringProgressView extends View {
	private float maxCount = 100;
	private float currentCount;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		if (maxCount > 0) {
			paint.setColor(Color.rgb(0x3c, 0xb3, 0x71));
			canvas.drawRect(0, 0, getWidth() * Math.min(1f, currentCount / maxCount), getHeight(), paint);
		}
	}
}
