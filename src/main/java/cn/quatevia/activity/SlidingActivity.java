/*
 * Hosts the app's main screen as a two-sided sliding menu: a center list fragment in the content
 * frame, with a left menu fragment and a right fragment behind it. onCreate builds the menu and
 * hands the same SlidingMenu instance to several fragments, adapters and activities through their
 * static sm fields. It then runs a dialog task on first launch, forwards intent extras to a
 * message list or web view, and requests the latest app version. The version reply comes back
 * through the Protocol callback getMessage. Back must be pressed twice within two seconds to
 * finish.
 */
package cn.quatevia.activity;

import cn.quatevia.user.WebViewActivity_;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import cn.quatevia.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.callavo.flyfuring.fragment.CenterListFragment;
import com.callavo.flyfuring.fragment.ColorMenuFragment;
import com.callavo.flyfuring.fragment.DetailsSleepFragment;
import com.callavo.flyfuring.fragment.LeftHardwareManagement;
import com.callavo.flyfuring.fragment.LeftWalletFragment;
import com.callavo.flyfuring.fragment.RightFragment;
import com.callavo.flyfuring.network.DialogTask;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.MainApp;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingActivity extends SlidingFragmentActivity implements
        Protocol.CallBack {
    private CenterListFragment centerFragment;
    private ColorMenuFragment _LeftFragment;
    private RightFragment _RightFragment;
    private SlidingMenu _SlidingMenu;
    public boolean isFinished = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_frame);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Restoring the center fragment from the saved bundle stops a recreated activity from
        // adding a second copy over the one the fragment manager brought back; the key matches the
        // one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            centerFragment = (CenterListFragment) this
                    .getSupportFragmentManager().getFragment(savedInstanceState,
                            "centerFragment");
        }
        // Reached with a null field only when nothing was restored, so the fragment is added
        // rather than replaced.
        if (centerFragment == null) {
            centerFragment = new CenterListFragment();
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.center_frame, centerFragment, "_centerFragment")
                    .commit();
        }
        _LeftFragment = new ColorMenuFragment();
        _RightFragment = new RightFragment();
        _SlidingMenu = getSlidingMenu();
        // 从侧面叫出
        _SlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // 显示出来自定义view的剩下的宽度
        _SlidingMenu.setBehindWidthRes(R.dimen.left_menu_width);
        // 设置阴影
        _SlidingMenu.setShadowDrawable(R.drawable.shadow);
        _SlidingMenu.setShadowWidth(10);
        // 滑动的模式
        _SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The left frame layout is set as the behind view before the transaction below so that the
        // R.id.left_frame container exists for the replace.
        setBehindContentView(R.layout.left_frame);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.left_frame, _LeftFragment, "_LeftFragment")
                .commit();
        // right == second behind view
        _SlidingMenu.setSecondaryMenu(R.layout.right_frame);
        _SlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        _SlidingMenu.setRightBehindWidthRes(R.dimen.right_menu_width);
        // The same order applies on the right: setSecondaryMenu above inflates right_frame before
        // this fragment is placed in it.
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.right_frame, _RightFragment, "_RightFragment")
                .commit();
        // Publishes the one SlidingMenu through static fields so these classes can open or close
        // the menus without a reference to this activity; each later onCreate overwrites them with
        // the new instance.
        ColorMenuFragment.sm = _SlidingMenu;
        RightFragment.sm = _SlidingMenu;
        MainListViewAdapter.sm = _SlidingMenu;
        ColorMenuFragment.sm = _SlidingMenu;
        RightFragment.sm = _SlidingMenu;
        MainListViewAdapter.sm = _SlidingMenu;
        DetailsSleepFragment.sm = _SlidingMenu;
        LeftHardwareManagement.sm = _SlidingMenu;
        CenterListFragment.sm = _SlidingMenu;
        WalletBindActivity.sm = _SlidingMenu;
        LeftWalletFragment.sm = _SlidingMenu;
        BindingBluetoothThirdActivity.sm = _SlidingMenu;
        ConnectBluetoothActivity.sm = _SlidingMenu;
        // The firststart1 flag in the phone preferences defaults to true, so the dialog task runs
        // only while it is unset or true, and the flag is then stored as false; any exception is
        // swallowed so startup continues.
        try {
            SharedPreferences preferences = this.getSharedPreferences("phone",
                    Context.MODE_PRIVATE);
            boolean first = preferences.getBoolean("firststart1", true);
            if (first) {
                new DialogTask(SlidingActivity.this).execute();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firststart1", false);
                editor.commit();
            }
        } catch (Exception e) {
        }
        // Launch extras route straight to a detail screen: msgType opens the message list, and url
        // opens the web view and resets the application's pushMessageSu to 0. The two checks are
        // independent, so an intent carrying both starts two activities.
        if (this.getIntent() != null) {
            if (this.getIntent().getStringExtra("msgType") != null) {
                Intent intent = new Intent(this, LeftMessageList.class);
                intent.putExtra("msgType", this.getIntent().getStringExtra("msgType"));
                this.startActivity(intent);
            }
            if (this.getIntent().getStringExtra("url") != null) {
              MainApp sha = (MainApp)this.getApplicationContext();
                sha.pushMessageSu = 0;
                Intent intent = new Intent(this, WebViewActivity_.class);
                intent.putExtra("url", this.getIntent().getStringExtra("url"));
                intent.putExtra("title", "消息");
                this.startActivity(intent);
            }
        }
        // The version check runs on every creation, including recreation after a configuration
        // change.
        Date();
    }

    /**
     * The first press shows a toast and starts a thread that sets isFinished, then clears it after
     * 2000 ms; a second press inside that window finishes the activity.
     */
    public void onBackPressed() {
        try {
            if (isFinished) {
                this.finish();
            } else {
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                new Thread() {
                    public void run() {
                        isFinished = true;
                        try {
                            Thread.sleep(2000l);
                            isFinished = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();

            }
        } catch (Exception e) {
            Log.e("function:", "onBackPressed-----》", e);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Any message delivered to this handler re-runs the version request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Date();
            super.handleMessage(msg);
        }

    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.flyfuring.number")) {
            }

        }
    };

    /**
     * Builds the request parameters (app key, platform, installed version name, language) and
     * constructs a Protocol with this activity as callback, so the reply arrives in getMessage.
     */
    protected void Date() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appKey", "YOUR_APP_KEY");
        map.put("appSysType", "android");
        map.put("version", Util.getAppVersionName(this));
        map.put("language", "CN");
        new Protocol(SlidingActivity.this,
                "http://api001.backend.example/app-web/param/getappnewversion",
                map, this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removes walkenable from the accessToken preferences each time this activity is
        // destroyed, so that value does not outlive the main screen.
        SharedPreferences sp = getSharedPreferences("accessToken", Context.MODE_APPEND);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("walkenable");
        ed.commit();
        super.onDestroy();

    }

    @Override
    public void getMessage(String infomation, String url) {

        // A null or empty reply is ignored. Otherwise getString throws JSONException if
        // appVersion, isGoUp, appUrl or appVerContent is missing, and the exception is caught and
        // printed. isGoUp equal to "1" marks a mandatory update; otherwise an appVersion different
        // from the installed version marks an optional one.
        if (infomation != null && infomation.length() > 0) {
            try {
                JSONObject jb = new JSONObject(infomation);
                String appVersion = jb.getString("appVersion");
                String sGoUp = jb.getString("isGoUp");
                jb.getString("appUrl");
                jb.getString("appVerContent");
                if (sGoUp.equals("1")) {//必须更新
                } else if (!appVersion.equals(Util.getAppVersionName(this))) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment is saved only while attached, because putFragment needs a fragment the
        // manager currently holds.
        if (centerFragment != null && centerFragment.isAdded()) {
            this.getSupportFragmentManager().putFragment(outState,
                    "centerFragment", centerFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call pairs with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
