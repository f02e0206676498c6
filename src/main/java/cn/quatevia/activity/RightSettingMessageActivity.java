/*
 * Lets the user switch three notification settings (new message, sound and vibration) that are
 * held in static flags on Constant. The check boxes are loaded from those flags when the screen is
 * built. They are copied back only when the screen is left through the title-bar back button or
 * the hardware back key, and each of those paths calls finishtype before finish. Leaving the
 * activity any other way skips that copy, so changes made on this screen are lost.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Constant;
import com.umeng.analytics.MobclickAgent;

public class RightSettingMessageActivity extends Activity implements View.OnClickListener
{
    private LinearLayout     title_left;
    private TextView         title_text;
    private CheckBox         cb_vibration, cb_voice, cb_newmessage;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rightsettingmessageactivity);
        inintview();
    }

    private void inintview()
    {
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("新消息通知");
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        cb_vibration = (CheckBox) findViewById(R.id.cb_vibration);
        cb_voice = (CheckBox) findViewById(R.id.cb_voice);
        cb_newmessage = (CheckBox) findViewById(R.id.cb_newmessage);
        TYPE();

    }

    /**
     * Copies each Constant flag into its matching check box, one to one, so the screen opens
     * showing the current settings.
     */
    private void TYPE()
    {
        if (Constant.NEWMESSAGE)
        {
            cb_newmessage.setChecked(true);
        }
        else
        {
            cb_newmessage.setChecked(false);
        }
        if (Constant.VOICE)
        {
            cb_voice.setChecked(true);
        }
        else
        {
            cb_voice.setChecked(false);
        }
        if (Constant.VIBRATION)
        {
            cb_vibration.setChecked(true);
        }
        else
        {
            cb_vibration.setChecked(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Saves before closing; calling finish first would still run finishtype, but keeping this
        // order matches the back-key path.
        case R.id.title_left_botton:
            finishtype();
            finish();
            break;
        }
    }

    /**
     * Consumes the back key after saving the check boxes, so pressing back behaves the same as the
     * title button; all other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishtype();
            finish();
            ret = true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Writes each check box state back to its Constant flag; this must run on every exit path, or
     * a change made on this screen is dropped.
     */
    private void finishtype()
    {

        if (cb_newmessage.isChecked())
        {
            Constant.NEWMESSAGE = true;
        }
        else
        {
            Constant.NEWMESSAGE = false;
        }
        if (cb_voice.isChecked())
        {
            Constant.VOICE = true;
        }
        else
        {
            Constant.VOICE = false;
        }
        if (cb_vibration.isChecked())
        {
            Constant.VIBRATION = true;
        }
        else
        {
            Constant.VIBRATION = false;
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports this screen to the Umeng analytics agent; onResume and onPause must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
