/*
 * Draws a fixed 40dp circular badge: a faint white ring 3dp thick around a white disc whose
 * opacity is set as a percentage through setAlpha(int). The measured size ignores the parent's
 * constraints.
 */
package cn.quatevia.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.quatevia.util.Util;

public class RoundBackground extends View {
	
	Paint paint = new Paint();
	private int alpha = 0;
	/**
	 * An int overload distinct from View.setAlpha(float). It takes a percentage from 0 to 100 that
	 * onDraw scales to 0 to 255; for example, 50 gives 127. The value is used on the next onDraw.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public RoundBackground(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public RoundBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	void init() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

  Context context;
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Both measure specs are ignored; for example, at density 2 the view is always 80 by 80
      // pixels.
      final int width = Util.dipToPx(context, 40);
      final int height = width;
      setMeasuredDimension(width, height);
  }
  
	@Override
	protected void onDraw(Canvas canvas) {
		
		int x = getWidth() / 2;
		int y = x;
		int r = x;
		int innerRadius = r - Util.dipToPx(context, 3);
		
		// Ring opacity is 20 percent: 255 * 20 / 100 = 51.
		paint.setAlpha(255 * 20 / 100);
		// The ring is filled by stroking every integer radius from r down to innerRadius. For
		// example, with r = 40 and a 6px inset, 7 circles are drawn, at radii 40 through 34.
		paint.setStyle(Paint.Style.STROKE);
		//layer 1
		for(int i = r; i >= innerRadius; i--) {
			canvas.drawCircle(x, y, i, paint);
		}
		
		paint.setAlpha(255 * alpha / 100);
		paint.setStyle(Paint.Style.FILL);
		
		canvas.drawCircle(x, y, innerRadius, paint);
	}
}
