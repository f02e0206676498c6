/*
 * Shows a bottom-anchored dialog for choosing male or female. Tapping an image stores the choice
 * in value and highlights it. Only the confirm button copies value into selectedValue before
 * dismissing. Because the dialog is its own dismiss listener, every way of closing ends in
 * onDismiss. onDismiss forwards to the external listener and then reports selectedValue, which is
 * -1 unless confirm was pressed. showDialog applies the window layout before showing.
 */
package cn.quatevia.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.quatevia.R;
import cn.quatevia.object.Constant;

public class DialogChangeGender extends Dialog implements DialogInterface.OnDismissListener{

	private Activity context;
	private DialogInterface.OnDismissListener dismissCallback ;
	/**
	 * value tracks the current pick and is seeded by the constructor. selectedValue stays -1 until
	 * confirm is pressed, and it is what the callback receives.
	 */
	private int value = -1;
	private int selectedValue = -1;
	private IGenderCallBack genderChangeCallBack;
	private ImageView boy;
	private ImageView girl;



	public DialogChangeGender(Activity context) {
		super(context);
		this.context = context;
	}
	public DialogChangeGender(Activity context, int theme ,int value ,IGenderCallBack genderChangeCallBack, DialogInterface.OnDismissListener dismissCallBack) {
		super(context, theme);
		this.context = context;
		this.value = value;
		this.dismissCallback = dismissCallBack;
		this.genderChangeCallBack = genderChangeCallBack;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_change_gender);
	    // With itself as dismiss listener, cancel, confirm and an outside touch all pass through
	    // onDismiss.
	    setOnDismissListener(this);
	    
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only confirm copies the pick into selectedValue. Any other way of closing leaves
				// it at -1.
				selectedValue = value;
				dismiss();
			}
		});

		boy = (ImageView) findViewById(R.id.boy);
		girl = (ImageView) findViewById(R.id.girl);
		boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				value = Constant.GENDER_MALE;
				setSex(value);
			}
		});


		girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				value = Constant.GENDER_FEMALE;
				setSex(value);
			}
		});



	}
	
	/**
	 * Applies the full-width bottom window layout and outside-touch cancelling, then shows the
	 * dialog. Any exception from these steps is printed and not rethrown.
	 */
	public void showDialog() {
        try {
        	windowDeploy();
        	setCanceledOnTouchOutside(true);
        	show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置窗口显示
	 */
	public void windowDeploy() {
        Window w = getWindow();
        WindowManager.LayoutParams wlps = w.getAttributes();
        wlps.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlps.gravity = Gravity.BOTTOM;
        w.setAttributes(wlps);
    }


	@Override
	public void onDismiss(DialogInterface dialog) {
		// The external dismiss listener runs first, then the gender callback with either -1 or the
		// confirmed value.
		if(dismissCallback!=null){
			dismissCallback.onDismiss(dialog);
		}
		if(genderChangeCallBack != null){
			genderChangeCallBack.getGenderCallBack(selectedValue);
		}
		
	}
	
	public interface IGenderCallBack{
		void getGenderCallBack(int gender);
	}

	private void setSex(int sex){
		girl.setBackgroundColor(0);
		boy.setBackgroundColor(0);

		// Both backgrounds are cleared first so only one option appears selected. Any value other
		// than GENDER_MALE highlights the girl image.
		if (sex==Constant.GENDER_MALE){
			boy.setBackgroundColor(getContext().getResources().getColor(R.color.white_alpha40));
		}else{
			girl.setBackgroundColor(getContext().getResources().getColor(R.color.white_alpha40));
		}
	}

}
