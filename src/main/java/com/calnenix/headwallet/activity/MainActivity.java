/*
 * Shows the card wallet screen. onCreate inflates the layout, and initView sets up the title bar
 * and card panels, loads the stored wallet settings and writes them back. When the device supports
 * Bluetooth LE and a bound device id is present, initView also asks the server for the wallet's
 * cards. That reply comes back through getMessage, which switches between the bound-card panel and
 * the unbound panel. initView finally calls walletCms, whose own anonymous callback loads a bottom
 * banner image and makes it open a web page. Tapping the add-card panel calls
 * WalletSdkUtil.changeViewMatrix on the root layout and starts the city chooser.
 */
package com.calnenix.headwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.calnenix.headwallet.R;
import com.calnenix.headwallet.network.API;
import com.calnenix.headwallet.network.HeadWalletUtil;
import com.calnenix.headwallet.network.Protocol;
import com.calnenix.headwallet.util.WalletSdkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener and its own Protocol callback, so both taps and the
 * wallet-info reply arrive in this instance; getMessage tells replies apart by their url.
 */
public class MainActivity extends Activity implements View.OnClickListener, com.calnenix.headwallet.network.Protocol.CallBack {
    private RelativeLayout wallet_rel;
    private RelativeLayout wallet_normal_blind_rel;
    private RelativeLayout wallet_loading_rel;
    private RelativeLayout wallet_add_card_rel;
    private RelativeLayout wallet_unblind_rel;
    private ImageView wallet_card_unbind_id;
    private WebViewForImage wallet_ad_bottom_id;
    private RelativeLayout main_layout_id;
    private View include1;

    /**
     * These four wallet values are loaded from the preferences file in initView; a missing key
     * yields an empty string, not null.
     */
    private String blindDeviceId;
    private String deviceSerial;
    private String deviceOtherMoney;
    private String deviceCardId;
    /**
     * Ring firmware version kept under the API.RING_VERSION_NOW key, normalised into 0..255 after
     * reading.
     */
    private Integer RING_VERSION_NOW = 0;
    private Integer WalletErrorTimes = 0;

