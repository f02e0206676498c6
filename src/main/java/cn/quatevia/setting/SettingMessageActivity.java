/*
 * Shows and toggles three boolean notification preferences kept in ConfigPref_: new-message
 * notification, voice and shake. init draws each stored value as an on/off image through
 * setRightImage and attaches a toggle listener to each box's right button. Each listener flips the
 * stored value first and then redraws from the stored value, so the image matches what was saved.
 * The new-message switch also shows or hides the second section and swaps the explanatory text.
 */
package cn.quatevia.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSSettingBox;
import cn.quatevia.prefs.ConfigPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_setting_message)
public class SettingMessageActivity extends BaseActivity implements NaviBarCallback {


    static final String TAG = SettingMessageActivity.class.getName();

    @Pref
    ConfigPref_ configPref;
    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.setting_message_main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.message_setting_content)
    TextView tvContent;
    @ViewById(R.id.message_second_layout)
    LinearLayout layoutSecond;
    @ViewById(R.id.message_get_new_msg)
    SSSettingBox get_new_msg;
    @ViewById(R.id.message_set_voice)
    SSSettingBox set_voice;
    @ViewById(R.id.message_set_shake)
    SSSettingBox set_shake;

    @AfterViews
    void init() {
        naviBar.setCallback(this);

        // The new-message value decides both its own image and whether the second section is
        // shown, so the two always agree on entry.
        setRightImage(configPref.getNewMessage().get(), get_new_msg.getRightButton());
        if (configPref.getNewMessage().get()) {
            layoutSecond.setVisibility(View.VISIBLE);
            tvContent.setText(R.string.message_notification_content2);
        } else {
            layoutSecond.setVisibility(View.GONE);
            tvContent.setText(R.string.message_notification_content);
        }
        // Shake and voice images are set even while their section is hidden, so they are correct
        // when it reappears.
        setRightImage(configPref.messageShake().get(), set_shake.getRightButton());
        setRightImage(configPref.messageVoice().get(), set_voice.getRightButton());

        get_new_msg.getRightButton().setOnClickListener(newMsgListener);
        set_voice.getRightButton().setOnClickListener(voiceListener);
        set_shake.getRightButton().setOnClickListener(shakeListener);
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
    }

    View.OnClickListener newMsgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Write first, then read back: the image and the section visibility come from the
            // stored value, not from a local copy.
            configPref.getNewMessage().put(!configPref.getNewMessage().get());
            setRightImage(configPref.getNewMessage().get(), get_new_msg.getRightButton());
            // This mirrors the check in init. Turning the setting off hides the second section but
            // leaves the voice and shake values unchanged.
            if (configPref.getNewMessage().get()) {
                layoutSecond.setVisibility(View.VISIBLE);
                tvContent.setText(R.string.message_notification_content2);
            } else {
                layoutSecond.setVisibility(View.GONE);
                tvContent.setText(R.string.message_notification_content);
            }
        }
    };

    View.OnClickListener voiceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Voice and shake flip on their own and do not touch the new-message value or the
            // section visibility.
            configPref.messageVoice().put(!configPref.messageVoice().get());
            setRightImage(configPref.messageVoice().get(), set_voice.getRightButton());

        }
    };

    View.OnClickListener shakeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            configPref.messageShake().put(!configPref.messageShake().get());
            setRightImage(configPref.messageShake().get(), set_shake.getRightButton());
        }
    };

    /**
     * Only the image changes here; the caller must have stored the value already.
     */
    private void setRightImage(boolean isOn, ImageView view) {
        if (isOn) {
            view.setImageResource(R.drawable.setting_number_bonded_on);
        } else {
            view.setImageResource(R.drawable.setting_number_bonded_off);
        }
    }

}
