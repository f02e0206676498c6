/*
 * Collects free-text feedback and posts it to the server's msgfeedback endpoint when the title-bar
 * submit button is tapped. onClick checks that the text is not empty, Date builds the request and
 * hands it to Protocol, and Protocol calls getMessage with the reply. The screen closes only when
 * the reply's returnCode is "0000".
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RightFeedBackActivity extends Activity implements Protocol.CallBack, View.OnClickListener {

    private LinearLayout title_left;
    private TextView title_text, feedback;
    private EditText e_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feedbackactivity);
        initview();

    }

    private void initview() {
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("意见反馈");
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);

        e_title = (EditText) findViewById(R.id.e_title);


        // The shared title-bar right button is reused here as the submit button, so it is made
        // visible and relabelled.
        feedback = (TextView) findViewById(R.id.title_right_button);
        feedback.setVisibility(View.VISIBLE);
        feedback.setText("提交");
        feedback.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_botton:
                finish();
                break;
            case R.id.title_right_button:
                // Only an empty field is rejected; text made only of spaces has a length above
                // zero and is sent.
                if (e_title.getText().toString().length() > 0) {
                    Date();
                } else {
                    Util.Toast(this, "请输入反馈内容~");
                }
                break;
        }
    }

    /**
     * Builds the request from the session token from Util, the feedback text, the app version name
     * and a fixed language code, then sends it.
     */
    private void Date() {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", Util.getToken(this));
        parmaMap.put("msgContent", e_title.getText().toString()); // 反馈内容
        parmaMap.put("version", Util.getAppVersionName(this));
        parmaMap.put("language", "CN");

        // This activity is the callback, so the server's reply arrives in getMessage below.
        new Protocol(RightFeedBackActivity.this, "http://api.example/web/msg/msgfeedback",
                        parmaMap, RightFeedBackActivity.this);
    }

    @Override
    public void getMessage(String infomation, String url) {
        // Any returnCode other than "0000", an empty reply or unparseable JSON leaves the screen
        // open with no message, so the user can submit again.
        if (infomation != null && infomation.length() > 0) {
            try {
                JSONObject js = new JSONObject(infomation);
                String return_code = js.getString("returnCode");
                if (return_code.equals("0000")) {
                    Util.Toast(this, "提交成功!");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
