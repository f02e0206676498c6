// Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry reached here):
// initialize() starts no push service and no message ever arrives through it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.d("PushManager", "push service not available");
    }
}
