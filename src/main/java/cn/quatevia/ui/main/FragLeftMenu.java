/*
 * Menu fragment that shows the user's avatar, nickname, points and weather above a list of
 * LeftItem entries. Tapping an entry opens its target through DA. The list comes from the JSON in
 * ConfigPref_.leftData when that is non-empty, otherwise from a built-in set, and FragLeftAdapter
 * displays it. Each resume or hidden-state change requests the point total and copies the message
 * flag from UserPref_ into the message row. Weather arrives as events through Util's event
 * registration, which runs from onCreate to onDestroyView.
 */
package cn.quatevia.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.event.PointAndRankingEvent;
import cn.quatevia.event.WeatherEvent;
import cn.quatevia.mine.MyAccountActivity_;
import cn.quatevia.mine.MySettingActivity_;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.MyPoints;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.model.LeftItem;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.google.gson.Gson;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmezo.dynamicaction.DA;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.v6_leftpage_host)
public class FragLeftMenu extends Fragment {

    public final String TAG = FragLeftMenu.class.getName();

    @ViewById(R.id.v6_left_weather_iv)
    ImageView ivWeather;
    @ViewById(R.id.v6_left_weather_tv)
    TextView tvWeatherTemp;
    @ViewById(R.id.v6_left_listview)
    ListView listview;
    @ViewById(R.id.v6_left_user_head)
    RoundedImageView avatar;
    @ViewById(R.id.v6_left_user_nick)
    TextView tvNickName;
    @ViewById(R.id.v6_left_user_point)
    TextView tvAccPoints;
    @Pref
    UserPref_ userPref;
    @Pref
    ConfigPref_ configPref;

    ArrayList<LeftItem> list = new ArrayList<LeftItem>();
    FragLeftAdapter adapter;

