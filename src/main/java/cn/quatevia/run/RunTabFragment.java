/*
 * Drives the run tab of a wrist-band app. It shows one day's step or sleep total in a progress
 * ring and a timeline chart, lets the user page between days, and starts band syncing. On view
 * creation it asks the server for the bound device, then runs a chain of checks (profile,
 * Bluetooth, serial) that ends in a one-time automatic Bluetooth sync or a manual-sync screen. Day
 * data from getDataFromServer is cached in syncDataInfo and feeds showCenterInfo and
 * updateChartView; a finished or failed sync reloads it and flips the header back. Event-bus
 * handlers, location-based weather and district lookups, three advert requests and an update check
 * fill in the rest, while the static isSyncing flag and currentDate are read across most of these
 * paths.
 */
package cn.quatevia.run;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.bluetooth.SyncBraceletUtil;
import cn.quatevia.component.AutoScrollViewPager.InfiniteIndicatorLayout;
import cn.quatevia.component.ChartView;
import cn.quatevia.component.RoundProgressBar;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.device.StartBindingDeviceActivtiy_;
import cn.quatevia.event.BMI2RunEvent;
import cn.quatevia.event.BindBraceletEvent;
import cn.quatevia.event.CancelBindDevice;
import cn.quatevia.event.FloatPointClickEvent;
import cn.quatevia.event.GenerationChangeEvent;
import cn.quatevia.event.MainPageChangeBgEvent;
import cn.quatevia.event.ManualSyncSuccessEvent;
import cn.quatevia.event.NewPositionEvent;
import cn.quatevia.event.ReturnFromSettingEvent;
import cn.quatevia.event.StatusEvent;
import cn.quatevia.message.MessageTypeListActivity_;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.Caller;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Advertise;
import cn.quatevia.object.AdvertiseInfo;
import cn.quatevia.object.AppUpdateResp;
import cn.quatevia.object.BMIDate;
import cn.quatevia.object.Constant;
import cn.quatevia.object.DistrictInfo;
import cn.quatevia.object.WeatherInfo;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.user.BMIActivity_;
import cn.quatevia.user.ImproveBasicInfoActivity_;
import cn.quatevia.user.ImprovePersoninfoActivity_;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.GlobalVars;
import cn.quatevia.util.GpsUtil;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.SyncDataItemInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenix.sh_wallet_sdk.fmsh.MyMd5Util;
import com.umeng.analytics.MobclickAgent;

import info.johannblake.widgets.jbprogressindicatorlib.JBProgressIndicator;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_run_tab)
public class RunTabFragment extends Fragment {
    /**
     * Serves both as the log tag and as the page name passed to the analytics page start and end
     * calls.
     */
    private static String TAG = RunTabFragment.class.getName();

    /**
     * Static, so it is shared by all instances of this fragment. It is set when syncBracelet
     * begins and cleared on error, on completion and again when showPageHeader's flip-back ends.
     * Pull-to-refresh reads it to refuse a second sync.
     */
    public static boolean isSyncing = false;

    @ViewById(R.id.pull_to_refresh)
    PullToRefreshScrollView pullToRefreshScrollView;

    @ViewById(R.id.info_layer)
    View infoLayer;

    @ViewById(R.id.jbProgressIndicator)
    JBProgressIndicator jbProgressIndicator;

    @ViewById(R.id.info_bind_layer)
    View unbindLayer;

    @ViewById(R.id.info_img)
    ImageView infoImg;

    @ViewById(R.id.info_text)
    TextView infoText;

    @ViewById(R.id.round_progress_bar)
    RoundProgressBar roundProgressBar;

    @ViewById(R.id.total_step)
    TextView totalStep;

    @ViewById(R.id.type_img)
    ImageView typeImg;

    @ViewById(R.id.chart)
    ChartView chartView;

    @ViewById(R.id.last_day)
    View last_day;

    @ViewById(R.id.next_day)
    View next_day;

    @ViewById(R.id.date)
    TextView dateLabel;

    @ViewById(R.id.left_message_dot)
    View messageDot;

    @ViewById(R.id.sync_stat)
    TextView syncStat;

    @ViewById(R.id.step_floating)
    ViewGroup stepFloating;

    @ViewById(R.id.sport_target)
    TextView target;

    @ViewById(R.id.sync_header)
    View syncHeader;

    @ViewById(R.id.page_header)
    View pageHeader;

    @ViewById(R.id.time)
    TextView floatLayerTime;

    @ViewById(R.id.description)
    TextView stepFloatingDesc;

    @ViewById(R.id.fat)
    TextView stepFloatingFat;

    @ViewById(R.id.distance)
    TextView stepFloatingDistance;

    @ViewById(R.id.share)
    ImageView ivShare;

    @ViewById(R.id.weather_icon)
    ImageView ivWeather;

    @ViewById(R.id.weather_temp)
    TextView tvWeatherTemp;

    @ViewById(R.id.weather_wind)
    TextView tvWeatherWind;

    @ViewById(R.id.indicator_circle_advertise)
    InfiniteIndicatorLayout circleAdvertise;

    @ViewById(R.id.showAdvertise)
    ImageView ivShowAdvertise;

    /**
     * Bound to the same R.id.sport_target view as target above; the target text is always written
     * through this field.
     */
    @ViewById(R.id.sport_target)
    TextView sportTarget;

    @ViewById(R.id.ad_run_logo)
    ImageView ivAdLogo;

    @ViewById(R.id.activity_into)
    TextView tvIntoActivity;

    @ViewById(R.id.activity_into_layout)
    LinearLayout intoLayout;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @Pref
    SyncPref_ syncPref;

    @Pref
    ConfigPref_ configPref;

    /**
     * Read only by showUpdateDialog, where true replaces the server's update text with a fixed
     * new-band message.
     */
    boolean isNewBracelet;

    /**
     * true puts steps and the step target in the ring, false puts sleep; flipped by
     * onTypeImageClick while the ring is edge-on.
     */
    private boolean isShowRun = true;

    LocationListener locationListener = null;

    String intoTitle;

    String intoUrl;

    String shareLogo;

    /**
     * Last step count drawn by showCenterInfo; the share text embeds it.
     */
    private int myTotalSteps = 0;

    @Click(R.id.share)
    void onShareClick() {
        // Builds a share page for the viewed day with one of three random titles and one of four
        // random content lines.
        Log.d(TAG, "share clicked.");
        String url = "http://api001.fitband.example/band-web/data/dailyShare";
        String title;
        String content;
        Random r = new Random();
        // Math.abs of Integer.MIN_VALUE stays negative, so the remainder can be negative and the
        // default branch then gives an empty title; any other draw picks one of the three titles.
        switch (Math.abs(r.nextInt()) % 3) {
            case 0:
                title = "刷刷手环,记录24小时真实的我";
                break;
            case 1:
                title = "刷刷手环,我的彪悍人生养成记";
                break;
            case 2:
                title = "刷刷手环,想走就走,想刷就刷";
                break;
            default:
                title = "";
                break;
        }
        // A second, independent draw picks one of four content lines, each embedding myTotalSteps;
        // for example, 8500 steps gives a line starting 我今天走了8500步.
        switch (Math.abs(r.nextInt()) % 4) {
            case 0:
                content = "我今天走了" + myTotalSteps + "步,想PK?有种你就来!";
                break;
            case 1:
                content = "我今天走了" + myTotalSteps + "步,有勇气,来挑战!";
                break;
            case 2:
                content = "我今天走了" + myTotalSteps + "步,身材好就要多运动!";
                break;
            case 3:
                content = "我今天走了" + myTotalSteps + "步,夜跑、晨练只为与你邂逅!";
                break;
            default:
                content = "";
                break;
        }
        // The page receives currentDate, which may be a past day, and the user's avatar URL as the
        // share logo, and is asked to open its share window at once.
        WebViewShareActivity_.intent(getActivity()).url(url).day(currentDate).autoPopupShareWindow(true).shareLogoUrl(userPref.avatar().get()).title(title).shareContent(content).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the onEventMainThread handlers below; onDestroyView undoes this.
        Util.eventRegister(this);
        // currentDate must exist before onInit and onResume, which compare it with today and with
        // the registration date to set the day arrows.
        currentDate = Util.getCurrentDate();
    }

    /**
     * A stored band address counts as proof of binding and skips the server round trip. Otherwise
     * the server list goes to BindDeviceListCallback, which continues into checkUserBmi when a
     * device exists.
     */
    void checkIfBindDevice() {
        if (!ValidatingUtil.isEmpty(deviceBindPref.deviceAddress().get())) {
            checkUserBmi();
        } else {
            ProtocolUtil.bindDeviceList(getActivity(), userPref.accessToken().get(), bindDeviceListCallback);
        }
    }

    /**
     * Gates syncing on a complete profile, checked in a fixed order: gender, then height and
     * weight, then the BMI value. The first empty one opens its own dialog and stops the chain;
     * only when all are filled does checkBlueTooth run.
     */
    void checkUserBmi() {
        if (TextUtils.isEmpty(userPref.gender().get())) {
            showMustSetBmiDialog2();
        } else {
            if (TextUtils.isEmpty(userPref.height().get()) || TextUtils.isEmpty(userPref.weight().get())) {
                showMustSetBmiDialog();
            } else {
                if (TextUtils.isEmpty(userPref.bmi().get())) {
                    showMustSetBmi2Dialog();
                } else {
                    checkBlueTooth();
                }
            }
        }
    }

