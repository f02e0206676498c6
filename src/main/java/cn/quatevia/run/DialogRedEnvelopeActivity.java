/*
 * Shows a dialog-style screen whose look depends on the isRed extra: either a red background with
 * title and info visible, or a different background with them hidden. Tapping the layout closes
 * the screen and opens WebViewActivity_ with a URL and title chosen by the same flag. The close
 * button finishes with a slide animation.
 */
package cn.quatevia.run;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.user.WebViewActivity_;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_red_envelope)
public class DialogRedEnvelopeActivity extends Activity {

	@ViewById(R.id.dialog_red_layout)
	LinearLayout layoutBg;
	
	@ViewById(R.id.dialog_red_title)
	TextView tvTitle;
	
	@ViewById(R.id.dialog_red_info)
	TextView tvInfo;
	
	@Extra
	boolean isRed;
	
	@Extra
	String redTitle;
	
	@Extra
	String redContent;
	
	@Extra
	String redUrl;
	
	@AfterViews
	void onInit() {
		
	
		// Title and info views are shown only in the red case; otherwise they are GONE, so the
		// layout collapses around the background.
		if (isRed) {
			layoutBg.setBackgroundResource(R.drawable.red_bg);
			tvTitle.setVisibility(View.VISIBLE);
			tvInfo.setVisibility(View.VISIBLE);
		} else {
			layoutBg.setBackgroundResource(R.drawable.bubu_bg);
			tvTitle.setVisibility(View.GONE);
			tvInfo.setVisibility(View.GONE);
		}
	}
		
	@Click(R.id.dialog_red_close)
	void closeDialog() {
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}
	
	@Click(R.id.dialog_red_layout)
	void clickLayout() {
		finish();
		Intent i = new Intent(DialogRedEnvelopeActivity.this, WebViewActivity_.class);
		// The red case uses a fixed URL and logs one analytics event. The other case logs a
		// different event and opens redUrl, but only when redUrl is non-empty; otherwise the
		// intent carries no extras.
		if (isRed) {
			MobclickAgent.onEvent(DialogRedEnvelopeActivity.this, "hongbao_Advertisement_click", "运动目标完成红包详情");
			i.putExtra("url", "http://www.baidu.com");
			i.putExtra("title", "红包");
		} else if (!TextUtils.isEmpty(redUrl)){
			MobclickAgent.onEvent(DialogRedEnvelopeActivity.this, "bububao_Advertisement_click", "运动步数达到5000步步保详情");
			i.putExtra("url", redUrl);
			i.putExtra("title", "步步保");
		}
		startActivity(i);
	}
}
