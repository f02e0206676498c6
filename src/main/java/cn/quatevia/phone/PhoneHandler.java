package cn.quatevia.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 类描述：处理PhoneObserver回调消息<br>
 */
public class PhoneHandler extends Handler {

    public static final String TAG = PhoneHandler.class.getSimpleName();

    private Context mContext;

    public PhoneHandler(Context context) {
        this.mContext = context;
    }

    /**
     * msg.obj is cast to MessageItem, so every message sent here must carry one or the cast
     * throws.
     */
    @Override
    public void handleMessage(Message msg) {
        Log.i(TAG, "handle phone message: " + msg);

        MessageItem item = (MessageItem) msg.obj;
        int type = msg.what;
    }
}
