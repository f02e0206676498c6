package com.calmezo.dynamicaction.cfg;

import com.calmezo.dynamicaction.DAConfig;
import com.calmezo.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * Reads a config of the form
 * {@code {"actions":[{"name":"WebView","class":"a.b.WebActivity","version":11,"desc":"..."}]}}.
 */
public class DACfgJsonParser implements CfgParseable<DAConfig>
{
    @Override
    public DAConfig parseCfg(InputStream inputStream) throws Exception
    {
        DAConfig config = new DAConfig();
        JSONArray actions = new JSONObject(IOUtils.inputStream2String(inputStream)).getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++)
        {
            JSONObject jo = actions.getJSONObject(i);
            DAConfig.Action action = new DAConfig.Action();
            action.name = jo.getString("name");
            action.className = jo.getString("class");
            action.version = jo.optInt("version", 0);
            action.desc = jo.optString("desc", null);
            config.addAction(action);
        }
        return config;
    }
}
