package cn.quatevia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's main-thread handler. It keeps the context that created it, so the subclasses'
 * handleMessage runs on the main looper for that screen.
 */
public class CalneNixHandler extends Handler {
    protected final Context mContext;

    public CalneNixHandler(Context context) {
        super(Looper.getMainLooper());
        this.mContext = context;
    }
}
