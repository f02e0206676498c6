/*
 * Builds a config from a stream, creating a fresh XML or JSON parser on each call according to the
 * format given at construction.
 */
package com.calmezo.dynamicaction.cfg;

import com.calmezo.dynamicaction.DAConfig;

import java.io.InputStream;

public class DACfgParser
{
    private CfgDataType mCfgDataType;

    public DACfgParser(CfgDataType type)
    {
        mCfgDataType = type;
    }

    public DAConfig parse(InputStream is) throws Exception
    {
        CfgParseable<DAConfig> cfgParser = null;
        switch (mCfgDataType)
        {
        case XML:
            cfgParser = new DACfgXmlParser();
            break;
        // Every non-XML type lands here; a null type makes the switch throw NullPointerException.
        default:
            cfgParser = new DACfgJsonParser();
        }
        DAConfig daCfg = cfgParser.parseCfg(is);
        return daCfg;
    }
}
