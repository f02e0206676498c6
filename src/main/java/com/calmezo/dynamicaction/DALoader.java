package com.calmezo.dynamicaction;

import android.util.Log;

import com.calmezo.dynamicaction.cfg.DACfgParser;

import java.io.InputStream;

/**
 * Holds the action config read from the app's assets at set-up.
 */
public class DALoader
{
    private static final String TAG = "DALoader";

    private static DALoader sInstance;

    private DAConfig mConfig;

    public static synchronized DALoader getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DALoader();
        }
        return sInstance;
    }

    /** Reads the config; an unreadable one leaves no actions, and says why in the log. */
    public void setUp(DALoaderConfig config)
    {
        InputStream is = null;
        try
        {
            is = config.mContext.getAssets().open(config.mCfgFileName);
            mConfig = new DACfgParser(config.mCfgDataType).parse(is);
        }
        catch (Exception e)
        {
            Log.e(TAG, "cannot read " + config.mCfgFileName, e);
            mConfig = null;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    DAConfig getConfig()
    {
        return mConfig;
    }
}
