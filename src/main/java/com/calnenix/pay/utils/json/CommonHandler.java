/*
 * Base Handler that interprets server replies posted as Messages. For what 404 it reports err with
 * the reply's message, or an empty string. For any other what it stores msg.obj as jsonFromServer,
 * and when the code is not 200 it also reports the server's own message and code. Each error sets
 * isHandlerExit, which subclasses check before they notify the listener.
 */
package com.calnenix.pay.utils.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class CommonHandler extends Handler {

	protected Context context = null;

	protected JsonFCommonInfo jsonFromServer;

	protected boolean isHandlerExit = false;
	protected static int FLAG_ERROR = 404;
	protected static int FLAG_SUCESS = 200;
	protected static int COMMON_SLEEP_TIME = 1000;

	protected OnReciveLisenter lisenter;

	public interface OnReciveLisenter {

		public void OnReciveList(List<JsonFAroundRechargeInfo> list);

		public void onRecive(Handler handler, Object value);

		public void err(String msg, int code);
	}

	public CommonHandler(Context context, Boolean allMenber) {

		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 404 stops the handler and reports it through err. Nothing here resets isHandlerExit, so
		// subclasses forward no later messages.
		if (msg.what == FLAG_ERROR) {
			if (lisenter != null) {
				lisenter.err(msg.obj instanceof JsonFCommonInfo ? ((JsonFCommonInfo) msg.obj).getMsg() : "", FLAG_ERROR);
			}
			isHandlerExit = true;
		} else {

			// For any what other than 404, msg.obj must be a JsonFCommonInfo or null; an object of
			// another type makes this cast throw.
			jsonFromServer = (JsonFCommonInfo) msg.obj;
			int code = msg.what;

			if (code != FLAG_SUCESS) {
				if (lisenter != null) {
					lisenter.err(
							jsonFromServer.getMsg(),
							jsonFromServer.getCode());
				}
				isHandlerExit = true;
			}
		}

	}

	public void setOnReciveLisenter(OnReciveLisenter lisenter) {
		this.lisenter = lisenter;
	}

}
