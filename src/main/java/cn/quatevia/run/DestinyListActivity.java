/*
 * Lists the users returned by the love-list request for the loveId given in the launch extras. The
 * request is sent from onCreate, and the handler passes a successful reply to the adapter, which
 * reads the loveUserList array and binds one row per user. Tapping a row opens that user's
 * personal ranking page.
 */
package cn.quatevia.run;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSEmptyView;
import cn.quatevia.discover.DiscoverRankingPersonalActivity_;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_destiny_list)
public class DestinyListActivity extends BaseActivity implements NaviBarCallback {
    /**
     * Used both as the log tag and as the activity name reported to BaseActivity.
     */
    static String TAG = DestinyListActivity.class.getSimpleName();

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @Extra
    int loveId;

    @ViewById(R.id.destiny_main_layout)
    LinearLayout mainPage;

    /**
     * Runs after views are injected and creates the adapter here. The request is already sent from
     * onCreate, so handleQueryResp relies on the reply arriving after this method.
     */
    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        destinyListAdaptor =  new DestinyListAdaptor(this);
        destinyList.setAdapter(destinyListAdaptor);
    }

    @Pref
    UserPref_ userPref;
    GetLoveListHandler getLoveListHandler = new GetLoveListHandler();

    @ViewById(R.id.destiny_list)
    ListView destinyList;
    DestinyListAdaptor destinyListAdaptor;
    @ViewById(R.id.destiny_empty)
    SSEmptyView ssEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoveList();
    }

    /**
     * Sends the stored access token and the loveId extra. The reply goes to the single handler
     * instance.
     */
    void getLoveList() {
        ProtocolUtil.getLoveList(this, getLoveListHandler, userPref.accessToken().get(), loveId);
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    class GetLoveListHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, " GetLoveListHandler resp :" + resp.toString());
            // On failure only a network error is shown, and the list keeps its current data.
            if (ProtocolUtil.isSuccess(resp)) {
                handleQueryResp(resp);
            } else {
                Util.showNetworkError(DestinyListActivity.this);
            }
        }
    }

    void handleQueryResp(JSONObject resp) {
        destinyListAdaptor.updateData(resp);
    }

    /**
     * Avatar and district are optional. Nickname and userId are read with get, so if either is
     * missing the JSONException is swallowed and no page opens. The userId is passed as a decimal
     * string, for example 42 becomes "42", and the banner url is empty.
     */
    @ItemClick(R.id.destiny_list)
    void destinyListItemClick(int pos) {
        JSONObject userInfo = (JSONObject) destinyListAdaptor.getItem(pos);
        if(userInfo != null){
            try {
                String avatar = "";
                String address = "";
                if(userInfo.has("avatar")){
                    avatar = userInfo.getString("avatar");
                }
                if(userInfo.has("district")){
                    address = userInfo.getString("district");
                }
                DiscoverRankingPersonalActivity_.intent(this).name((String)userInfo.get("nickname")).avatar(avatar).
                        userId(((Integer)userInfo.get("userId")).intValue() + "").bannerUrl("").location
                        (address).start();
            } catch (JSONException e) {

            }
        }
    }

    @Override
    protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }


    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }


    private class DestinyListAdaptor extends BaseAdapter {

        LayoutInflater inflater;
        JSONArray loveUserList = null;

        public DestinyListAdaptor(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A missing or non-array loveUserList becomes null, which makes getCount return 0. The
         * empty view is attached only when the list is null or has zero items.
         */
        public void updateData(JSONObject resp) {
            try {
                loveUserList = resp.getJSONArray("loveUserList");
            } catch (JSONException e) {
                loveUserList = null;
            }
            notifyDataSetChanged();
            if (loveUserList == null || loveUserList.length() == 0) {
                // should show empty view
                destinyList.setEmptyView(ssEmptyView);
            }
        }

        @Override
        public int getCount() {
            return loveUserList == null ? 0 : loveUserList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no list or the position raises a JSONException.
            JSONObject item = null;
            if (loveUserList != null) {
                try {
                    item = (JSONObject) loveUserList.get(position);
                } catch (JSONException e) {
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Falls back to 0 when there is no list or the lookup raises a JSONException.
            long id = 0;
            if (loveUserList != null) {
                try {
                    id = ((Integer) ((JSONObject) loveUserList.get(position)).get("userId")).longValue();
                } catch (JSONException e) {
                }
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView ==null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.destiny_list_item, null);
                viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.nick_name);
                viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
                viewHolder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows keep the previous user's content, so every field is reset first. If
            // parsing stops partway, later fields keep these defaults. For example, a missing
            // gender still shows nickname and district, with the boy icon and count "0".
            viewHolder.avatar.setImageResource(R.drawable.avatar_fail);
            viewHolder.nickname.setText("");
            viewHolder.address.setText("");
            viewHolder.sex.setImageResource(R.drawable.gender_boy);
            viewHolder.count.setText("0");

            try {
                JSONObject resp = (JSONObject) loveUserList.get(position);
                if (resp.has("avatar")) {
                    ImageLoader.getInstance().displayImage((String) resp.get("avatar"), viewHolder.avatar);
                }
                viewHolder.nickname.setText((String)resp.get("nickname"));
                viewHolder.address.setText((String)resp.get("district"));
                int gender = resp.getInt("gender");
                // Gender 0 shows the boy icon, and any other value shows the girl icon.
                if (gender == 0) {
                    viewHolder.sex.setImageResource(R.drawable.gender_boy);
                } else {
                    viewHolder.sex.setImageResource(R.drawable.gender_girl);
                }
                // fateValue is shown through string concatenation, so any JSON type prints as
                // text.
                viewHolder.count.setText(resp.get("fateValue") + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {

            RoundedImageView avatar;
            TextView nickname;
            TextView address;
            ImageView sex;
            TextView count;
        }
    }
}