    /**
     * Platform versions up to API 17 get a toast and nothing else, before Bluetooth is even
     * checked.
     */
    void checkBlueTooth() {
        if (Build.VERSION.SDK_INT <= 17) {
            Toast.makeText(getActivity(), R.string.phone_under_4, Toast.LENGTH_SHORT).show();
        } else {
            boolean isBTEnabled = BluetoothUtil.isBlueToothEnabled(getActivity());
            if (isBTEnabled) {
                // A stored serial means a band is bound. Without one, the user is sent to the
                // binding screen with the same two extras that toBindLayer uses.
                if (!ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())) {
                    // isAutoSync is consumed the first time this point is reached, so the
                    // automatic path runs at most once after each onInit. Later calls open the
                    // manual sync screen instead.
                    if (isAutoSync) {
                        isAutoSync = false;
                        // With a serial but no address, the band must first be found by scanning
                        // in searchBracelte; with an address, sync starts directly.
                        if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
                            searchBracelte();
                        } else {
                            syncBracelet();
                        }
                    } else {
                        // The manual sync screen needs a network connection; without one only a
                        // toast is shown.
                        if (Util.netState(getActivity())) {
                            Util.startActivity(getActivity(), ManualSyncActivity_.class);
                        } else {
                            Util.showToast(getActivity(), "网络连接不可用，请检查网络是否正常");
                        }
                    }
                } else {
                    Intent intent = new Intent(getActivity(), StartBindingDeviceActivtiy_.class);
                    intent.putExtra("isSetting", true);
                    intent.putExtra("isNoSyncDevice", true);
                    getActivity().startActivity(intent);
                }
            } else {
                showOpenBTDialog();
            }
        }
    }

    /**
     * Confirm asks BluetoothUtil to switch the adapter on and also opens the system Bluetooth
     * settings for a result with request code 1; cancel does nothing.
     */
    void showOpenBTDialog() {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                BluetoothUtil.openBluetooth(getActivity());
                Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                getActivity().startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel() {

            }
        });
        dialogYesNo.setStringTitle("自动同步提醒");
        dialogYesNo.setStringContent("自动同步运动数据,需打开手机蓝牙功能后就可以随时同步您的运动与睡眠数据");
        dialogYesNo.setStringConfirm("开启");
        dialogYesNo.setIntImg(R.drawable.autosyn);
        dialogYesNo.setStringCancel("取消");
        dialogYesNo.show();
    }

    /**
     * Shown when gender is missing; confirm opens the personal info screen.
     */
    void showMustSetBmiDialog2() {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(getActivity(), ImprovePersoninfoActivity_.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        dialogYesNo.setStringTitle(getString(R.string.sync_dialog_title));
        dialogYesNo.setStringContent(getString(R.string.sync_dialog_content));
        dialogYesNo.setStringCancel(getString(R.string.cancel));
        dialogYesNo.setStringConfirm(getString(R.string.confirm));
        dialogYesNo.show();
    }

    /**
     * Shown when height or weight is missing; the two extras ask the basic info screen to allow
     * editing and to continue on to BMI.
     */
    void showMustSetBmiDialog() {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(getActivity(), ImproveBasicInfoActivity_.class);
                intent.putExtra("changeInfo", true);
                intent.putExtra("toBMI", true);
                getActivity().startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        dialogYesNo.setStringTitle(getString(R.string.sync_dialog_title));
        dialogYesNo.setStringContent(getString(R.string.sync_dialog_content));
        dialogYesNo.setStringCancel(getString(R.string.cancel));
        dialogYesNo.setStringConfirm(getString(R.string.confirm));
        dialogYesNo.show();
    }

    /**
     * Shown when only the BMI value is missing; confirm opens the BMI screen directly.
     */
    void showMustSetBmi2Dialog() {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                Util.startActivity(getActivity(), BMIActivity_.class);
            }

            @Override
            public void onCancel() {

            }
        });
        dialogYesNo.setStringTitle(getString(R.string.sync_dialog_title));
        dialogYesNo.setStringContent(getString(R.string.sync_dialog_content));
        dialogYesNo.setStringCancel(getString(R.string.cancel));
        dialogYesNo.setStringConfirm(getString(R.string.confirm));
        dialogYesNo.show();
    }

    /**
     * Kept as a field only so showBindDeviceDialog can tell whether its previous dialog is still
     * on screen.
     */
    SSDialogYesNo dialogYesNo = null;
    private BindDeviceListCallback bindDeviceListCallback = new BindDeviceListCallback();

    /**
     * Does nothing while an earlier bind dialog is showing, so repeated refreshes do not stack
     * dialogs. Confirm restarts the checkUserBmi chain, which for a band with no stored serial
     * ends at the binding screen.
     */
    void showBindDeviceDialog() {
        if (dialogYesNo != null && dialogYesNo.isShowing()) {
        } else {
            dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
                @Override
                public void onConfirm() {
                    checkUserBmi();
                }

                @Override
                public void onCancel() {

                }
            });
            dialogYesNo.setStringTitle(getString(R.string.bind_dialog_title));
            dialogYesNo.setStringContent(getString(R.string.bind_dialog_content));
            dialogYesNo.setStringCancel(getString(R.string.cancel));
            dialogYesNo.setIntImg(R.drawable.device_bind_msg);
            dialogYesNo.setStringConfirm(getString(R.string.to_bind));
            dialogYesNo.show();
        }
    }

    /**
     * Set by onInit and cleared by checkBlueTooth the first time it gets past the Bluetooth and
     * serial checks.
     */
    boolean isAutoSync = false;
    /**
     * Becomes true on the first pull-to-refresh and is not reset by this class. Until then, an
     * empty or missing device list does not open the bind dialog.
     */
    boolean isRefresh = false;

    @AfterViews
    void onInit() {
        // The chart draws this plus bitmap itself, so it must be handed over before any data
        // arrives.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
        chartView.setBitmapPlus(bitmap);

        // Armed before the device list request below, whose callback may reach checkBlueTooth and
        // trigger the one automatic sync.
        isAutoSync = true;

        // Pull-to-refresh jumps back to today, marks the refresh and re-runs the bind check; while
        // a sync is running it only shows a toast.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!isSyncing) {
                    // 下拉刷新的时候获取
                    Log.d(TAG, "my device: " + deviceBindPref.deviceAddress().get());
                    currentDate = Util.getCurrentDate();
                    dateLabel.setText(formateDate(currentDate));
                    isRefresh = true;
                    checkIfBindDevice();
                } else {
                    Util.showToast(getActivity(), getString(R.string.syncing));
                }
                // The pull indicator is released at once in both branches. Sync progress is shown
                // by the header flip and jbProgressIndicator instead.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });

        // Blanking every label and the loading drawable leaves the pull header empty while
        // dragging.
        ILoadingLayout iLoadingLayout = pullToRefreshScrollView.getLoadingLayoutProxy();
        iLoadingLayout.setLastUpdatedLabel("");
        iLoadingLayout.setLoadingDrawable(null);
        iLoadingLayout.setPullLabel("");
        iLoadingLayout.setRefreshingLabel("");
        iLoadingLayout.setReleaseLabel("");

        // Starting state: the normal header is shown, and the sync header and floating step card
        // are hidden until a sync or a chart tap needs them.
        pageHeader.setVisibility(View.VISIBLE);
        syncHeader.setVisibility(View.INVISIBLE);
        stepFloating.setVisibility(View.INVISIBLE);
        pageHeader.findViewById(R.id.left_btn).setOnClickListener(messageListener);
        pageHeader.findViewById(R.id.add).setOnClickListener(addListener);

        // A stored address shows the greeting info layer; without one, the unbind layer invites
        // the user to bind.
        if (!TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
            showInfoLayer(R.drawable.health_smile, getString(R.string.new_day_start_shuasahua));
        } else {
            unbindLayer.setVisibility(View.VISIBLE);
        }

        // The device list is always requested here, even with a stored address, so the stored
        // binding is refreshed from the server on every view creation.
        ProtocolUtil.bindDeviceList(getActivity(), userPref.accessToken().get(), bindDeviceListCallback);

        // The ring's max comes from the stored step target, and progress starts at zero until day
        // data arrives.
        setProgressCircleMax();
        roundProgressBar.setProgress(0);

        // 获取主界面展示的数据
        getDataFromServer();

        checkAppUpdate();

        // 获取位置信息
        getLocation();
        // Recommended sleep and step targets are fetched only while no sleep target is stored;
        // BMIMsgHandler saves both and redraws.
        if (TextUtils.isEmpty(userPref.sleepTime().get())) {
            ProtocolUtil.getBmiHealthNum(getActivity(), bmiMsgHandler, userPref.accessToken().get());
        }

        // Next is hidden on today and previous on the registration date, which keeps paging
        // between those two days; onResume and the arrow handlers repeat the same two checks.
        if (this.currentDate.equals(Util.getCurrentDate())) {
            next_day.setVisibility(View.GONE);
        } else {
            next_day.setVisibility(View.VISIBLE);
        }

        if (this.currentDate.equals(userPref.regDT().get())) {
            last_day.setVisibility(View.GONE);
        } else {
            last_day.setVisibility(View.VISIBLE);
        }

        // The text-link advert is requested here without waiting for location; the other two
        // adverts wait for the location callback.
        ProtocolUtil.getAdvertiseDataCity(getActivity(), new AdvertiseMsgHandler3(), userPref.accessToken().get(), "characterActivity", "", "");

        configPref.isDefaultSetting().put(true);
    }

    /**
     * Opens the binding screen with the same extras checkBlueTooth uses when no serial is stored.
     */
    @Click(R.id.info_bind_layer)
    void toBindLayer() {
        Intent intent = new Intent(getActivity(), StartBindingDeviceActivtiy_.class);
        intent.putExtra("isSetting", true);
        intent.putExtra("isNoSyncDevice", true);
        getActivity().startActivity(intent);
    }

    /**
     * A one-shot location request. After the first callback the listener is removed and the shared
     * client stopped, so each later call starts a fresh request.
     */
    private void getLocation() {
        GpsUtil.getBDLocation(getActivity(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                int type = bdLocation.getLocType();
                // Only these four result types count as a usable fix for the weather and district
                // lookups; the two advert requests below run for any result.
                if (type == 161 || type == 66 || type == 61 || type == 65) {
                    getWeatherData(bdLocation.getLongitude(), bdLocation.getLatitude());
                    getDistrictInfobyGPS(bdLocation.getLongitude(), bdLocation.getLatitude());
                }

                ProtocolUtil.getAdvertiseDataCity(getActivity(), new AdvertiseMsgHandler(), userPref.accessToken().get(), Constant.AD_POS_HOME, "", "");
                ProtocolUtil.getAdvertiseDataCity(getActivity(), new AdvertiseMsgHandler2(), userPref.accessToken().get(), "sportActivity", "", "");
                GpsUtil.mLocationClient.unRegisterLocationListener(this);
                GpsUtil.mLocationClient.stop();
            }
        });
    }

    /**
     * Passes the coordinates to the server's district lookup; DistrictInfoHanlder handles the
     * reply.
     */
    private void getDistrictInfobyGPS(double longitude, double latitude) {
        ProtocolUtil.getDistrictInfobyGPS(getActivity(), new DistrictInfoHanlder(), userPref.accessToken().get(), longitude, latitude);
    }

    /**
     * Weather is requested for the viewed day at the given point, and the three weather views
     * change only when retCode is "0" or Constant.RES_SUCCESS.
     */
    private void getWeatherData(double longitude, double latitude) {
        ProtocolUtil.getWeatherData(getActivity(), new RowMessageHandler() {
            @Override
            protected void handleResp(String resp) {
                Log.d(TAG, "天气信息:" + resp);
                WeatherInfo wi = new Gson().fromJson(resp, WeatherInfo.class);

                if (wi.retCode.equals("0") || wi.retCode.equals(Constant.RES_SUCCESS)) {
                    tvWeatherTemp.setText(wi.temperature);
                    // Wind is shown as direction and strength joined by a colon.
                    tvWeatherWind.setText(wi.wind_direction + ":" + wi.wind_strength);
                    ivWeather.setImageResource(getWeatherIconResId(wi.weather));
                }
            }
        }, userPref.accessToken().get(), this.currentDate, longitude, latitude);
    }

    /**
     * Maps the server's weather text to an icon by exact string match. Several texts share an
     * icon, such as the two haze spellings, and any text not listed falls back to w_notknown. A
     * null argument throws NullPointerException from the string switch.
     */
    public static int getWeatherIconResId(String weather) {
        int resId;
        switch (weather) {
            case "晴":
                resId = R.drawable.w_sunshine;
                break;
            case "多云":
                resId = R.drawable.w_cloud;
                break;
            case "多云转阴":
                resId = R.drawable.w_cloud;
                break;
            case "阴":
                resId = R.drawable.w_cloudy;
                break;
            case "雷阵雨":
                resId = R.drawable.w_thunderstorm;
                break;
            case "阵雨":
                resId = R.drawable.w_sunrain;
                break;
            case "雷阵雨伴有冰雹":
                resId = R.drawable.w_rainstorm;
                break;
            case "雾霾":
                resId = R.drawable.w_haze;
                break;
            case "雨夹雪":
                resId = R.drawable.w_rainsnow;
                break;
            case "小雨":
                resId = R.drawable.w_spit;
                break;
            case "中雨":
                resId = R.drawable.w_rain2;
                break;
            case "大雨":
                resId = R.drawable.w_rain3;
                break;
            case "暴雨":
                resId = R.drawable.w_rain4;
                break;
            case "大暴雨":
                resId = R.drawable.w_rain5;
                break;
            case "特大暴雨":
                resId = R.drawable.w_rain6;
                break;
            case "阵雪":
                resId = R.drawable.w_mediumsnow;
                break;
            case "小雪":
                resId = R.drawable.w_snow1;
                break;
            case "中雪":
                resId = R.drawable.w_snow2;
                break;
            case "大雪":
                resId = R.drawable.w_snow3;
                break;
            case "雾":
                resId = R.drawable.w_fog;
                break;
            case "冻雨":
                resId = R.drawable.w_hail;
                break;
            case "沙尘暴":
                resId = R.drawable.w_sandstorm;
                break;
            case "小雨-中雨":
                resId = R.drawable.w_rain1_2;
                break;
            case "中雨-大雨":
                resId = R.drawable.w_rain2_3;
                break;
            case "大雨-暴雨":
                resId = R.drawable.w_rain3_4;
                break;
            case "暴雨-大暴雨":
                resId = R.drawable.w_rain4_5;
                break;
            case "大暴雨-特大暴雨":
                resId = R.drawable.w_rain6;
                break;
            case "小雪-中雪":
                resId = R.drawable.w_snow1_2;
                break;
            case "中雪-大雪":
                resId = R.drawable.w_snow2_3;
                break;
            case "大雪-暴雪":
                resId = R.drawable.w_snow3_4;
                break;
            case "浮尘":
                resId = R.drawable.w_dust;
                break;
            case "扬沙":
                resId = R.drawable.w_sand;
                break;
            case "强沙尘暴":
                resId = R.drawable.w_bigsandstorm;
                break;
            case "霾":
                resId = R.drawable.w_haze;
                break;
            default:
                resId = R.drawable.w_notknown;
                break;
        }
        return resId;
    }

    /**
     * Only the first device in the server's list is used. Its MAC, serial and bind time are
     * stored, and a non-empty generation is also stored and announced with GenerationChangeEvent
     * before the profile checks continue.
     */
    class BindDeviceListCallback extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {
            try {
                // A response the server marks as failed is ignored, leaving the stored binding
                // untouched.
                if (ProtocolUtil.isSuccess(resp)) {
                    if (resp.has("devices")) {
                        JSONArray bindDeviceList = (JSONArray) resp.get("devices");
                        // An empty array means nothing is bound, so every bind preference is
                        // cleared; the bind dialog appears only after a pull-to-refresh.
                        if (bindDeviceList != null && bindDeviceList.length() > 0) {
                            JSONObject device = (JSONObject) bindDeviceList.get(0);
                            Log.d(TAG, "my bind device " + device.getString("deviceMac"));
                            deviceBindPref.deviceAddress().put(device.getString("deviceMac"));
                            deviceBindPref.deviceSerial().put(device.getString("deviceSerial"));
                            deviceBindPref.bindDt().put(device.getLong("bindTime"));
                            String generationStr = device.getString("generation");
                            if (generationStr != null && !generationStr.isEmpty()) {
                                int generation = Integer.parseInt(generationStr);
                                deviceBindPref.deviceGeneration().put(generation);
                                Util.eventPost(new GenerationChangeEvent(generation));
                            }
                            // A GONE chart means the unbound layout is showing, so the greeting
                            // layer is put back before continuing.
                            if (chartView.getVisibility() == View.GONE) {
                                showInfoLayer(R.drawable.health_smile, getString(R.string.new_day_start_shuasahua));
                            }
                            checkUserBmi();
                        } else {
                            deviceBindPref.clear();
                            if (isRefresh) {
                                showBindDeviceDialog();
                            }
                        }
                    } else {
                        // A response without a devices key also shows the dialog on refresh, but
                        // unlike an empty list it keeps the stored preferences.
                        if (isRefresh) {
                            showBindDeviceDialog();
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, "check bind device error " + ex.getMessage());
            }
        }
    }

    /**
     * Asks the server for a newer app version. The local handler builds appUpdateResp from the
     * response, and a dialog is shown only when a non-empty download URL was read.
     */
    void checkAppUpdate() {
        class AppUpdateHandler extends BaseMessageHandler {
            @Override
            protected void handleResp(JSONObject resp) {
                if (ProtocolUtil.isSuccess(resp)) {
                    try {
                        appUpdateResp = new AppUpdateResp();
                        appUpdateResp.setAppVersion(resp.getString("appVersion"));
                        appUpdateResp.setUpdateContent(resp.getString("appVerContent"));
                        // isGoUp equal to "1", in any letter case, marks the update as forced.
                        appUpdateResp.setForceUpdate(resp.getString("isGoUp").equalsIgnoreCase("1"));
                        appUpdateResp.setUpdateUrl(resp.getString("appUrl"));
                    } catch (JSONException ex) {
                        // If a later field is missing, the fields read before it stay set, and the
                        // URL test below still decides whether a dialog appears.
                        ex.printStackTrace();
                    }

                    if (appUpdateResp != null && !TextUtils.isEmpty(appUpdateResp.getUpdateUrl())) {
                        showUpdateDialog();
                    }
                }
            }
        }
        ProtocolUtil.checkAppUpdate(getActivity(), new AppUpdateHandler());
    }

    /**
     * Filled by checkAppUpdate's handler; jumpToUpdate and showUpdateDialog read it and expect it
     * to be non-null.
     */
    private AppUpdateResp appUpdateResp;

    /**
     * Opens the update URL with a plain VIEW intent, so the system picks the app that handles it.
     */
    void jumpToUpdate() {
        Intent intent = new Intent("android.intent.action.VIEW",
                android.net.Uri.parse(appUpdateResp.getUpdateUrl()));
        getActivity().startActivity(intent);
    }

    void showUpdateDialog() {
        // A forced update offers only "update" or "quit", and cancel finishes the hosting
        // activity; an optional update can simply be dismissed.
        if (appUpdateResp.isForceUpdate()) {
            SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
                @Override
                public void onConfirm() {
                    jumpToUpdate();
                }

                @Override
                public void onCancel() {
                    getActivity().finish();
                }
            });
            dialogYesNo.setStringTitle("升级提醒");
            dialogYesNo.setStringContent(appUpdateResp.getUpdateContent());
            dialogYesNo.setStringConfirm("立即升级");
            dialogYesNo.setIntImg(R.drawable.firmware_update);
            dialogYesNo.setStringCancel("退出");
            dialogYesNo.show();
        } else {
            SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
                @Override
                public void onConfirm() {
                    jumpToUpdate();
                }

                @Override
                public void onCancel() {

                }
            });
            dialogYesNo.setStringTitle("升级提醒");
            // For a new-generation band, the server's text is replaced by a fixed prompt.
            if (isNewBracelet) {
                dialogYesNo.setStringContent("检测到您的手环为新一代手环，请升级至最新版本！");
            } else {
                dialogYesNo.setStringContent(appUpdateResp.getUpdateContent());
            }
            dialogYesNo.setIntImg(R.drawable.firmware_update);
            dialogYesNo.setStringConfirm("马上更新");
            dialogYesNo.setStringCancel("取消更新");
            dialogYesNo.show();
        }
    }

    /**
     * An empty sportNum (no target set) leaves the ring's max as it is. Any other value must be an
     * integer string, because a non-numeric one throws NumberFormatException.
     */
    void setProgressCircleMax() {
        if (!TextUtils.isEmpty(userPref.sportNum().get())) {
            int target = Integer.parseInt(userPref.sportNum().get());
            roundProgressBar.setMax(target);
        }
    }

    /**
     * The sleep ring max is in minutes, the unit showSleepTarget divides by 60. Without a stored
     * target it defaults to 480, that is 8 hours; a non-numeric stored value throws
     * NumberFormatException.
     */
    void setProgressSleepCircleMax() {
        int target = 480;
        if (!TextUtils.isEmpty(userPref.sleepTime().get())) {
            target = Integer.parseInt(userPref.sleepTime().get());
        }

        roundProgressBar.setMax(target);
    }

    /**
     * Places the floating step card 40 px right of the screen centre and 20 px above the tapped
     * point, then raises it so its bottom stays within totalHeight. Example: totalHeight 600, y
     * 550 and a card 120 high give yPos 530; 530 + 120 > 600, so yPos becomes 480.
     */
    void showStepLayer(int totalHeight, int y) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stepFloating.setVisibility(View.VISIBLE);
        int width = Util.getScreenWidth(getActivity()) / 2;
        layoutParams.leftMargin = width + 40;
        int yPos = y - 20;
        if (stepFloating.getHeight() + yPos > totalHeight) {
            yPos = totalHeight - stepFloating.getHeight();
        }
        layoutParams.topMargin = yPos;
        stepFloating.setLayoutParams(layoutParams);
    }

    /**
     * A distance of 1000 or more uses the first format with the value divided by 1000; below that,
     * the second format gets the raw value. So 1500 passes 1.5 and 800 passes 800.
     */
    String formateDistance(float distance) {
        if (distance >= 1000) {
            return String.format(getString(R.string.distance_km1), distance / 1000);
        } else {
            return String.format(getString(R.string.distance_km2), distance);
        }
    }

    /**
     * The hour comes from characters 6 and 7 of the time string and the minute from index 9 to the
     * end. Both are posted so the main page can choose a background; a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    void setBackground(String time) {
        int hour = Integer.parseInt(time.substring(6, 8));
        int minute = Integer.parseInt(time.substring(9, time.length()));
        Util.eventPost(new MainPageChangeBgEvent(hour, minute));
    }

    /**
     * Follows the chart's selection. When it is shown, the floating card gets the half-hour slot,
     * the activity text and, for walking and running, fat and distance lines; otherwise the card
     * is hidden.
     */
    public void onEventMainThread(NewPositionEvent event) {
        Log.d(TAG, "on new position event " + event.getStepY() + " " + event.getLoveY());
        if (event.isShow()) {
            // Uses the same substring layout as setBackground, so both need the same time string
            // format.
            int hour = Integer.parseInt(event.getTime().substring(6, 8));
            int minute = Integer.parseInt(event.getTime().substring(9, event.getTime().length()));
            // The label starts at the half hour containing the minute: hour 9, minute 5 gives
            // "9:00 - 9:05", and minute 45 gives "9:30 - 9:45". Only the first case needs a zero
            // pad, because minutes in the second case are at least 30.
            if (minute < 30) {
                String s = hour + ":00 - " + hour + ":" + minute;
                if (minute < 10) {
                    s = hour + ":00 - " + hour + ":0" + minute;
                }
                floatLayerTime.setText(s);
            } else {
                String s = hour + ":30 - " + hour + ":" + minute;
                floatLayerTime.setText(s);
            }
            setBackground(event.getTime());

            DecimalFormat decimalFormat = new DecimalFormat("##0");

            // activity type codes: 0 not worn, 1-4 walking/running, 5 sitting, 9 deep sleep, 10 light sleep
            switch (event.getActivityType()) {
                case 0:
                    stepFloatingDesc.setText("未佩戴");
                    stepFloatingFat.setVisibility(View.GONE);
                    stepFloatingDistance.setVisibility(View.GONE);
                    break;
                // Types 1 to 4 differ only in their verb. Each shows fat burned in whole grams
                // through %d and the distance from formateDistance, and makes both extra lines
                // visible again.
                case 1:
                    stepFloatingDesc.setText("散步" + event.getStepCnt() + "步");
                    stepFloatingFat.setText(String.format("成功减肥%d克", event.getFatCnt()));
                    stepFloatingDistance.setText(formateDistance(event.getDistance()));
                    stepFloatingFat.setVisibility(View.VISIBLE);
                    stepFloatingDistance.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    stepFloatingDesc.setText("走路" + event.getStepCnt() + "步");
                    stepFloatingFat.setText(String.format("成功减肥%d克", event.getFatCnt()));
                    stepFloatingDistance.setText(formateDistance(event.getDistance()));
                    stepFloatingFat.setVisibility(View.VISIBLE);
                    stepFloatingDistance.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    stepFloatingDesc.setText("慢跑" + event.getStepCnt() + "步");
                    stepFloatingFat.setText(String.format("成功减肥%d克", event.getFatCnt()));
                    stepFloatingDistance.setText(formateDistance(event.getDistance()));
                    stepFloatingFat.setVisibility(View.VISIBLE);
                    stepFloatingDistance.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    stepFloatingDesc.setText("快跑" + event.getStepCnt() + "步");
                    stepFloatingFat.setText(String.format("成功减肥%d克", event.getFatCnt()));
                    stepFloatingDistance.setText(formateDistance(event.getDistance()));
                    stepFloatingFat.setVisibility(View.VISIBLE);
                    stepFloatingDistance.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    stepFloatingDesc.setText("静坐");
                    stepFloatingFat.setVisibility(View.GONE);
                    stepFloatingDistance.setVisibility(View.GONE);
                    break;
                case 9:
                    stepFloatingDesc.setText("深睡");
                    stepFloatingFat.setVisibility(View.GONE);
                    stepFloatingDistance.setVisibility(View.GONE);
                    break;
                case 10:
                    stepFloatingDesc.setText("浅睡");
                    stepFloatingFat.setVisibility(View.GONE);
                    stepFloatingDistance.setVisibility(View.GONE);
                    break;
                // Any code not listed, such as 6 or 8, shows as not recorded, with the extra lines
                // hidden.
                default:
                    stepFloatingDesc.setText("未记录");
                    stepFloatingFat.setVisibility(View.GONE);
                    stepFloatingDistance.setVisibility(View.GONE);
                    break;
            }

            // The event's float coordinates are truncated to whole pixels for the layout margins.
            showStepLayer((int) event.getTotalHeight(), (int) event.getStepY());
        } else {
            stepFloating.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * which 1 opens the destiny list for the event's loveId, and which 0 opens the run detail for
     * the viewed day; other values are ignored.
     */
    public void onEventMainThread(FloatPointClickEvent event) {
        Log.d(TAG, "float circle clicked .. " + event.getWhich());

        int which = event.getWhich();
        if (which == 1) {
            Intent intent = new Intent(getActivity(), DestinyListActivity_.class);
            intent.putExtra("loveId", event.getLoveId());
            startActivity(intent);
        } else if (which == 0) {
            Intent intent = new Intent(getActivity(), RunDetailActivity_.class);
            intent.putExtra("currentDate", currentDate);
            startActivity(intent);
        }
    }

    /**
     * Coming back from settings re-runs the bind check, which either uses the stored address or
     * asks the server again.
     */
    public void onEventMainThread(ReturnFromSettingEvent event) {
        checkIfBindDevice();
    }

    /**
     * After unbinding, the screen returns to its unbound layout and every bind preference is
     * cleared.
     */
    public void onEventMainThread(CancelBindDevice event) {
        unbindLayer.setVisibility(View.VISIBLE);
        chartView.setVisibility(View.GONE);
        hideInfoLayer();
        stepFloating.setVisibility(View.INVISIBLE);
        deviceBindPref.clear();
    }

    /**
     * A sync finished on the manual sync screen, so the viewed day is reloaded from the server.
     */
    public void onEventMainThread(ManualSyncSuccessEvent event) {
        getDataFromServer();
    }

    /**
     * Redraws the ring from cached day data, for example after targets change; it does nothing
     * while no data is cached.
     */
    public void onEventMainThread(BMI2RunEvent event) {
        if (syncDataInfo != null) {
            showCenterInfo(syncDataInfo.getWalkSteps(), syncDataInfo.getSleepLen());
        }
    }

    /**
     * After binding, the greeting layer replaces the unbound layout if needed, and the target text
     * is refreshed for whichever mode the ring is in.
     */
    public void onEventMainThread(BindBraceletEvent event) {
        if (chartView.getVisibility() == View.GONE) {
            showInfoLayer(R.drawable.health_smile, getString(R.string.new_day_start_shuasahua));
        }
        if (isShowRun) {
            sportTarget.setText("目标: " + userPref.sportNum().get() + "步");
        } else {
            showSleepTarget();
        }
    }

    /**
     * The stored sleep target is in minutes and is shown as hours and minutes, with minutes under
     * 10 zero-padded: 485 gives 8 and 05. An empty target shows the not-set text.
     */
    void showSleepTarget() {
        if (!TextUtils.isEmpty(userPref.sleepTime().get())) {
            int target = Integer.parseInt(userPref.sleepTime().get());
            int hour = target / 60;
            int min = target % 60;
            sportTarget.setText("目标: " + hour + "小时" + min + "分钟");
            if (min < 10) {
                sportTarget.setText("目标: " + hour + "小时0" + min + "分钟");
            }
        } else {
            sportTarget.setText("未设置目标");
        }
    }

    /**
     * Opens one of several pop-ups chosen by event.witch. toUrl is stored first, whatever the
     * branch, so both branch 3 and the later message 1210 can use it.
     */
    public void onEventMainThread(StatusEvent event) {
        this.redUrl = event.toUrl;
        if (event.witch == 1) {
            // Each pop-up flag is turned off before its pop-up opens, so a pop-up appears once
            // until something sets its flag true again.
            if (deviceBindPref.isShowRed().get()) {
                deviceBindPref.isShowRed().put(false);

                Intent intent = new Intent(getActivity(), DialogRedEnvelopeActivity_.class);
                intent.putExtra("isRed", true);
                getActivity().startActivity(intent);
            }
        } else if (event.witch == 2) {
            if (deviceBindPref.isShowBuBu().get()) {
                deviceBindPref.isShowBuBu().put(false);
                // uid is the part of status_str before the first underscore, and the lower-case
                // MD5 of the whole string is sent alongside it.
                String uid = event.status_str.split("_")[0];
                final String md5 = MyMd5Util.MD5(event.status_str).toLowerCase();
                // The HTTP call runs on a new thread; its raw result is passed to handler as
                // message 1210, which decides on the main thread whether to open the pop-up.
                new Thread() {
                    @Override
                    public void run() {
                        String httpurl = "http://partner.stepinsure.example/dev/index.php?r=api/band&uid=" + uid + "&v=" + md5;
                        String resutk = Caller.dGet(httpurl, null, null);
                        Message msg = handler.obtainMessage();
                        msg.what = 1210;
                        msg.obj = resutk;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        } else if (event.witch == 3) {
            // Branch 3 shares the isShowBuBu flag with branch 2, so whichever of them arrives
            // first uses it up.
            if (deviceBindPref.isShowBuBu().get()) {
                deviceBindPref.isShowBuBu().put(false);
                Intent intent = new Intent(getActivity(), DialogRedEnvelopeActivity_.class);
                intent.putExtra("isRed", false);
                intent.putExtra("redUrl", this.redUrl);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "bububao_windows_popup", "步步保弹窗出现次数");
            }
        } else if (event.witch == 4) {
            // Storing today as the balance date means syncBracelet asks for a balance sync only
            // once at least a day has passed.
            syncPref.lastSyncBalanceDate().put(Util.getCurrentDate());

            // The balance is shown with two decimals, for example 5.5 becomes "5.50".
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            DialogRechargeActivity_.intent(getActivity()).balance(decimalFormat.format(event.balance)).start();
            MobclickAgent.onEvent(getActivity(), "recharge_windows_popup", "余额提醒弹窗出现次数");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreate.
        Util.eventUnregister(this);
    }

    /**
     * The viewed day, as a Util.getCurrentDate string. It is compared by equals with today and
     * with the stored registration date to hide or show the day arrows.
     */
    private String currentDate;

    /**
     * Tapping the date jumps back to today, hides the step card, and reloads the day's data and
     * the location-based weather.
     */
    @Click(R.id.date)
    void onDateClick() {
        currentDate = Util.getCurrentDate();
        dateLabel.setText(formateDate(currentDate));
        stepFloating.setVisibility(View.INVISIBLE);
        getDataFromServer();
        getLocation();
    }

    /**
     * Steps one day back, updates both arrows, then reloads the day's data and the weather, which
     * is also requested per day.
     */
    @Click(R.id.last_day)
    void onLastDayClick() {
        stepFloating.setVisibility(View.INVISIBLE);
        currentDate = Util.getBeforeDate(currentDate);
        dateLabel.setText(formateDate(currentDate));
        if (this.currentDate.equals(Util.getCurrentDate())) {
            next_day.setVisibility(View.GONE);
        } else {
            next_day.setVisibility(View.VISIBLE);
        }
        if (this.currentDate.equals(userPref.regDT().get())) {
            last_day.setVisibility(View.GONE);
        } else {
            last_day.setVisibility(View.VISIBLE);
        }
        getDataFromServer();
        getLocation();
    }

    /**
     * Going past today is refused with a toast; otherwise it steps one day forward and refreshes
     * as onLastDayClick does.
     */
    @Click(R.id.next_day)
    void onNextDayClick() {
        if (currentDate.equals(Util.getCurrentDate())) {
            Util.showToast(getActivity(), getString(R.string.tomorrow_no));
        } else {
            stepFloating.setVisibility(View.INVISIBLE);
            currentDate = Util.getAfterDate(currentDate);
            if (this.currentDate.equals(Util.getCurrentDate())) {
                next_day.setVisibility(View.GONE);
            } else {
                next_day.setVisibility(View.VISIBLE);
            }
            if (this.currentDate.equals(userPref.regDT().get())) {
                last_day.setVisibility(View.GONE);
            } else {
                last_day.setVisibility(View.VISIBLE);
            }
            dateLabel.setText(formateDate(currentDate));
            getDataFromServer();
            getLocation();
        }
    }

    /**
     * Today shows as the localized "today" string, and any other day through Util.readableMD.
     */
    String formateDate(String date) {
        String currentDate = Util.getCurrentDate();
        if (date.equals(currentDate)) {
            return getString(R.string.today);
        } else {
            return Util.readableMD(date);
        }
    }

    /**
     * Showing the info layer always hides the unbind layer, so the two are never visible together
     * through this path.
     */
    void showInfoLayer(int imgId, String info) {
        infoImg.setImageResource(imgId);
        infoText.setText(info);
        infoLayer.setVisibility(View.VISIBLE);
        unbindLayer.setVisibility(View.GONE);
    }

    void hideInfoLayer() {
        infoLayer.setVisibility(View.GONE);
    }

    /**
     * Reverses syncBracelet's header flip: the sync header flips out, then the page header flips
     * in, and isSyncing is cleared only when that second flip ends. If the first animation cannot
     * be loaded, the headers stay as they are.
     */
    void showPageHeader() {
        Animation flipOut = null;
        try {
            flipOut = AnimationUtils.loadAnimation(getActivity(), R.anim.flipout_x);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (flipOut != null) {
            syncHeader.startAnimation(flipOut);
            flipOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    syncHeader.setVisibility(View.INVISIBLE);

                    Animation flipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.flipin_x);
                    pageHeader.setVisibility(View.VISIBLE);
                    pageHeader.startAnimation(flipIn);

                    flipIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isSyncing = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Resets the sync flags, hides the spinner and flips the header back. The failure screen opens
     * only while the activity is alive and the app is in the foreground.
     */
    void handleSyncBraceletError() {
        isSyncing = false;
        GlobalVars.isAutoSyncing = false;
        jbProgressIndicator.setVisibility(View.GONE);
        showPageHeader();
        if (getActivity() != null && !getActivity().isFinishing() && Util.isAppForeground(getActivity())) {
            Util.startActivity(getActivity(), SyncFailActivity_.class);
        }

        // Resetting the counter lets the next searchBracelte call scan again.
        searchNum = 0;
    }

    /**
     * Records the sync time that updateChartView later parses to trim today's chart, resets the
     * sync state and reloads the day; the returned list is only logged.
     */
    void handleSyncBraceletComplete(List<PutSyncDataInfo> putSyncDataInfoList) {
        syncPref.lastSyncDate().put(MyStringUtils.formatDate1(new Date()));
        isSyncing = false;
        GlobalVars.isAutoSyncing = false;
        jbProgressIndicator.setVisibility(View.GONE);
        showPageHeader();
        if (putSyncDataInfoList.size() == 0) {
            Log.d(TAG, " sycn finish no data.");
        } else {
            for (int i = 0; i < putSyncDataInfoList.size(); ++i) {
                PutSyncDataInfo putSyncDataInfo = putSyncDataInfoList.get(i);
                Log.d(TAG, " " + i + " date " + putSyncDataInfo.getDate() + " walk " + putSyncDataInfo.getWalkSteps());
            }
        }

        getDataFromServer();
    }

    /**
     * Flips the ring edge-on, switches between step and sleep mode while it is invisible, redraws
     * it and flips it back. Taps are ignored until day data has loaded.
     */
    @Click(R.id.type_img)
    void onTypeImageClick() {
        if (syncDataInfo != null) {
            Animation flipOut = AnimationUtils.loadAnimation(getActivity(), R.anim.flipout_y);
            roundProgressBar.startAnimation(flipOut);

            flipOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The mode flips at the midpoint of the animation, so the new content appears
                    // only as the ring turns back into view.
                    isShowRun = !isShowRun;
                    if (syncDataInfo != null) {
                        showCenterInfo(syncDataInfo.getWalkSteps(), syncDataInfo.getSleepLen());
                    }

                    Animation flipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.flipin_y);
                    roundProgressBar.startAnimation(flipIn);
                    flipIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Draws the ring for the current mode and caches the step count for sharing, whichever mode is
     * shown.
     */
    void showCenterInfo(int stepCount, int sleepTime) {
        this.myTotalSteps = stepCount;
        if (isShowRun) {
            setProgressCircleMax();
            roundProgressBar.setProgress(stepCount);
            typeImg.setImageResource(R.drawable.run);
            totalStep.setText(String.format("%d步", stepCount));

            // A stored target of "100" is treated like an empty one and shows the not-set text.
            if (!TextUtils.isEmpty(userPref.sportNum().get()) && !userPref.sportNum().get().equals("100")) {
                sportTarget.setText("目标: " + userPref.sportNum().get() + "步");
            } else {
                sportTarget.setText("未设置目标");
            }
        } else {
            setProgressSleepCircleMax();
            roundProgressBar.setProgress(sleepTime);
            typeImg.setImageResource(R.drawable.deep);
            DecimalFormat df = new DecimalFormat("0.0");
            // Sleep minutes are shown as hours with one decimal, so 450 gives 睡眠7.5小时.
            String s = df.format((float) sleepTime / 60);

            totalStep.setText(String.format("睡眠%s小时", s));

            showSleepTarget();
        }
    }

    /**
     * The result of the last successful getDataFromServer; it is null while a request is pending
     * or before the first success.
     */
    private SyncDataInfo syncDataInfo = null;

    void getDataFromServer() {
        // Clearing the cache first makes the type toggle and the BMI events do nothing until the
        // new day's data arrives.
        syncDataInfo = null;
        SyncUtil.getDataFromServer(getActivity(), userPref.accessToken().get(), Util.getAppVersionName(getActivity()), currentDate, userPref.userId().get(), new SyncUtil.IGetDataFromServer() {
            @Override
            public void onSuccess(SyncDataInfo syncDataInfo) {

                // The cache is filled before drawing, because showCenterInfo and updateChartView
                // both read it.
                RunTabFragment.this.syncDataInfo = syncDataInfo;
                showCenterInfo(syncDataInfo.getWalkSteps(), syncDataInfo.getSleepLen());

                List<SyncDataItemInfo> items = syncDataInfo.getItems();
                for (int i = 0; i < items.size(); ++i) {
                    SyncDataItemInfo syncDataItemInfo = items.get(i);
                    Log.d(TAG, " " + syncDataItemInfo.toString());
                }

                // An empty day with a bound band shows the lost-data message; any items hide the
                // info layer.
                if (items.size() == 0) {
                    if (!TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
                        showInfoLayer(R.drawable.health_error, getString(R.string.bond_lose_today_data));
                    }
                } else {
                    hideInfoLayer();
                }
                // Past days always get a chart; today gets one only when a band address is stored,
                // and otherwise the unbound layout is shown.
                if (!currentDate.equals(Util.getCurrentDate())) {
                    unbindLayer.setVisibility(View.GONE);
                    updateChartView(items, syncDataInfo.getStartTime(), syncDataInfo.getInterval());
                } else {
                    if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
                        unbindLayer.setVisibility(View.VISIBLE);
                        chartView.setVisibility(View.GONE);
                        hideInfoLayer();
                    } else {
                        unbindLayer.setVisibility(View.GONE);
                        updateChartView(items, syncDataInfo.getStartTime(), syncDataInfo.getInterval());
                    }
                }
            }

            @Override
            public void onError() {
                // A failed request only shows a network error, and the cache stays null.
                Util.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Feeds the chart. For today it also fills the shared TencentUtils totals and sleep detail
     * string, and cuts the items to those starting no later than the last sync time.
     */
    void updateChartView(List<SyncDataItemInfo> items, long time, int interval) {
        String lastSyncDate = syncPref.lastSyncDate().get();

        chartView.setVisibility(View.VISIBLE);
        boolean isToday = currentDate.equals(Util.getCurrentDate());
        if (isToday) {
            // Today's walking totals are copied for sharing, with distance scaled by 1000 and
            // duration by 60.
            TencentUtils.todayDistance = (int) syncDataInfo.getWalkDistance() * 1000;
            TencentUtils.todaySteps = syncDataInfo.getWalkSteps();
            TencentUtils.todayDuration = syncDataInfo.getWalkTotal() * 60;
            TencentUtils.todayCalories = (int) syncDataInfo.getWalkCalori();

            // The sleep totals and detail string are rebuilt from zero on every call for today.
            TencentUtils.QQ_TOTAL_TIME = 0;
            TencentUtils.QQ_DETAIL = "";
            TencentUtils.QQ_DEEP_SLEEP = 0;
            TencentUtils.QQ_LIGHT_SLEEP = 0;
            int count = 0;
            // Item times are tracked in seconds, while time arrives in milliseconds.
            long tmpTime = time / 1000;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currTime = Calendar.getInstance().getTime();
            try {
                // If the last sync date cannot be parsed, currTime stays at now, so only items
                // starting after the current moment are cut.
                currTime = simpleDateFormat.parse(lastSyncDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // only items that started before the last sync time are shown for today
            for (int i = 0; i < items.size(); ++i) {
                SyncDataItemInfo syncDataItemInfo = items.get(i);

                long tmp2Time = tmpTime;
                // Each item moves the clock on by its own interval in minutes, or by the day's
                // interval when its own is zero or less. With a start of S seconds and an interval
                // of 30, the first item spans S to S+1800.
                if (syncDataItemInfo.getInterval() > 0) {
                    tmpTime += syncDataItemInfo.getInterval() * 60;
                } else {
                    tmpTime += interval * 60;
                }

                if (syncDataItemInfo != null && !TextUtils.isEmpty(syncDataItemInfo.getType())) {
                    // Type 9 adds a deep-sleep entry tagged 3 and type 10 a light-sleep entry
                    // tagged 2, each stamped with the item's end time in seconds, such as
                    // "[S+1800,3],".
                    if (syncDataItemInfo.getType().equals("9") || syncDataItemInfo.getType().equals("10")) {
                        TencentUtils.QQ_TOTAL_TIME += 1;
                        if (syncDataItemInfo.getType().equals("9")) {
                            TencentUtils.QQ_DEEP_SLEEP += 1;
                            TencentUtils.QQ_DETAIL += ("[" + tmpTime + ",3],");
                        } else {
                            TencentUtils.QQ_LIGHT_SLEEP += 1;
                            TencentUtils.QQ_DETAIL += ("[" + tmpTime + ",2],");
                        }
                    }
                }

                // The item's start time goes through format and parse so it compares with currTime
                // at whole-second precision. The first item starting after the last sync stops the
                // loop, and count then holds how many items are drawn.
                String endTime = simpleDateFormat.format(tmp2Time * 1000);
                Date endDateObject = null;
                try {
                    endDateObject = simpleDateFormat.parse(endTime);
                    if (currTime.before(endDateObject)) {
                        break;
                    }
                } catch (ParseException e) {
                    break;
                }

                ++count;
            }


            // Removes the trailing comma after the last entry.
            if (!TextUtils.isEmpty(TencentUtils.QQ_DETAIL)) {
                TencentUtils.QQ_DETAIL = TencentUtils.QQ_DETAIL.substring(0, TencentUtils.QQ_DETAIL.length() - 1);
            }
            chartView.updateData(items.subList(0, count), isToday, time, interval);
        } else {
            // Past days are drawn in full, with no cut.
            chartView.updateData(items, isToday, time, interval);
        }
    }

    /**
     * Ignored while a sync is running. Otherwise it sets the sync flags, shows the spinner and
     * flips the page header out and the sync header in; the band sync starts only when that
     * flip-in ends.
     */
    void syncBracelet() {
        if (!isSyncing) {
            jbProgressIndicator.setVisibility(View.VISIBLE);
            stepFloating.setVisibility(View.INVISIBLE);
            isSyncing = true;
            syncStat.setText("同步数据中...");
            GlobalVars.isAutoSyncing = true;

            Animation flipOut = AnimationUtils.loadAnimation(getActivity(), R.anim.flipout_x);
            pageHeader.startAnimation(flipOut);

            flipOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageHeader.setVisibility(View.INVISIBLE);

                    Animation flipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.flipin_x);
                    syncHeader.setVisibility(View.VISIBLE);
                    syncHeader.startAnimation(flipIn);
                    flipIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            String target = userPref.sportNum().get();
                            // No sync starts without a stored step target. The target is parsed as
                            // an int and handed to SyncBraceletUtil.
                            if (!TextUtils.isEmpty(target)) {
                                boolean needSynBalance = false;
                                int generation = deviceBindPref.deviceGeneration().get();
                                String lastSyncBalanceDate = syncPref.lastSyncBalanceDate().get();
                                // A balance sync is requested only for generation 3 or later
                                // bands, and only when an earlier balance date exists that is at
                                // least one day old by Util.getDaySub.
                                if (generation >= 3 && lastSyncBalanceDate != null && !lastSyncBalanceDate.isEmpty())
                                {
                                    String currDate = Util.getCurrentDate();
                                    if (Util.getDaySub(lastSyncBalanceDate, currDate) >= 1) {
                                        needSynBalance = true;
                                    }
                                }

                                // Both outcomes of the band sync route back to
                                // handleSyncBraceletComplete or handleSyncBraceletError, which
                                // restore the header and clear the flags; per-date progress
                                // updates the sync status text.
                                new SyncBraceletUtil(getActivity(), userPref.accessToken().get(), deviceBindPref.deviceAddress().get(), deviceBindPref.deviceSerial().get(), Integer.parseInt(target), new SyncBraceletUtil.ISyncBracelet() {
                                    @Override
                                    public void onStartSyncDate(String date) {
                                        syncStat.setText("同步数据中 " + date + " ...");
                                    }

                                    @Override
                                    public void onProgress(boolean isWalkData, int progress) {
                                    }

                                    @Override
                                    public void onComplete(List<PutSyncDataInfo> putSyncDataInfoList) {
                                        handleSyncBraceletComplete(putSyncDataInfoList);
                                    }

                                    @Override
                                    public void onError() {
                                        handleSyncBraceletError();
                                    }
                                }, generation, needSynBalance).syncBracelet();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Builds a new full-screen, focusable add-menu popup each time it is opened, with both menu
     * items wired to their listeners.
     */
    private void initPopuptWindow() {
        View popview = getActivity().getLayoutInflater().inflate(R.layout.popup_add_menu, null, false);
        popWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);
        // Gives the window a non-null background built from a null bitmap, alongside the
        // outside-touch setting above.
        popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWindow.getContentView().setFocusableInTouchMode(true);
        popWindow.getContentView().setFocusable(true);
        popview.findViewById(R.id.pop_statistics).setOnClickListener(statisticsListener);
        popview.findViewById(R.id.pop_mission).setOnClickListener(missionListener);
        // Any touch on the menu root dismisses the popup; returning false leaves the touch
        // unconsumed.
        popview.findViewById(R.id.rl_main_message_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                return false;
            }
        });

        // Dismissal undoes what addListener hid: the share icon always reappears, and the advert
        // logo only when a logo advert has loaded.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivShare.setVisibility(View.VISIBLE);
                if (adLogoInfo != null) {
                    ivAdLogo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    PopupWindow popWindow;

    /**
     * Opens the message list and records the click for analytics.
     */
    View.OnClickListener messageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Util.startActivity(getActivity(), MessageTypeListActivity_.class);
            MobclickAgent.onEvent(getActivity(), "messagelist_click", "点击通知详情");
        }
    };

    /**
     * Opens the add menu below the page header unless it is already showing, and hides the share
     * icon and advert logo while it is open.
     */
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (popWindow == null || !popWindow.isShowing()) {
                initPopuptWindow();
                ivShare.setVisibility(View.GONE);
                popWindow.showAsDropDown(pageHeader);
                ivAdLogo.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Dismisses the menu before opening the sign-in mission screen.
     */
    View.OnClickListener missionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popWindow != null) {
                popWindow.dismiss();
            }
            Util.startActivity(getActivity(), SignInMissionActivity_.class);
        }
    };

    /**
     * Dismisses the menu before opening the health statistics screen.
     */
    View.OnClickListener statisticsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popWindow != null) {
                popWindow.dismiss();
            }
            Util.startActivity(getActivity(), HealthUserInfoActivity_.class);
        }
    };

    /**
     * When the tab becomes visible again, the unread-message dot follows the stored flag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!userPref.isHaveMessage().get()) {
                messageDot.setVisibility(View.GONE);
            } else {
                messageDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dot and both arrows are recomputed on resume, since a message may have arrived or the
     * day may have changed while paused. Analytics page timing starts and the advert carousel
     * scrolls again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!userPref.isHaveMessage().get()) {
            messageDot.setVisibility(View.GONE);
        } else {
            messageDot.setVisibility(View.VISIBLE);
        }

        if (this.currentDate.equals(Util.getCurrentDate())) {
            next_day.setVisibility(View.GONE);
        } else {
            next_day.setVisibility(View.VISIBLE);
        }

        if (this.currentDate.equals(userPref.regDT().get())) {
            last_day.setVisibility(View.GONE);
        } else {
            last_day.setVisibility(View.VISIBLE);
        }

        MobclickAgent.onPageStart(TAG); //统计页面

        circleAdvertise.startAutoScroll();
    }

    /**
     * Pairs with onResume: ends page timing and stops the carousel.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        circleAdvertise.stopAutoScroll();
    }

    /**
     * Starts a 3D rotation of the progress ring on the Y axis, around its center.
     *
     * @param fromDegrees Rotation start angle, in degrees
     * @param toDegrees   Rotation end angle, in degrees
     */
    private void applyRotation(float fromDegrees, float toDegrees) {
        // Find the center of the container
        final float centerX = roundProgressBar.getWidth() / 2.0f;
        // The pivot is the ring's centre in its own coordinates.
        final float centerY = roundProgressBar.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 310.0f, true);
        // The first half runs for 500 ms, accelerating, with reverse set so the ring moves away as
        // it turns. DisplayNextView starts the second half, and setFillAfter keeps the final pose.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());

        roundProgressBar.startAnimation(rotation);
    }

    /**
     * This class listens for the end of the first half of the animation.
     * It then posts a new action that effectively swaps the views when the container
     * is rotated 90 degrees and thus invisible.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Posting runs the second half from the ring's message queue, after this callback has
         * returned.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            roundProgressBar.post(new SwapViews());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * The second half of applyRotation's flip: the ring turns from 90 back to 0 degrees while
     * decelerating, and its depth falls from 310 to 0 because reverse is false.
     */
    private final class SwapViews implements Runnable {

        @Override
        public void run() {
            final float centerX = roundProgressBar.getWidth() / 2.0f;
            final float centerY = roundProgressBar.getHeight() / 2.0f;
            final Rotate3dAnimation rotation;
            roundProgressBar.requestFocus();
            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            roundProgressBar.startAnimation(rotation);
        }
    }

    /**
     * An animation that rotates the view on the Y axis between two specified angles.
     * This animation also adds a translation on the Z axis (depth) to improve the effect.
     */
    class Rotate3dAnimation extends Animation {
        /**
         * Angles in degrees, pivot in view pixels, maximum Z depth and the depth direction;
         * mCamera is created in initialize.
         */
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private final float mDepthZ;
        private final boolean mReverse;
        private Camera mCamera;

        /**
         * Creates a new 3D rotation on the Y axis. The rotation is defined by its
         * start angle and its end angle. Both angles are in degrees. The rotation
         * is performed around a center point on the 2D space, definied by a pair
         * of X and Y coordinates, called centerX and centerY. When the animation
         * starts, a translation on the Z axis (depth) is performed. The length
         * of the translation can be specified, as well as whether the translation
         * should be reversed in time.
         *
         * @param fromDegrees Rotation start angle, in degrees
         * @param toDegrees   Rotation end angle, in degrees
         * @param centerX     X coordinate of the point around which to rotate
         * @param centerY     Y coordinate of the point around which to rotate
         * @param depthZ      The depth of the center of the translation
         * @param reverse     true if the translation should be reversed, false otherwise
         */
        public Rotate3dAnimation(float fromDegrees, float toDegrees,
                                 float centerX, float centerY, float depthZ, boolean reverse) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
            mReverse = reverse;
        }

        /**
         * applyTransformation uses mCamera, so it relies on the framework calling initialize
         * first, as it does before an animation runs.
         */
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // The angle blends linearly from start to end: from 0 to 90 at interpolatedTime 0.5
            // gives 45 degrees.
            float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;

            final Matrix matrix = t.getMatrix();

            // The camera is saved and restored around each frame, so every frame starts from an
            // unmoved camera.
            camera.save();
            // Reverse pushes the view away over time (depth 310 at t = 0.5 gives 155); otherwise
            // it starts at full depth and comes forward.
            if (mReverse) {
                camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin before the camera matrix and back after it makes the
            // turn happen around (centerX, centerY) instead of the top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    /**
     * Saves the location's province, city and county codes to the user profile, only when the
     * lookup succeeded and all three parts are present; the update's reply is ignored.
     */
    private class DistrictInfoHanlder extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            DistrictInfo result = new Gson().fromJson(resp, DistrictInfo.class);
            if (result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)
                    && result.province != null && result.city != null && result.county != null) {
                ProtocolUtil.updatePersonalArea(getActivity(), new BaseMessageHandler() {
                    @Override
                    protected void handleResp(JSONObject resp) {
                    }
                }, userPref.accessToken().get(), result.province.code, result.city.code, result.county.code);
            }
        }
    }

    /**
     * The advert button reopens the pop-up even when handleAdvertiseResp had suppressed it for a
     * repeated advert.
     */
    @Click(R.id.showAdvertise)
    void onClickShowAdvertise() {
        isShowAD = true;
        showAdLayout();
    }

    /**
     * Stores the server's recommended sleep and step targets and redraws the ring if day data is
     * cached.
     */
    private class BMIMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            BMIDate bmiDate = new Gson().fromJson(resp, BMIDate.class);
            if (bmiDate != null && !TextUtils.isEmpty(bmiDate.returnCode) && bmiDate.returnCode.equals(Constant.RES_SUCCESS)) {
                Log.d(TAG, "bmi " + resp.toString());
                userPref.sleepTime().put(bmiDate.sleepRecommen);
                userPref.sportNum().put(bmiDate.ssportRecommen);
                if (syncDataInfo != null) {
                    showCenterInfo(syncDataInfo.getWalkSteps(), syncDataInfo.getSleepLen());
                }
            }
        }
    }

    private BMIMsgHandler bmiMsgHandler = new BMIMsgHandler();

    /**
     * Routes replies for the home advert position to handleAdvertiseResp.
     */
    private class AdvertiseMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String resp) {
            handleAdvertiseResp(resp);
        }
    }

    /**
     * Routes replies for the sport position to handleAdvertiseResp2, which sets up the small logo.
     */
    private class AdvertiseMsgHandler2 extends RowMessageHandler {

        @Override
        protected void handleResp(String resp) {
            handleAdvertiseResp2(resp);
        }
    }

    /**
     * Routes replies for the activity position to handleAdvertiseResp3, which sets up the text
     * link.
     */
    private class AdvertiseMsgHandler3 extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handleAdvertiseResp3(resp);
        }
    }

    /**
     * The home advert behind the pop-up and the show button; it is set only when the advert has
     * images.
     */
    AdvertiseInfo mAdInfo;
    /**
     * false when the home advert repeats the stored one, so the pop-up does not open again by
     * itself.
     */
    private boolean isShowAD = true;
    /**
     * The small logo advert; whether it is set decides if the logo returns when the add menu
     * closes.
     */
    Advertise adLogoInfo;

    /**
     * Opens the advert pop-up only while isShowAD is set, but always reveals the button that can
     * reopen it.
     */
    private void showAdLayout() {
        if (mAdInfo != null) {
            if (isShowAD) {
                Intent intent = new Intent(getActivity(), DialogAdActivity_.class);
                intent.putExtra("adInfo", mAdInfo);
                getActivity().startActivity(intent);
            }
            ivShowAdvertise.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first non-empty reply is stored, and a later reply equal to it suppresses the automatic
     * pop-up. A different reply neither suppresses it nor replaces the stored copy, and adverts
     * without images are ignored.
     */
    public void handleAdvertiseResp(String resp) {
        if (resp != null && resp.length() > 0) {

            if (TextUtils.isEmpty(configPref.runAdUrl().get())) {
                configPref.runAdUrl().put(resp);
            } else {
                if (configPref.runAdUrl().get().equals(resp)) {
                    isShowAD = false;
                }
            }

            AdvertiseInfo adInfo = new Gson().fromJson(resp, AdvertiseInfo.class);
            if (adInfo != null && adInfo.images != null && adInfo.images.size() > 0) {
                mAdInfo = adInfo;
                showAdLayout();
            }
        }
    }

    /**
     * The first image of the sport-position advert becomes the small logo, loaded by the shared
     * image loader with the run-advert display options.
     */
    public void handleAdvertiseResp2(String resp) {
        if (resp != null && resp.length() > 0) {
            AdvertiseInfo adInfo = new Gson().fromJson(resp, AdvertiseInfo.class);
            if (adInfo != null && adInfo.images != null && adInfo.images.size() > 0) {
                adLogoInfo = adInfo.images.get(0);
                if (adLogoInfo != null) {
                    ivAdLogo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(adLogoInfo.imgUrl,
                            ivAdLogo, ImageLoaderUtil.getRunAdOptionsInstance());

                }
            }
        }
    }

    /**
     * The first image of the activity advert supplies the link text, target URL and share logo for
     * intoActivity; a null first image hides the link.
     */
    public void handleAdvertiseResp3(String resp) {
        if (resp != null && resp.length() > 0) {
            AdvertiseInfo adInfo = new Gson().fromJson(resp, AdvertiseInfo.class);
            if (adInfo != null && adInfo.images != null && adInfo.images.size() > 0) {
                Advertise adSport = adInfo.images.get(0);
                if (adSport != null) {
                    intoTitle = adSport.simpleCont;
                    intoUrl = adSport.url;
                    shareLogo = adSport.shareLogo;
                    tvIntoActivity.setText(adSport.simpleCont);
                    intoLayout.setVisibility(View.VISIBLE);
                } else {
                    intoLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing until a logo advert has loaded; otherwise it opens the advert's page for
     * sharing and records the click.
     */
    @Click(R.id.ad_run_logo)
    void clickAdRun() {
        if (adLogoInfo != null) {
            WebViewShareActivity_.intent(getActivity()).url(adLogoInfo.url).shareContent(adLogoInfo.simpleCont).shareLogoUrl(adLogoInfo.shareLogo).start();
            MobclickAgent.onEvent(getActivity(), "sport_Advertisement_click", "运动页小图标广告详情");

        }
    }

    /**
     * Finds the bound band over Bluetooth when no address is stored. searchNum counts attempts and
     * only the first one scans; a retry after a scan error, a serial read error or a band with
     * another serial pushes the count past 1 and ends in handleSyncBraceletError, which resets it.
     */
    private void searchBracelte() {
        searchNum++;
        if (searchNum <= 1) {
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(getActivity());
            // The list of addresses already rejected in this search is passed along to the scan.
            quinticDeviceFactory.findDevice(address, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onProgress(int progress) {
                    Log.d(TAG, "on progress " + progress);
                }

                @Override
                public void onError(QuinticException e) {
                    Log.d(TAG, "findDevice onError" + e.toString());
                    searchBracelte();
                }

                @Override
                public void onComplete(final QuinticDevice result) {
                    Log.d(TAG, "findDevice onComplete addr: " + result.getAddress());
                    BTSyncTool.getDeviceSerial(getActivity(), result, new BTSyncTool.IGetDeviceSerial() {
                        @Override
                        public void onSucess(String serial) {
                            Log.d(TAG, "get serail " + serial);

                            // A band is accepted only if its serial matches the bound one; its
                            // address is then saved locally and reported to the server with the
                            // serial.
                            if (serial.equals(deviceBindPref.deviceSerial().get())) {
                                deviceBindPref.deviceAddress().put(result.getAddress());
                                ProtocolUtil.updateDeviceInfo(getActivity(), new BaseMessageHandler() {
                                    @Override
                                    protected void handleResp(JSONObject resp) {
                                        if (ProtocolUtil.isSuccess(resp)) {
                                            // Once the server accepts, auto-sync runs at most once
                                            // per day, tracked through autoSyncDate.
                                            String currentDate = Util.getCurrentDate();
                                            if (syncPref.autoSyncDate().get().equals(currentDate) == false) {
                                                syncPref.autoSyncDate().put(currentDate);
                                                syncBracelet();
                                            }
                                        } else {
                                            handleSyncBraceletError();
                                        }
                                    }
                                }, userPref.accessToken().get(), result.getAddress(), serial);
                            } else {
                                // The other band's address is added to the list passed to
                                // findDevice before retrying.
                                address.add(result.getAddress());
                                searchBracelte();
                            }
                        }

                        @Override
                        public void onError() {
                            searchBracelte();
                        }
                    });
                }
            });
        } else {
            handleSyncBraceletError();
        }
    }

    /**
     * Attempt counter for searchBracelte; reset only in handleSyncBraceletError.
     */
    int searchNum = 0;
    /**
     * Addresses of bands whose serial did not match, gathered across retries.
     */
    List<String> address = new ArrayList<String>();

    /**
     * Opens the activity advert page, using its title as both the page title and the share text.
     */
    @Click(R.id.activity_into)
    void intoActivity() {
        WebViewShareActivity_.intent(getActivity()).url(intoUrl).title(intoTitle).shareContent(intoTitle).shareLogoUrl(shareLogo).start();
        MobclickAgent.onEvent(getActivity(), "words_Advertisement_click", "运动页文字广告详情");
    }

    /**
     * Receives on the main thread the HTTP result that StatusEvent branch 2 fetched on its own
     * thread.
     */
    CalneNixHandler handler = new CalneNixHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1210:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        try {
                            JSONObject j = new JSONObject((String) msg.obj);
                            if (j.has("errorcode")) {
                                // Matches only when errorcode holds the JSON string "10404",
                                // because a numeric value would not equal the string; a match
                                // opens the pop-up with redUrl.
                                if (j.get("errorcode").equals("10404")) {
                                    Intent intent = new Intent(getActivity(), DialogRedEnvelopeActivity_.class);
                                    intent.putExtra("isRed", false);
                                    intent.putExtra("redUrl", redUrl);
                                    getActivity().startActivity(intent);
                                    MobclickAgent.onEvent(getActivity(), "bububao_windows_popup", "步步保弹窗出现次数");
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed is printed and no pop-up appears.
                            e.printStackTrace();
                        }

                    }
                    break;

            }
        }
    };

    /**
     * Set from every StatusEvent, and read by branch 3 and by the message 1210 path.
     */
    private String redUrl;
}
