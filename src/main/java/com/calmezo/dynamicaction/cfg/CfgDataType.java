/*
 * Lists the config formats, with XML returned as the default.
 */
package com.calmezo.dynamicaction.cfg;

public enum CfgDataType
{
    XML, JSON;

    public static CfgDataType getDefault()
    {
        return XML;
    }
}
