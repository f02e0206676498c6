/*
 * Shown when the search fails: one button closes this screen, the other reopens the wristband
 * search and closes it.
 */
package cn.quatevia.ui.search;

import android.content.Intent;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.v6_seach_bond_failed)
public class V6SearchFailedActivity extends BaseActivity {

	@Override
	protected void initActivityName(){

	}

	@Override
	protected void setActivityBg(){

	}

	@Click(R.id.finish)
	void clickFinish() {
		// 暂时退出
		finish();
	}
	
	@Click(R.id.again)
	void clickAgain() {
		// 再试一次
		Intent intent = new Intent(V6SearchFailedActivity.this,V6SearchHandLoopActivity_.class);
		startActivity(intent);
		finish();
	}
}