    private TextView title_left_botton1;
    private TextView title_left_botton2;
    private LinearLayout title_left;
    private TextView title_text;
    private TextView title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater lf = getLayoutInflater();
        View MainLayout = lf.inflate(R.layout.wallet_main, null);
        // These three views are looked up on the inflated view itself, before setContentView, so
        // they are available to initView.
        main_layout_id = (RelativeLayout) MainLayout.findViewById(R.id.main_layout_id);
        wallet_rel = (RelativeLayout) MainLayout.findViewById(R.id.wallet_rel);
        wallet_loading_rel=(RelativeLayout) MainLayout.findViewById(R.id.wallet_loading_rel);
        setContentView(MainLayout);
        // initView must receive this same inflated view, because it finds every other widget
        // through it rather than through the activity.
        initView(MainLayout);
    }

    public void initView(View MainLayout) {
        //左上角
        title_left_botton1 = (TextView) MainLayout.findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.VISIBLE);
        title_left_botton1.setText("通知");
        title_left_botton2 = (TextView) MainLayout.findViewById(R.id.title_left_button2);
        title_left_botton2.setVisibility(View.GONE);
        title_left = (LinearLayout) MainLayout.findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        //右上角的绑定卡片
        title_right = (TextView) MainLayout.findViewById(R.id.title_right_button1);
        title_right.setOnClickListener(this);
        title_right.setText("我的卡片");
        title_right.setVisibility(View.VISIBLE);
        //最上边标题
        title_text = (TextView) MainLayout.findViewById(R.id.title_middle_textview);
        title_text.setText("卡包");
        title_text.setVisibility(View.VISIBLE);
        // The bound-card panel starts hidden and the unbound panel visible; getMessage flips them
        // only when a non-empty card list arrives.
        wallet_normal_blind_rel = (RelativeLayout) MainLayout.findViewById(R.id.wallet_normal_blind_rel);
        wallet_normal_blind_rel.setVisibility(View.GONE);
        //添加交通卡页面
        wallet_add_card_rel = (RelativeLayout) MainLayout.findViewById(R.id.wallet_add_card_rel);
        wallet_add_card_rel.setOnClickListener(this);
        //未绑卡片
        wallet_unblind_rel = (RelativeLayout) MainLayout.findViewById(R.id.wallet_unblind_rel);
        wallet_unblind_rel.setVisibility(View.VISIBLE);
        //底部广告
        wallet_ad_bottom_id = (WebViewForImage) MainLayout.findViewById(R.id.wallet_ad_bottom_id);
        wallet_card_unbind_id = (ImageView) MainLayout.findViewById(R.id.wallet_card_unbind_id);

        //首先从本地取得钱包信息
        SharedPreferences Read = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
        blindDeviceId = Read.getString("blindDeviceId", "");
        deviceSerial = Read.getString("deviceSerial", "");
        deviceOtherMoney = Read.getString("deviceOtherMoney", "");
        deviceCardId = Read.getString("deviceCardId", "");
        WalletErrorTimes = Read.getInt("WalletErrorTimes", 0);
        RING_VERSION_NOW=Read.getInt(API.RING_VERSION_NOW,0);
        //版本号按无符号字节处理
        if(RING_VERSION_NOW<0){
            RING_VERSION_NOW+=256;
        }
        //测试阶段
        blindDeviceId="08:7C:BE:2F:78:0B";
        deviceSerial="2493200754E1B32F";
        deviceOtherMoney="222";
        WalletErrorTimes=0;
        RING_VERSION_NOW=230;
        String deviceCity="北京";

        // Writes the current values, plus deviceCity, back to the same preferences file; commit()
        // writes synchronously on the calling thread, here the UI thread.
        SharedPreferences.Editor editor = getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("deviceCity",deviceCity);
        editor.putString("blindDeviceId",blindDeviceId);
        editor.putString("deviceSerial",deviceSerial);
        editor.putString("deviceOtherMoney",deviceOtherMoney);
        editor.putInt(API.RING_VERSION_NOW,RING_VERSION_NOW);
        editor.putInt("WalletErrorTimes",WalletErrorTimes);
        editor.commit();

        //api版本不低于18
		if (Build.VERSION.SDK_INT >= 18) {
			//系统支持BluetoothLE
			if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                // The wallet request is sent only when the API level is at least 18, the system
                // reports Bluetooth LE and a bound device id is set. In every other case a toast
                // is shown, no request is made, and the unbound panel stays visible.
                if(HeadWalletUtil.isNotNullAndEmpty(blindDeviceId)) {
                    sendServerGetWalletInfo();//首先通知卡包服务器取得手机卡列表
                }else{
                    HeadWalletUtil.ToastTime(this, "请先绑定手环");
                }
			} else {
                HeadWalletUtil.ToastTime(this, getResources().getString(R.string.Not_System_Support_Comment));
			}
		} else {
            HeadWalletUtil.ToastTime(this, getResources().getString(R.string.Not_System_Support_Comment));
		}
        //取得底部广告的信息
        walletCms();
    }

    /**
     * Sends the stored access token to the wallet-info endpoint. Constructing Protocol is the
     * whole call and no reference is kept; the reply reaches getMessage, which matches on this
     * same url.
     */
    public void sendServerGetWalletInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", HeadWalletUtil.getToken(MainActivity.this));
        new Protocol(MainActivity.this, API.GET_WALLET_INFO, params, this);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the add-card panel reacts: it passes the root layout with 8 and 20 to changeViewMatrix
     * and then opens ChooseCardCity.
     */
    public void onClick(View view) {
        if (view == wallet_add_card_rel) {
            WalletSdkUtil.changeViewMatrix(main_layout_id, MainActivity.this, 8, 20);
            Intent intent = new Intent(MainActivity.this, ChooseCardCity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles the wallet-info reply. Empty replies and other urls are ignored; otherwise the JSON
     * is parsed into a map, and returnCode and the cards list decide which panel shows.
     */
    public void getMessage(String infomation, String url) {
        System.out.println(infomation);
        if (infomation != null && infomation.length() > 0 && url.equals(API.GET_WALLET_INFO)) {
            System.out.println(infomation);
            Gson gson = new Gson();
            Map<String, Object> ps = gson.fromJson(infomation, new TypeToken<Map<String, Object>>() {
            }.getType());

            // Gson turns a JSON array in an untyped map into a List of maps. The cast is
            // unchecked, so nested numbers would still be Double at runtime, not String.
            List<Map<String, String>> cardList = (List<Map<String, String>>) ps.get("cards");
            String return_code = (String) ps.get("returnCode");
            // Code c007 takes priority over the card list; any other code, including a missing
            // one, falls through to the card check.
            if ("c007".equals(return_code)) {//该用户未绑定手环
                HeadWalletUtil.ToastTime(MainActivity.this, "请先绑定手环");
            } else {
                // A non-empty list shows the bound panel. A null or empty list keeps the unbound
                // panel and decodes its image from a drawable resource.
                if (cardList != null && cardList.size() > 0) {
                    wallet_normal_blind_rel.setVisibility(View.VISIBLE);
                    wallet_unblind_rel.setVisibility(View.GONE);
                } else {
                    wallet_unblind_rel.setVisibility(View.VISIBLE);
                    Bitmap screenBitmap = WalletSdkUtil.decodeStreamBitmap(MainActivity.this, R.drawable.card_unbind_2x);
                    wallet_card_unbind_id.setImageBitmap(screenBitmap);
                }
            }
        }
    }

    /**
     * 设置手环下方的广告
     */
    public void walletCms() {
        //处理卡包内的
        Map<String, Object> params = new HashMap<String, Object>();
        // These business-type parameters are fixed values sent unchanged on every call; only ua is
        // computed, by WalletUtil from this activity.
        params.put("bizType", "1003000");
        params.put("subBizType", "1003001");
        params.put("returnType", "2");
        params.put("contentType", "CMS_SDK_BLUETOOTH_ADVERTISEMENT");
        params.put("ua", WalletUtil.getUA(MainActivity.this));
        // This uses the Protocol class from the other wallet package with an anonymous callback,
        // so the banner reply never reaches this activity's getMessage.
        new com.calnenix.baiduwallet.network.Protocol(MainActivity.this, "https://chong.baidu.com/ebbp/nologin/ajax/pubTransCardCms", params, new com.calnenix.baiduwallet.network.Protocol.CallBack() {
            @Override
            public void getMessage(String infomation, String url) {
                if (HeadWalletUtil.isNotNullAndEmpty(infomation)) {
                    Gson gson = new Gson();
                    Map<String, Object> map = gson.fromJson(infomation, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    // The banner fields sit under content; a reply without it returns early and
                    // leaves the banner as it was.
                    Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
                    if (contentMap == null) {
                        return;
                    }
                    final String imgurl = (String) contentMap.get("imgUrl");
                    final String urlson = (String) contentMap.get("url");

                    // The banner image and its click handler are set only when imgUrl is
                    // non-empty; urlson is captured as final and passed to the web view activity
                    // as the url extra.
                    if (HeadWalletUtil.isNotNullAndEmpty(imgurl)) {
                        wallet_ad_bottom_id.setImageUrl(imgurl, Float.valueOf(0));
                        wallet_ad_bottom_id.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(MainActivity.this, BaiduWalletWebviewActivity.class);
                                intent.putExtra("title", "悦动手环北京一卡通版充值..");
                                intent.putExtra("url", urlson);
                                startActivity(intent);
                            }
                        });
                    }

                }
            }
        });
    }
}
