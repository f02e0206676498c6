package com.calmezo.dynamicaction;

import android.content.Context;

import com.calmezo.dynamicaction.cfg.CfgDataType;

/**
 * Where DALoader finds its config: a file in the app's assets, and its format.
 */
public class DALoaderConfig
{
    Context mContext;
    CfgDataType mCfgDataType = CfgDataType.getDefault();
    String mCfgFileName;

    public DALoaderConfig(Context context)
    {
        mContext = context;
    }

    public void setCfgDataType(CfgDataType type)
    {
        mCfgDataType = type;
    }

    public void setCfgFileName(String fileName)
    {
        mCfgFileName = fileName;
    }
}
