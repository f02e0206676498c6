/*
 * Swaps the animation shown in a GifView after an empty background step. The resource is chosen by
 * animationType: 0 and 1 share one, and 1001 selects a separate one. Any other type leaves the
 * current animation in place.
 */
package com.callavo.flyfuring.network;

import android.os.AsyncTask;

import cn.quatevia.R;

import com.calnenix.baiduwallet.util.GifView;
import com.callavo.flyfuring.model.WalkDataBean;

import java.util.List;

public class GifviewTask extends AsyncTask<String, String, List<WalkDataBean>> {
	private GifView gifView;
	private int animationType;
	public GifviewTask(GifView gifView, int animationType) {
		this.animationType = animationType;
		this.gifView = gifView;
	}
	
	@Override
	protected List<WalkDataBean> doInBackground(String... params) {

		return null;
	}
	
	/**
	 * Runs on the UI thread, so setMovieResource is always called there.
	 */
	@Override
	protected void onPostExecute(List<WalkDataBean> result) {
		// 更新界面主要部分
		if (animationType == 0) {
			gifView.setMovieResource(R.drawable.syno1);
		}
		if (animationType == 1) {
			gifView.setMovieResource(R.drawable.syno1);
		}
		if (animationType == 2) {
			gifView.setMovieResource(R.drawable.syno4);
		}
		if (animationType == 3) {
			gifView.setMovieResource(R.drawable.syno6);
		}
		if (animationType == 4) {
			gifView.setMovieResource(R.drawable.syno2);
		}
		if (animationType == 1001) {
			gifView.setMovieResource(R.drawable.update_ring);
		}

	}	
}
