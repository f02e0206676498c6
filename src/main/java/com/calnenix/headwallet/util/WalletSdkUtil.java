package com.calnenix.headwallet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.calnenix.headwallet.R;

import java.io.InputStream;
import java.util.Calendar;

/**
 * 钱包界面的图片工具：按时段换主背景，省内存地读取资源图片。
 */
public class WalletSdkUtil {

	/**
	 * 按当前时段换背景：6-12点早晨，12-18点下午，18-22点傍晚，其余为夜晚。
	 */
	public static void changeMainBackground(Context context, View view) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int resId;
		if (hour >= 6 && hour < 12) {
			resId = R.drawable.background_gradient_morning;
		} else if (hour >= 12 && hour < 18) {
			resId = R.drawable.background_gradient_afternoon;
		} else if (hour >= 18 && hour < 22) {
			resId = R.drawable.background_gradient_evening;
		} else {
			resId = R.drawable.background_gradient_night;
		}
		view.setBackgroundResource(resId);
	}

	/**
	 * 把界面画成缩小scale倍、模糊radius像素的图，作为它自己的背景（打开下一个界面前的毛玻璃效果）。
	 */
	public static void changeViewMatrix(View view, Context context, int scale, int radius) {
		int w = Math.max(1, view.getWidth() / scale), h = Math.max(1, view.getHeight() / scale);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / scale, 1f / scale);
		view.draw(canvas);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] blurred = new int[pixels.length];
		for (int y = 0; y < h; y++) { // 每个像素取周围radius以内的平均色
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
					for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
						int p = pixels[j * w + i];
						a += p >>> 24;
						r += p >> 16 & 0xFF;
						g += p >> 8 & 0xFF;
						b += p & 0xFF;
						n++;
					}
				}
				blurred[y * w + x] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
			}
		}
		bitmap.setPixels(blurred, 0, w, 0, 0, w, h);
		view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	}

	/** 以RGB_565解码资源图片 */
	public static Bitmap decodeStreamBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
