/*
 * Shows a horizontal list of daily weather entries for the device's current location and reports
 * the user's area to the server. After the views are bound, one Baidu location fix triggers a
 * weather request for today and a district lookup; the district's province, city and county codes
 * are then uploaded. Replies append to the shared dataset and send TRAVEL_REFRESH to the handler,
 * which unhides the list and redraws it. The handler also runs a 300 ms polling loop (message 101)
 * that gives the list a one-time small scroll once it has been laid out.
 */
package cn.quatevia.ui.main;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.event.WeatherEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.DistrictInfo;
import cn.quatevia.object.WeatherInfo;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.CustomRecyclerView;
import cn.quatevia.util.GpsUtil;
import cn.quatevia.util.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EFragment(R.layout.v6_frag_mine_travel)
public class FragMineTravel extends  Fragment{
  /**
   * Handler message code that reveals the list once data exists and redraws it; it must stay
   * distinct from 101, the initial-scroll code.
   */
  public static final int TRAVEL_REFRESH = 111;
  @Pref
  DeviceBindPref_ deviceBindPref;
  @Pref
  UserPref_ userPref;
  @ViewById(R.id.recyclerview)
  CustomRecyclerView recyclerView;
  @ViewById(R.id.v6_travel_empty)
  View empty;
  /**
   * Backing list shared with the adapter; network callbacks append to it and then send
   * TRAVEL_REFRESH so the adapter is told to redraw.
   */
  List<WeatherInfo> dataset = new ArrayList<WeatherInfo>();
  private RecyclerAdapterTravel recyclerAdapterTravel;
  private String currentDate;
  /**
   * Last day fetched beyond today. getNextWeatherdata requests the day after it and moves it
   * forward only on a successful reply.
   */
  private String lastData;
  /**
   * Set once the initial scroll has been made; it ends the 101 polling loop.
   */
  private boolean isScrollOnInit = false;

  @AfterViews
  void onInit() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    // Horizontal and reversed, so the first entry sits at the right edge and later entries extend
    // to the left.
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    layoutManager.setReverseLayout(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerAdapterTravel = new RecyclerAdapterTravel(getActivity(), dataset);
    recyclerView.setAdapter(recyclerAdapterTravel);
    // Hidden until the first weather entry arrives; the TRAVEL_REFRESH case makes it visible.
    recyclerView.setVisibility(View.GONE);
    recyclerView.setPullRefreshEventListener(new CustomRecyclerView.IOnPullRefreshEventListener() {
      @Override public void onPullEvent() {
      }

      @Override public void onRefreshEvent() {
        recyclerAdapterTravel.notifyDataSetChanged();

      }

      @Override public void onPushIndexEvent(int currPos) {
      }
    });

    // Both dates start at today, so the first next-day request asks for tomorrow.
    lastData = currentDate = Util.getCurrentDate();
    getLocation();
    // Starts the polling loop that waits for the list to be laid out.
    handler.sendEmptyMessage(101);

  }

  private void getLocation() {
    GpsUtil.getBDLocation(getActivity().getApplicationContext(),new BDLocationListener() {
      @Override
      public void onReceiveLocation(BDLocation bdLocation) {
        // location type 167 means the location request failed on the server side
        if (bdLocation != null && bdLocation.getLocType() != 167) {
          getWeatherData(bdLocation.getLongitude(), bdLocation.getLatitude());
          getDistrictInfobyGPS(bdLocation.getLongitude(), bdLocation.getLatitude());
        }
        // The listener removes itself after its first callback, whether or not the fix was usable,
        // so one fix produces at most one weather and one district request.
        GpsUtil.mLocationClient.unRegisterLocationListener(this);
        GpsUtil.mLocationClient.stop();

      }
    });

  }


