/*
 * Shows a single-button alert with an optional title, content text, confirm label and image, all
 * read from fields set before the dialog is first shown. Pressing confirm dismisses the dialog and
 * then notifies the owner through Callback.onConfirm. The setters only store values for onCreate.
 * The exception is setTitleVisible, which changes the title view directly and so works only after
 * onCreate.
 */
package cn.quatevia.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;

public class SSDialogSure extends Dialog {
	static String TAG = SSDialogYesNo.class.getSimpleName();

	Context context;
	
	TextView title, content;
	TextView confirm;
	ImageView img;
	
	String stringTitle, stringContent, stringConfirm;
	int intImg;
	/**
	 * Defaults to true, so the image view is made visible unless setImgEable(false) is called
	 * before the dialog is shown.
	 */
	boolean showImg = true;
	
	Callback callback;
		
	public SSDialogSure(Context context, Callback callback) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.callback = callback;
	}
	
	public void setStringConfirm(String stringConfirm){
		this.stringConfirm = stringConfirm; 
	}
	
	public void setStringContent(String stringContent){
		this.stringContent = stringContent; 
	}
	
	public void setStringTitle(String stringTitle){
		this.stringTitle = stringTitle; 
	}
	
	public void setIntImg(int intImg){
		this.intImg = intImg; 
	}
	
	public void setImgEable(boolean b){
		this.showImg = b;
	}
	/**
	 * Must be called after the dialog is shown, since the title field stays null until onCreate
	 * assigns it.
	 */
	public void setTitleVisible(boolean b) {
		if (b) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog3);
		
		title = (TextView) findViewById(R.id.title);
		// Without a title string, the title keeps the visibility given in the layout.
		if(stringTitle != null){
			title.setVisibility(View.VISIBLE);
			title.setText(stringTitle);		
		}

		content = (TextView) findViewById(R.id.content);
		if(stringContent != null){
			content.setText(stringContent);
		}
		
		confirm = (TextView) findViewById(R.id.confirm);			
		if(stringConfirm != null){
			confirm.setText(stringConfirm);
		}
		
		img = (ImageView) findViewById(R.id.img);
		// An id of 0 means no image was set, which leaves the layout's own drawable.
		if(intImg > 0){
			img.setImageResource(intImg);
		}
		
		if(showImg)
			img.setVisibility(View.VISIBLE);
		else
			img.setVisibility(View.GONE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		confirm.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d(TAG, "confirm clicked");
				
				// Dismissal comes before the callback, so the owner's handler runs with the dialog
				// already closing. The callback must be non-null, or the click throws.
				dismiss();
				
				callback.onConfirm();
			}
		});
	}
	
	public interface Callback {
		public abstract void onConfirm();
	}
}
