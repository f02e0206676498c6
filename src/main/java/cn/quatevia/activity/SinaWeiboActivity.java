/*
 * Activity that receives Weibo share responses but ignores them: onCreate only calls the
 * superclass, and onResponse is empty.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaWeiboActivity extends Activity implements
		IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
	}

}
