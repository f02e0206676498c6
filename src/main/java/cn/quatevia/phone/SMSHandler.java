package cn.quatevia.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 类描述：处理SMSObserver回调消息<br>
 *
 */
public class SMSHandler extends Handler {

    public static final String TAG = "SMSHandler";

    private Context mContext;

    public SMSHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i(TAG, "handleMessage: " + msg);

        // msg.obj must be a MessageItem, as SMSObserver sends.
        MessageItem item = (MessageItem) msg.obj;
        Intent intentRemind = new Intent(mContext, RemindService_.class);
        // 4 equals RemindService.SMS_REMIND. "message" carries the sender number and "body" the
        // text, which RemindService uses to skip repeats.
        intentRemind.putExtra("action", 4);
        //信息的发送者
        intentRemind.putExtra("message", item.getPhone());
        //获取信息内容
        intentRemind.putExtra("body", item.getBody());

        mContext.startService(intentRemind);
    }
}
