/*
 * Image view that animates a single digit. showImage sets the zero image, then a handler steps
 * through the digit images every 100 ms until the requested digit is reached. Calling showImage
 * again cancels the pending step first, so two runs never interleave.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.quatevia.R;

public class V6NumberImageView extends ImageView {

	private int totalNumber = 0;// 需要显示的最终值
	private int count = 0; // 当前显示的数字值
	private int[] numberDrawable = { R.drawable.v6_number_1,
			R.drawable.v6_number_2, R.drawable.v6_number_3,
			R.drawable.v6_number_4, R.drawable.v6_number_5,
			R.drawable.v6_number_6, R.drawable.v6_number_7,
			R.drawable.v6_number_8, R.drawable.v6_number_9 };
	
	public V6NumberImageView(Context context) {
		super(context);
	}

	public V6NumberImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showImage(int totalNumber){
		handler.removeMessages(11);
		this.count = 0;
		this.totalNumber = totalNumber;
		setImageResource(R.drawable.v6_number_0);
		if(this.totalNumber > 0){
			handler.sendEmptyMessageDelayed(11, 100);
		}
	}
	    
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// numberDrawable[count] holds digit count+1. For totalNumber 3 the steps show 1,
				// then 2, then 3; at that point count 2 is no longer below 2, so the run stops.
				// Values above 9 stop at 9, and 0 or less never starts.
				if(count < 9){
					setImageResource(numberDrawable[count]);
					if(count < totalNumber -1){
						count++;
						handler.sendEmptyMessageDelayed(11, 100);
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