    @AfterViews
    void onInit() {

        // leftData must be a JSON object with an array under the key "date". Each element is read
        // as a string and then parsed by Gson into a LeftItem.
        String leftData = configPref.leftData().get();
        if (!TextUtils.isEmpty(leftData)) {
            try {
                JSONObject jo;
                jo = new JSONObject(leftData);
                JSONArray ja = jo.getJSONArray("date");
                for (int i = 0; i < ja.length(); i++) {
                    String data = ja.getString(i);
                    LeftItem info = new Gson().fromJson(data, LeftItem.class);

                    list.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The built-in set is used only when nothing is stored. Only the message row takes its
            // flag from UserPref_, and the ranking row uses ActivityMain.rankingnum as it stands
            // at this moment.
            LeftItem info1 = new LeftItem(R.drawable.v6_left_message_notify, "消息通知", userPref.isHaveMessage().get(), "", "9$MessageTypeList", "");
            list.add(info1);
            LeftItem info8 = new LeftItem(R.drawable.v6_left_arrange, "我的排行", false, ActivityMain.rankingnum + "", "8$DiscoverRanking", "");
            list.add(info8);
            LeftItem info2 = new LeftItem(R.drawable.v6_left_integral, "积分商城", false, "", "8$DiscoverMarket", "");
            list.add(info2);
            LeftItem info7 = new LeftItem(R.drawable.v6_left_enterprise_group, "企业群组", false, "", "8$DiscoverGroup", "");
            list.add(info7);
            LeftItem info3 = new LeftItem(R.drawable.v6_left_apply_service, "应用服务", false, "", "8$DiscoverServer", "");
            list.add(info3);
            LeftItem info6 = new LeftItem(R.drawable.v6_left_weichat, "微信运动", false, "", "5$WeChatBind", "");
            list.add(info6);
            LeftItem info4 = new LeftItem(R.drawable.v6_left_qq_health, "QQ健康", false, "", "5$TencentBind", "");
            list.add(info4);
            // The medal entry stores its target as JSON under the key "url", and listViewItemClick
            // passes this to DA as the data.
            JSONObject js = new JSONObject();
            try {
                js.put("url", "http://task001.app.example/medal-web/medal/details");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LeftItem info9_2 = new LeftItem(R.drawable.v6_left_medal, "我的勋章", false, "", "11$WebView", js.toString()); //11:跳转到webview
            list.add(info9_2);
            LeftItem info9 = new LeftItem(R.drawable.v6_left_target, "我的目标", false, "", "11$BMI", "");
            list.add(info9);
        }
        // The adapter shares this same list object, so later changes to its entries appear after
        // notifyDataSetChanged.
        adapter = new FragLeftAdapter(getActivity(), list);
        listview.setAdapter(adapter);
    }

    @ItemClick(R.id.v6_left_listview)
    void listViewItemClick(int position) {
        // Tapping a row with an empty toUrl does nothing. For a row without hint1, tips is set to
        // 0 in memory before navigating. Its badge therefore disappears the next time the list is
        // drawn, for example on the notifyDataSetChanged in onResume.
        LeftItem info = list.get(position);
        if (!TextUtils.isEmpty(info.toUrl)) {
            String gotoUrl = info.toUrl;
            if (!info.hint1) {
                info.tips = 0;
            }
            new DA.Builder(getActivity()).setHost(gotoUrl).setData(info.data).go();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread methods below receive events; it ends in
        // onDestroyView.
        Util.eventRegister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.eventUnregister(this);
    }

    void setUserNickAndHead() {
        if (!userPref.avatar().get().isEmpty()) {
            ImageLoader.getInstance().displayImage(userPref.avatar().get(), avatar, ImageLoaderUtil.getAvatarOptionsInstance());
        }

        tvNickName.setText(userPref.nickname().get());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FragWallet.class.getName());
        setUserNickAndHead();
        // The point request is asynchronous. handleResp updates the label only when the reply
        // parses, returnCode equals Constant.RES_SUCCESS and point is non-empty; otherwise the
        // earlier text stays.
        ProtocolUtil.getMyPionts(getActivity(), new RowMessageHandler() {
            @Override
            protected void handleResp(String resp) {
                MyPoints result = new Gson().fromJson(resp, MyPoints.class);
                if (result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)) {
                    if (!result.point.isEmpty()) {
                        // my_point is used as a format string that takes the point value as its
                        // only argument.
                        tvAccPoints.setText(String.format(getString(R.string.my_point), result.point));
                    }
                }
            }
        }, userPref.accessToken().get());
        // The message row is found by its title, so a list loaded from leftData must use the same
        // title "消息通知" to get its dot refreshed. Its null entries and rows without a title are
        // passed over, as the adapter passes over null entries.
        for (int i = 0; i < list.size(); i++) {
            LeftItem info = list.get(i);
            if (info != null && "消息通知".equals(info.title)) {
                info.hint1 = userPref.isHaveMessage().get();
            }
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FragWallet.class.getName());
    }

    @Click(R.id.v6_left_setting)
    void onClickSet() {
        MobclickAgent.onEvent(getActivity(), "mine_setting_click", "设置");
        Util.startActivity(getActivity(), MySettingActivity_.class);
    }

    @Click(R.id.v6_left_user)
    void onClickUser() {
        Util.startActivity(getActivity(), MyAccountActivity_.class);
    }

    /**
     * Point and ranking events are received here but change nothing.
     */
    public void onEventMainThread(PointAndRankingEvent event) {


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs on both hiding and showing, so the points request and the message-flag refresh
        // happen in both cases.
        ProtocolUtil.getMyPionts(getActivity(), new RowMessageHandler() {
            @Override
            protected void handleResp(String resp) {
                MyPoints result = new Gson().fromJson(resp, MyPoints.class);
                if (result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)) {
                    if (result.returnCode.equals(Constant.RES_SUCCESS)) {
                        if (!TextUtils.isEmpty(result.returnCode)) {
                            if (!result.point.isEmpty()) {
                                tvAccPoints.setText(String.format(getString(R.string.my_point), result.point));
                            }
                        }
                    }
                }
            }
        }, userPref.accessToken().get());
        for (int i = 0; i < list.size(); i++) {
            LeftItem info = list.get(i);
            if (info != null && "消息通知".equals(info.title)) {
                info.hint1 = userPref.isHaveMessage().get();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(WeatherEvent event) {
        // The temperature string is shown exactly as received, and ValidatingUtil maps the weather
        // value to an icon resource.
        tvWeatherTemp.setText(event.temperature);
        ivWeather.setImageResource(ValidatingUtil.getWeatherIconResId(event.weather));
    }
}
