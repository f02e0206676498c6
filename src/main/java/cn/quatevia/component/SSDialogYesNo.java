/*
 * Shows a two-button confirmation dialog with an optional title, content text, button labels and
 * image. All of these are copied from fields into the views once, in onCreate, so the setters must
 * be called before the first show. Each button dismisses the dialog and then calls the matching
 * Callback method, so the owner learns the choice only after the dialog is closing. The window
 * behind is dimmed by 70 percent.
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

public class SSDialogYesNo extends Dialog {
	static String TAG = SSDialogYesNo.class.getSimpleName();

	Context context;
	
	TextView title, content;
	TextView cancel, confirm;
	ImageView img;
	
	/**
	 * A null string keeps the layout's default text; only non-null values are applied.
	 */
	String stringTitle, stringContent, stringCancel, stringConfirm;
	int intImg;
	
	Callback callback;
	
	public void setStringCancel(String stringCancel){
		this.stringCancel = stringCancel; 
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
	
	public SSDialogYesNo(Context context, Callback callback) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog1);
		
		title = (TextView) findViewById(R.id.title);
		// The title is switched to visible only when a string was set; otherwise its layout
		// visibility stands.
		if(stringTitle != null){
			title.setVisibility(View.VISIBLE);
			title.setText(stringTitle);		
		}

		content = (TextView) findViewById(R.id.content);
		if(stringContent != null){
			content.setText(stringContent);
		}
		
		cancel = (TextView) findViewById(R.id.cancel);		
		if(stringCancel != null){
			cancel.setText(stringCancel);
		}
		
		confirm = (TextView) findViewById(R.id.confirm);			
		if(stringConfirm != null){
			confirm.setText(stringConfirm);
		}
		
		img = (ImageView) findViewById(R.id.img);
		// The image is made visible only for a positive resource id. An id of 0, the default,
		// keeps the image's state from the layout.
		if(intImg > 0){
			img.setVisibility(View.VISIBLE);
			img.setImageResource(intImg);
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		cancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d(TAG, "cancel clicked");
				
				// Dismissing first means a callback that opens another dialog does so while this
				// one is already closing. The callback must be non-null.
				dismiss();
				
				callback.onCancel();
			}
		});	
	
		confirm.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d(TAG, "confirm clicked");
				
				dismiss();
				
				callback.onConfirm();
			}
		});
	}
	
	public interface Callback {
		public abstract void onCancel();
		public abstract void onConfirm();
	}
}
