package com.calmezo.dynamicaction.cfg;

import android.util.Xml;

import com.calmezo.dynamicaction.DAConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads a config of the form
 * {@code <actions><action name="WebView" class="a.b.WebActivity" version="11" desc="..."/></actions>}.
 */
public class DACfgXmlParser implements CfgParseable<DAConfig>
{
    @Override
    public DAConfig parseCfg(InputStream inputStream) throws Exception
    {
        DAConfig config = new DAConfig();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
        {
            if (type == XmlPullParser.START_TAG && "action".equals(parser.getName()))
            {
                DAConfig.Action action = new DAConfig.Action();
                action.name = parser.getAttributeValue(null, "name");
                action.className = parser.getAttributeValue(null, "class");
                String version = parser.getAttributeValue(null, "version");
                action.version = version == null ? 0 : Integer.parseInt(version.trim());
                action.desc = parser.getAttributeValue(null, "desc");
                config.addAction(action);
            }
        }
        return config;
    }
}
