/*
 * Shows a plain screen, records one analytics click event, and closes itself two seconds after
 * creation.
 */
package cn.quatevia.ui.main;

import android.os.Bundle;
import android.os.Message;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;

import com.umeng.analytics.MobclickAgent;

public class ServerOtherActivity extends BaseActivity {

    @Override
    protected void initActivityName() {

    }

    @Override
    protected void setActivityBg() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityother);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onEvent(this, "other_activity_click", "点击其他界面");
        // Sends message 1 after 2000 ms; the handler below finishes the activity on any message
        // without checking its value.
        handler.sendEmptyMessageDelayed(1,2000);

    }


    CalneNixHandler handler = new CalneNixHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServerOtherActivity.this.finish();
        }
    };
}
