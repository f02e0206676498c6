/*
 * Shows whether a mobile number is bound to the user. If one is stored, it swaps the icon, puts
 * the masked number into the title, and hides the button. Otherwise the layout's unbound state
 * stays, and the button opens ChangePasswordActivity_ with extra "flag" set to 1.
 */
package cn.quatevia.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_setting_bind_phone)
public class UserBindPhoneActivity extends BaseActivity implements NaviBarCallback {
    @ViewById(R.id.setting_bind_phone_iv)
    ImageView bind_phone_iv;

    @ViewById(R.id.setting_bind_phone_content)
    TextView bind_phone_content;

    @ViewById(R.id.setting_bind_phone_title)
    TextView bind_phone_title;

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.setting_bind_phone_main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.setting_bind_phone_btn)
    Button bind_phone_btn;

    @ViewById(R.id.setting_bind_phone_btn_layout)
    LinearLayout bind_phone_btn_layout;

    @Pref
    UserPref_ userPref;

    /**
     * The stored mobile is checked once, when the views are bound; unlike UserBindAccountActivity,
     * nothing re-reads it in onResume.
     */
    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        if (!TextUtils.isEmpty(userPref.mobile().get())) {
            bind_phone_iv.setImageResource(R.drawable.setting_mymobile_ed);
            // The binded_phone string is a format template, and the number masked by
            // ValidatingUtil.mobileByPasswd is filled in as its argument.
            String bindedText = String.format(getString(R.string.binded_phone), ValidatingUtil.mobileByPasswd(userPref.mobile().get()));
            bind_phone_title.setText(bindedText);
            bind_phone_content.setText(R.string.binded_phone_content);
            bind_phone_btn_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    /**
     * Re-checks the stored mobile, so a tap does nothing if a number is already bound, even though
     * the button is normally hidden in that state.
     */
    @Click(R.id.setting_bind_phone_btn)
    void clickBtn() {
        if (TextUtils.isEmpty(userPref.mobile().get())) {
            Intent intent = new Intent(UserBindPhoneActivity.this, ChangePasswordActivity_.class);
            intent.putExtra("flag", 1);
            startActivity(intent);
        }
    }

    @Override
    protected void initActivityName() {
        activityName = UserBindPhoneActivity.class.getName();
    }

    @Override
    protected void setActivityBg() {

    }
}
