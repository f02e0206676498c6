/*
 * Lights the found wristband on request. A tap shows a non-cancellable progress dialog and calls
 * flashLed on the selected device. Success opens the bind screen and closes this one; an error
 * closes the dialog and allows another try.
 */
package cn.quatevia.ui.search;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.SSDialogNotification;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.v6_seach_bond_found)
public class V6BraceletFoundActivity extends BaseActivity {

	@Override
	protected void initActivityName(){

	}

	@Override
	protected void setActivityBg(){

	}

    boolean isClick=false;
    SSDialogNotification dialogNotification;
	@Click(R.id.cancel_light)
	void onLighterBraceletClick() {
        // isClick blocks further taps until flashLed reports back, so only one flash request is in
        // flight.
        if(!isClick) {
            isClick=true;
            dialogNotification=new SSDialogNotification(this,false);
            dialogNotification.setIntImage(R.drawable.device_bind);
            dialogNotification.setStringContent("手环正在点亮中...");
            dialogNotification.setCanceledOnTouchOutside(false);
            dialogNotification.setCancelable(false);
            dialogNotification.show();

            //点亮手环
            QuinticBleAPISdk.resultDevice.flashLed(new QuinticCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    // Dismissed before navigating so the dialog is not left attached to a
                    // finishing activity.
                    dialogNotification.dismiss();
                    Util.startActivity(V6BraceletFoundActivity.this, V6BondBraceletActivity_.class);
                    finish();
                    isClick=false;
                }

                @Override
                public void onError(QuinticException e) {
                    dialogNotification.dismiss();
                    // Resetting the flag on error lets the user tap again.
                    isClick=false;
                    e.printStackTrace();
                }

                @Override
                public void onProgress(int i) {

                }
            });
        }

	}

	@Click(R.id.leave_to_later)
	void leave() {
		finish();
	}
}
