/*
 * Creates instances bound to a Context and builds both preference wrappers for them; getInstance_
 * returns a new object on each call, and rebind swaps the Context and rebuilds the wrappers.
 */
package cn.quatevia.device;

import android.content.Context;

import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;

public final class SyncSmartAlarmSettings_
    extends SyncSmartAlarmSettings
{

    private Context context_;

    private SyncSmartAlarmSettings_(Context context) {
        context_ = context;
        init_();
    }

    public static SyncSmartAlarmSettings_ getInstance_(Context context) {
        return new SyncSmartAlarmSettings_(context);
    }

    private void init_() {
        configPref = new ConfigPref_(context_);
        deviceBindPref = new DeviceBindPref_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
