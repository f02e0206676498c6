package cn.quatevia.discover;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.quatevia.MainApp;
import cn.quatevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points mall: its page, whose script has the app pay an order with WeChat Pay, which stays unpaid; other sites open outside it. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Test
    public void theMallsOrderGoesToWeChatPayAndStaysUnpaid() throws Exception {
        String token = signedUp("13500000301", "abc123");
        Activity market = Robolectric.buildActivity(DiscoverMarketActivity_.class).setup().get();
        WebView web = market.findViewById(R.id.webview);

        // the page the web view is given for the user's token (Robolectric runs no web engine)
        String page = post("http://api001.vendor.example/vendor-web/mall/index", "accessToken=" + token);
        assertTrue(page, page.contains("可用积分：0") && page.contains("跳绳 ￥29.00"));

        // its buy button: an order from the mall, handed to the app's bridge for WeChat Pay
        String order = post("http://api001.vendor.example/vendor-web/mall/order", "accessToken=" + token + "&goodsId=2");
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        bridge.getClass().getMethod("showInfoFromJs", String.class).invoke(bridge, order);

        MainApp app = (MainApp) market.getApplication();
        assertTrue(app.WX_SHOP);
        assertSame(web, app.webView); // where WeChat's answer goes
        Map<String, Object> made = StandInServer.mallOrders("13500000301").get(0);
        assertEquals("2", made.get("goodsId"));
        assertEquals(Boolean.FALSE, made.get("paid"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserOutOfReachOfTheBridge() {
        Activity market = Robolectric.buildActivity(DiscoverMarketActivity_.class).setup().get();
        WebView web = market.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        String goods = "http://api001.vendor.example/vendor-web/mall/goods?id=2";
        client.shouldOverrideUrlLoading(web, goods);
        assertEquals(goods, shadowOf(web).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals(goods, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page", browser.getDataString());
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }
}
