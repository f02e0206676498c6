package com.calnenix.headwallet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

	/** 以RGB_565解码资源图片 */
	public static Bitmap decodeStreamBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
