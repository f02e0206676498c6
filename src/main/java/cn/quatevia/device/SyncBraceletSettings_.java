/*
 * Builds SyncBraceletSettings instances and fills their three preference fields from a context.
 */
package cn.quatevia.device;

import android.content.Context;

import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;

public final class SyncBraceletSettings_ extends SyncBraceletSettings {
    private Context context_;

    private SyncBraceletSettings_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new instance, so state is not shared between callers.
     */
    public static SyncBraceletSettings_ getInstance_(Context context) {
        return new SyncBraceletSettings_(context);
    }

    private void init_() {
        deviceBindPref = new DeviceBindPref_(context_);
        configPref = new ConfigPref_(context_);
        userPref = new UserPref_(context_);
    }

    /**
     * Replaces the context and rebuilds the three preference objects from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
