package com.calmezo.dynamicaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A dynamic action: a host of the form "&lt;version&gt;$&lt;name&gt;" names an action of the config
 * that DALoader read, and go() starts that action's activity. The data, a JSON object, is handed
 * over as string extras, one per key. An action that the config lacks, or whose configured
 * version is below the one asked for (a newer action than this app knows), does nothing.
 */
public class DA
{
    private static final String TAG = "DA";

    public static class Builder
    {
        private final Context mContext;
        private String mHost;
        private String mData;

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder setHost(String host)
        {
            mHost = host;
            return this;
        }

        public Builder setData(String data)
        {
            mData = data;
            return this;
        }

        public String go()
        {
            if (TextUtils.isEmpty(mHost) || DALoader.getInstance().getConfig() == null)
            {
                return DAConstants.RESULT_FAILED;
            }
            int version = 0;
            String name = mHost;
            int sep = mHost.indexOf('$');
            if (sep >= 0)
            {
                try
                {
                    version = Integer.parseInt(mHost.substring(0, sep).trim());
                }
                catch (NumberFormatException e)
                {
                    return DAConstants.RESULT_FAILED;
                }
                name = mHost.substring(sep + 1);
            }
            DAConfig.Action action = DALoader.getInstance().getConfig().getAction(name);
            if (action == null || action.version < version)
            {
                if (DAConstants.mDebug)
                {
                    Log.w(TAG, "no action for " + mHost);
                }
                return DAConstants.RESULT_UNKNOWN;
            }
            try
            {
                Intent intent = new Intent(mContext, Class.forName(action.className));
                if (!TextUtils.isEmpty(mData))
                {
                    JSONObject jo = new JSONObject(mData);
                    for (Iterator<String> keys = jo.keys(); keys.hasNext(); )
                    {
                        String key = keys.next();
                        intent.putExtra(key, jo.getString(key));
                    }
                }
                if (!(mContext instanceof Activity))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
                return DAConstants.RESULT_OK;
            }
            catch (Exception e)
            {
                Log.e(TAG, "cannot start " + action.className, e);
                return DAConstants.RESULT_FAILED;
            }
        }
    }
}
