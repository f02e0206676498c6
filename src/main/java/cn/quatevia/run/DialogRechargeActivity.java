/*
 * Shows a recharge prompt with the remaining balance passed in as an extra. The close button
 * dismisses it with a slide animation. Tapping the layout closes it, opens the main activity with
 * the pay tab preselected, and logs an analytics event.
 */
package cn.quatevia.run;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.MainActivity;
import cn.quatevia.MainActivity_;
import cn.quatevia.R;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_recharge)
public class DialogRechargeActivity extends Activity {

    @ViewById(R.id.dialog_recharge_layout)
    LinearLayout layoutBg;

    @Extra
    String balance;

    @ViewById(R.id.tv_recharge_hint)
    TextView tvRechargeHint;

    @AfterViews
    void onInit() {
        // The balance string is inserted as is, so "12.5" reads "账户剩余12.5元，请尽快充值" and a missing
        // extra shows "null".
        tvRechargeHint.setText(String.format("账户剩余%1$s元，请尽快充值", balance));
    }

    @Click(R.id.img_btn_close_dialog)
    void closeDialog() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Click(R.id.dialog_recharge_layout)
    void clickLayout() {
        this.finish();
        // The static flag is set before MainActivity starts so it can select the pay tab, and flag
        // 1 is passed along as an extra.
        MainActivity.isSelectPayTab = true;
        MainActivity_.intent(this).flag(1).start();
        // 友盟统计用户行为
        MobclickAgent.onEvent(this, "goto_recharge_click", "点击去充值次数");
    }
}
