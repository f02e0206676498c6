/*
 * Builds time-of-day backgrounds from four drawables cached in static fields, with the day split
 * into six-hour periods starting at 0, 6, 12 and 18. Each period is paired with the one before it,
 * and getCurrBackground cross-fades the pair by how far the clock is into the period. Every public
 * method calls loadDrawable first, so the cache fills on first use and all results share the same
 * drawable objects.
 */
package cn.quatevia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import cn.quatevia.R;

public class BgTransitionUtil {
	static final int HOUR_NIGHT = 0;
	static final int HOUR_MORNING = 6;
	static final int HOUR_AFTERNOON = 12;
	static final int HOUR_EVENING = 18;
	
	public static Drawable bgDrawable;
	
	static Drawable morningDrawable = null;
	static Drawable afetrnoonDrawable = null;
	static Drawable eveningDrawable = null;
	static Drawable nightDrawable = null;
	
	public static Drawable getBgFront(Context ctx, int hour) {
		loadDrawable(ctx);
		return hour >= HOUR_EVENING? eveningDrawable: hour >= HOUR_AFTERNOON? afetrnoonDrawable: hour >= HOUR_MORNING? morningDrawable: nightDrawable;
	}
	
	/**
	 * Returns the drawable of the period before the current one, wrapping night back to evening.
	 */
	public static Drawable getBgBack(Context ctx, int hour) {
		loadDrawable(ctx);
		return hour >= HOUR_EVENING? afetrnoonDrawable: hour >= HOUR_AFTERNOON? morningDrawable: hour >= HOUR_MORNING? nightDrawable: eveningDrawable;
	}
	
	public static LayerDrawable getCurrBackground(Context ctx, int hour, int min) {
		LayerDrawable bg = null;
		// each period spans six hours; progress is the percentage elapsed within it
		if (hour >= HOUR_EVENING) {
			int prog = ((hour - HOUR_EVENING) * 60 + min) * 100 / (6 * 60);
			bg = merge(ctx, R.drawable.evening_background, R.drawable.afternoon_background, prog);
		} else if (hour >= HOUR_AFTERNOON) {
			// For 15:30 this is (3*60+30)*100/360 = 58, so merge gives the afternoon layer alpha
			// 147 and the morning layer 107.
			int prog = ((hour - HOUR_AFTERNOON) * 60 + min) * 100 / (6 * 60);
			bg = merge(ctx, R.drawable.afternoon_background, R.drawable.morning_background, prog);
		} else if (hour >= HOUR_MORNING) {
			int prog = ((hour - HOUR_MORNING) * 60 + min) * 100 / (6 * 60);
			bg = merge(ctx, R.drawable.morning_background, R.drawable.night_background, prog);
		} else {
			// HOUR_NIGHT is 0, so this is hour*60+min; 03:00 gives 50.
			int prog = ((hour + HOUR_NIGHT) * 60 + min) * 100 / (6 * 60);
			bg = merge(ctx, R.drawable.night_background, R.drawable.evening_background, prog);
		}
		return bg;
	}
	
	public static LayerDrawable merge(Context ctx, int fgBgResId, int bgBgResId, int prog) {
		loadDrawable(ctx);
		Drawable fgd = getDrawable(fgBgResId);
		Drawable bgd = getDrawable(bgBgResId);
		// setAlpha changes the cached shared drawables, so these alphas also show on anything
		// getBgFront or getBgBack returned; LayerDrawable draws the first layer underneath.
		fgd.setAlpha(prog * 255 / 100);
		bgd.setAlpha((100 - prog) * 255 / 100);
		Drawable[] array = new Drawable[] {
				fgd, bgd
		};

		LayerDrawable bg = new LayerDrawable(array);
        return bg;
    }

	/**
	 * Any id other than the three named ones maps to the night drawable.
	 */
	static Drawable getDrawable(int bgResid) {
        return bgResid == R.drawable.morning_background? morningDrawable:
                bgResid == R.drawable.afternoon_background? afetrnoonDrawable:
                bgResid == R.drawable.evening_background? eveningDrawable: nightDrawable;
	}
	
	/**
	 * Each drawable is loaded once per process; the context's resources are used only while a slot
	 * is still null.
	 */
	static void loadDrawable(Context ctx) {
		Resources r = ctx.getResources();
        if (morningDrawable == null) {
        	morningDrawable = r.getDrawable(R.drawable.morning_background);
        }
        if (afetrnoonDrawable == null) {
        	afetrnoonDrawable = r.getDrawable(R.drawable.afternoon_background);
        }
        if (eveningDrawable == null) {
        	eveningDrawable = r.getDrawable(R.drawable.evening_background);
        }
        if (nightDrawable == null) {
        	nightDrawable = r.getDrawable(R.drawable.night_background);
        }
	}
	
}
