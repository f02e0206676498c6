/*
 * Lets the user pick a transit card type. Each button passes its type code as the "type" extra to
 * the card bind screen and then closes this screen.
 */
package cn.quatevia.ui.search;

import android.content.Intent;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.v6_search_cardtype)
public class V6SearchCardActivity extends BaseActivity {

	/**
	 * Codes 1 to 4 are the values placed in the "type" extra.
	 */
	int BEIJING_YIKATONG = 1;// 北京一卡通
	int SHANGHAI_YIKATONG = 2;// 上海一卡通
	int LINGNANTONG_YIKATONG = 3;// 岭南通一卡通
	int SHENZHENTONG_YIKATONG = 4;// 深圳通一卡通

	@Override
	protected void initActivityName(){

	}

    @Override
    protected void setActivityBg(){

    }

	/**
	 * Finishing after the start keeps this picker out of the back stack.
	 */
	void startToBindActivity(int type) {
		Intent intent = new Intent(V6SearchCardActivity.this,V6BindCardActivity_.class);
		intent.putExtra("type", type);
		startActivity(intent);
        finish();
	}

	/**
	 * 绑定北京卡
	 */
	@Click(R.id.v_btn_binding_beijing)
	void clickBeijing() {
		startToBindActivity(BEIJING_YIKATONG);
	}

	/**
	 * 绑定深圳卡
	 */
	@Click(R.id.v_btn_binding_shenzhen)
	void clickShenzhen() {
		startToBindActivity(SHENZHENTONG_YIKATONG);
	}

	/**
	 * 绑定上海卡
	 */
	@Click(R.id.v_btn_binding_shanghai)
	void clickShanghai() {
		startToBindActivity(SHANGHAI_YIKATONG);
	}

	/**
	 * 绑定岭南卡
	 */
	@Click(R.id.v_btn_binding_lingnan)
	void clickLingnan() {
		startToBindActivity(LINGNANTONG_YIKATONG);
	}
}