  CalneNixHandler handler = new CalneNixHandler(getActivity()) {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 101:
          // nudge the list once it has been laid out, retrying until then
          if (!isScrollOnInit) {
            // Each run sends 101 again whatever happened. While the flag is false this repeats
            // every 300 ms; once it is set, the next 101 does nothing and the loop ends.
            this.postDelayed(new Runnable() {
              @Override public void run() {
                // Scrolls only when a scroll listener is set, the shared sport type list is
                // non-empty and the layout has at least one child view.
                if (recyclerView != null && recyclerView.getScrollListener() != null&&ActivityMain.sportTypeList.size()>0&&recyclerView.getLayoutManager().getChildCount()> 0) {


                  // A negative horizontal offset of 5 px.
                  recyclerView.smoothScrollBy(-5, 0);
                  isScrollOnInit = true;
                }
                handler.sendEmptyMessage(101);
              }
            }, 300);

          }
          break;
        case TRAVEL_REFRESH:
          // The placeholder is swapped for the list only when there is at least one entry; the
          // adapter is notified in both cases.
          if(dataset.size() > 0) {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
          }
          recyclerAdapterTravel.notifyDataSetChanged();
          break;

      }
    }
  };

  private void getWeatherData(double longitude, double latitude){
    ProtocolUtil.getWeatherData(getActivity(), new RowMessageHandler() {
      @Override protected void handleResp(String resp) {
        Gson gson = new Gson();
        WeatherInfo currWeatherInfo = gson.fromJson(resp, WeatherInfo.class);
        // Both "0" and RES_SUCCESS count as success; any other code drops the reply and the list
        // stays hidden.
        if (currWeatherInfo.retCode.equals("0") || currWeatherInfo.retCode.equals(Constant.RES_SUCCESS)) {
          dataset.add(currWeatherInfo);
          handler.sendEmptyMessage(TRAVEL_REFRESH);
          // Broadcasts the current temperature and weather to other subscribers.
          Util.eventPost(new WeatherEvent(currWeatherInfo.temperature,currWeatherInfo.weather));
        }
      }
    },userPref.accessToken().get(),currentDate,longitude,latitude);
  }

  private void getNextWeatherdata(double longitude,double latitude){
    ProtocolUtil.getWeatherData(getActivity(), new RowMessageHandler() {
      @Override protected void handleResp(String resp) {
        Gson gson = new Gson();
        WeatherInfo currWeatherInfo = gson.fromJson(resp, WeatherInfo.class);
        if (currWeatherInfo.retCode.equals("0") || currWeatherInfo.retCode.equals(Constant.RES_SUCCESS)) {
          dataset.add(currWeatherInfo);
          // Advanced only after a successful reply, so a failed request leaves lastData unchanged
          // and the next call asks for the same day. Example: lastData is today, tomorrow is
          // requested, and on success lastData becomes tomorrow.
          lastData = Util.getAfterDate(lastData);
          handler.sendEmptyMessage(TRAVEL_REFRESH);
        }
      }
    },userPref.accessToken().get(), Util.getAfterDate(lastData),longitude,latitude);
  }

  /**
   * 根据经纬度获取省市区信息
   */
  private void getDistrictInfobyGPS(double longitude, double latitude) {
    ProtocolUtil.getDistrictInfobyGPS(getActivity(),
        new DistrictInfoHanlder(), userPref.accessToken().get(),
        longitude, latitude);

  }

  private class DistrictInfoHanlder extends RowMessageHandler{

    @Override protected void handleResp(String resp) {
      DistrictInfo result = new Gson().fromJson(resp, DistrictInfo.class);

      // All three parts are required because each one's code is read below; partial results are
      // not uploaded.
      if (result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)
          && result.province != null && result.city != null && result.county != null) {
        // 将省市区编码上传服务器
        ProtocolUtil.updatePersonalArea(getActivity(),new BaseMessageHandler() {
          // The server's reply to the area upload is ignored.
          @Override protected void handleResp(JSONObject resp) {
          }
        }, userPref.accessToken().get(),result.province.code,result.city.code,result.county.code);
      }
    }
  }

  //=====友盟统计=========================
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(FragMineTravel.class.getName());
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(FragMineTravel.class.getName());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops pending 101 runnables and messages so the polling loop stops once the view is gone.
    handler.removeCallbacksAndMessages(null);
  }
}
