/*
 * Shows a picker dialog with a title, a scrolling WheelView of strings, and cancel and confirm
 * buttons. Their texts and items are read from fields set before the dialog is first shown. While
 * the wheel scrolls, its listener records the latest selection in tmpSelectedIndex. Confirm
 * dismisses the dialog and reports that index; cancel dismisses it and calls only onCancel. The
 * list passed to setWheelItems is held by reference and handed to the wheel in onCreate.
 */
package cn.quatevia.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.quatevia.R;

import java.util.List;

public class SSDialogWheel extends Dialog {
	static String TAG = SSDialogWheel.class.getSimpleName();

	Context context;
	
	TextView title;
	WheelView contentWheel;
	TextView cancel, confirm;
	
	List<String> mList;
	
	String stringTitle, stringCancel, stringConfirm;
	
	Callback callback;
	
	/**
	 * Holds -1 until the wheel reports a selection; after that it holds the adjusted index of the
	 * latest report.
	 */
	int tmpSelectedIndex;
		
	public SSDialogWheel(Context context, Callback callback) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.callback = callback;
		tmpSelectedIndex = -1;
	}
	
	public void setStringCancel(String stringCancel){
		this.stringCancel = stringCancel; 
	}
	
	public void setStringConfirm(String stringConfirm){
		this.stringConfirm = stringConfirm; 
	}
	
	public void setStringTitle(String stringTitle){
		this.stringTitle = stringTitle; 
	}
	
	public void setWheelItems(List<String> items){
		mList = items; 
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_wheel);
		
		title = (TextView) findViewById(R.id.title);
		if(stringTitle != null){
			title.setText(stringTitle);
		}

		contentWheel = (WheelView) findViewById(R.id.wheel_view_wv);
    // 配置
	    if (null != mList && mList.size() > 0) {
        // The wheel is configured only for a non-null, non-empty list. With no items, it is left
        // as inflated, and confirm still reports index 0.
        contentWheel.setVerticalFadingEdgeEnabled(false);
        contentWheel.setHorizontalFadingEdgeEnabled(false);
        contentWheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contentWheel.setOffset(1);
        contentWheel.setItems(mList);
        contentWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex
                                + ", item: " + item);
                // The reported index is stored one lower, so a report of 3 becomes 2; this is the
                // value later passed to onConfirm.
                tmpSelectedIndex = selectedIndex - 1;
            }
        });
    }
		
		cancel = (TextView) findViewById(R.id.cancel);		
		if(stringCancel != null){
			cancel.setText(stringCancel);
		}
		
		confirm = (TextView) findViewById(R.id.confirm);			
		if(stringConfirm != null){
			confirm.setText(stringConfirm);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		cancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d(TAG, "cancel clicked");
				
				dismiss();
				
				callback.onCancel();
			}
		});	
	
		confirm.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d(TAG, "confirm clicked");
				
				// If no selection was reported, or the stored value is -1, index 0 is sent
				// instead, so onConfirm is never given -1.
				if(tmpSelectedIndex == -1){
					tmpSelectedIndex = 0;
				}
				
				// Both buttons dismiss before calling back, and the callback must be non-null.
				dismiss();
				
				callback.onConfirm(tmpSelectedIndex);
			}
		});
	}
	
	public interface Callback {
		public abstract void onCancel();
		public abstract void onConfirm(int selectedIndex);
	}
}
