/*
 * Shows a sync-failure notice that either button closes. On init, the bracelet picture is swapped
 * for the bonded_3 drawable when the stored device generation is 3 or higher; lower generations
 * keep the layout's image. Resume and pause each set a slide transition and log under the
 * class-name tag.
 */
package cn.quatevia.run;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.prefs.DeviceBindPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_sync_fail)
public class SyncFailActivity extends BaseActivity {
	/**
	 * Log tag shared by onResume and onPause.
	 */
	static String TAG = SyncFailActivity.class.getName();
	@ViewById(R.id.sync_fail_main_layout)
    LinearLayout mainPage;
	
	@ViewById(R.id.iv_bonded_bracelet)
	ImageView ivBondedBracelet;
	
	@Pref
	DeviceBindPref_ deviceBindPref;
	
	@Click(R.id.close)
	void onCloseClick() {
		finish();
	}

	@AfterViews
	void onInit() {
		if (deviceBindPref.deviceGeneration().get() >= 3) {
			ivBondedBracelet.setImageResource(R.drawable.bonded_3);
		}
	}
	
	@Click(R.id.ok)
	void onOkClick() {
		
		finish();
	}

	@Override
	protected void initActivityName() {
		activityName = SyncFailActivity.class.getName();
		
	}
	
	
	@Override
    public void onResume() {
            
            super.onResume();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            Log.i(TAG, " onResume");
            
    }

    @Override
    public void onPause() {
            super.onPause();
            // The pause transition slides downward, the counterpart of the upward slide set on
            // resume.
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            Log.i(TAG, " onPause");
    }

    @Override
    protected void setActivityBg(){
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
       
    }

}
