// Stand-in for the Getui push SDK and its push service (com.igexin.sdk, not served by any registry
// reached here). initialize() registers the app as Getui does: a client id for this install,
// handed to the app's receiver (the broadcast com.igexin.sdk.action.<PUSH_APPID>, extra action
// 10002 with clientid). No Getui server is reached: a message comes only when the start host (or
// a test) gives the service one with deliver(), which hands it to the receiver as Getui hands a
// pass-through message (extra action 10001 with payload).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = toApp(context).putExtra("action", 10002).putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /** The client id given to this install, or null before initialize(). */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** The push service's side: a pass-through message for this client, handed to the app. */
    public void deliver(Context context, byte[] payload) {
        context.sendBroadcast(toApp(context).putExtra("action", 10001).putExtra("payload", payload));
    }

    private static Intent toApp(Context context) {
        String appId;
        try {
            appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return new Intent("com.igexin.sdk.action." + appId).setPackage(context.getPackageName());
    }
}
