package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.calnenix.baiduwallet.activity.R;

/**
 * 播放GIF资源的View（写卡、同步等待动画）。属性：gif 资源，paused 是否暂停。
 */
public class GifView extends View {
	private int movieResourceId;
	private Movie movie;
	private long movieStart;
	private int currentAnimationTime;
	private boolean paused;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
		movieResourceId = array.getResourceId(R.styleable.GifView_gif, -1);
		paused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (movieResourceId != -1) {
			movie = Movie.decodeStream(getResources().openRawResource(movieResourceId));
		}
	}

	public void setMovieResource(int movieResId) {
		this.movieResourceId = movieResId;
		movie = Movie.decodeStream(getResources().openRawResource(movieResourceId));
		requestLayout();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// 继续播放时从暂停的那一帧接着播
		if (!paused) {
			movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration() == 0 ? 1000 : movie.duration();
			currentAnimationTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(currentAnimationTime);
		float scaleX = getWidth() / (float) Math.max(1, movie.width());
		float scaleY = getHeight() / (float) Math.max(1, movie.height());
		canvas.save();
		canvas.scale(scaleX, scaleY);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused && getVisibility() == View.VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
