/*
 * Runs a two-step password change inside a ViewFlipper. Tapping the password row flips to a page
 * asking for the current password, which is sent to the server for checking, and a successful
 * reply flips on to a page where the new password is entered twice. Both requests go through
 * Protocol, which calls getMessage with the reply text and the URL it was sent to, so getMessage
 * branches on that URL to tell which step finished. After a successful reset the new password is
 * read back from ps1, so that field must keep its text until the reply arrives.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RightAccountSecurityActivity extends Activity implements View.OnClickListener, Protocol.CallBack {

    private LinearLayout title_left;
    private ViewFlipper viewFlipper;
    private RelativeLayout password_next;
    private TextView title_text, botton_ok;
    private TextView title_right;
    private EditText ps1, ps2, ps_old;
    /**
     * Set from the token key of a successful checkPassword reply; stays null until then.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rightsettingaccountsecurity);
        findview();
    }

    private void findview() {
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("账号安全");
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        password_next = (RelativeLayout) findViewById(R.id.password_next);
        password_next.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button);
        botton_ok = (TextView) findViewById(R.id.botton_ok);
        botton_ok.setOnClickListener(this);

        // Reads the username saved in the "accessToken" preferences file; if there is no entry,
        // the label is left empty.
        SharedPreferences sp = getSharedPreferences("accessToken", Activity.MODE_APPEND);
        String usernameStr = sp.getString("username", "");
        TextView username = (TextView) findViewById(R.id.username);
        username.setText("" + usernameStr);

        ps1 = (EditText) findViewById(R.id.ps1);
        ps2 = (EditText) findViewById(R.id.ps2);
        ps_old = (EditText) findViewById(R.id.ps_old);

    }

    public void onClick(View v) {
        Map<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.title_left_botton:
                finish();
                break;
            case R.id.password_next:
                viewFlipper.showNext();
                // title_right gets its listener only here, so its next-step action cannot fire
                // before the flipper has moved to the current-password page.
                title_right.setOnClickListener(this);
                title_right.setVisibility(View.VISIBLE);
                title_right.setText("下一步");
                break;
            case R.id.title_right_button:
                String ps_oldstr = ps_old.getText().toString();
                // Empty input gets its own message; otherwise the length must be 6 to 16
                // inclusive, so 5 characters fails and 16 passes.
                if (ps_oldstr.length() > 0) {
                    if (ps_oldstr.length() >= 6 && ps_oldstr.length() <= 16) {
                        map.put("accessToken", Util.getToken(RightAccountSecurityActivity.this));
                        map.put("oldpwd", ps_old.getText().toString() + "");
                        map.put("version", Util.getAppVersionName(RightAccountSecurityActivity.this));
                        map.put("language", "CN");
                        // This activity is passed as the callback, so the reply reaches getMessage
                        // tagged with this exact URL string, which getMessage compares with
                        // equals; changing one string without the other leaves the reply
                        // unhandled.
                        new Protocol(RightAccountSecurityActivity.this,
                                        "http://api.example/web/account/checkPassword", map,
                                        RightAccountSecurityActivity.this);
                    } else {
                        Util.Toast(this, "请输入6~16位的密码");
                    }
                } else {
                    Util.Toast(this, "当前密码不能为空！");
                }
                break;
            case R.id.botton_ok:
                title_right.setVisibility(View.GONE);
                // Both entries must be 6 to 16 characters (more than 5 and fewer than 17) before
                // they are compared, so a length problem and a mismatch show different messages.
                if (ps1.getText().toString().length() > 5
                                && ps1.getText().toString().length() < 17
                                && ps2.getText().toString().length() > 5
                                && ps2.getText().toString().length() < 17) {
                    if (ps1.getText().toString()
                                    .equals(ps2.getText().toString())) {
                        map.put("password", ps1.getText().toString() + "");
                        map.put("accessToken", Util.getToken(this));
                        map.put("version", Util.getAppVersionName(this));
                        map.put("language", "CN");
                        new Protocol(RightAccountSecurityActivity.this,
                                        "http://api.example/web/account/resetPassword", map,
                                        RightAccountSecurityActivity.this);
                    } else {
                        Util.Toast(this, "两次输入的密码必须相同！");
                    }
                } else {
                    Util.Toast(this, "请输入6~16位的密码");
                }
                break;
        }
    }

    @Override
    public void getMessage(String infomation, String url) {
        // A null or empty reply is ignored, leaving the current page unchanged and showing no
        // message.
        if (infomation != null && infomation.length() > 0) {
            String return_code = null;
            try {
                // A reply that is not JSON or lacks returnCode leaves return_code null, and both
                // branches below treat null as failure.
                return_code = new JSONObject(infomation).getString("returnCode");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (url.equals("http://api.example/web/account/checkPassword")) {
                if (return_code != null && return_code.equals("0000")) {
                    try {
                        // If the token key is missing, the exception is only printed and the
                        // flipper still advances, because success is decided by returnCode alone.
                        token = new JSONObject(infomation).getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Moves from the current-password page to the new-password page and hides the
                    // title button, so the check cannot be sent again from there.
                    viewFlipper.showNext();
                    title_right.setVisibility(View.GONE);
                } else {
                    Util.Toast(this, "密码错误");
                }
            }
            if (url.equals("http://api.example/web/account/resetPassword")) {
                if (return_code != null && return_code.equals("0000")) {
                    // Stores the new password, taken from ps1, under "password" in the same
                    // preferences file that findview reads; commit writes synchronously before
                    // finish closes the screen.
                    SharedPreferences sharedPreferences = getSharedPreferences("accessToken", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("password", ps1.getText().toString());
                    editor.commit();

                    finish();
                } else {
                    Util.Toast(this, "密码修改失败");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports screen resume and pause to the Umeng analytics agent; the two calls are paired
        // across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
