/*
 * Shows one day's activity breakdown. On view setup it labels the date, reads the last sync time
 * from preferences and asks SyncUtil for that day's SyncDataInfo. A successful response goes to
 * handleQuerySuccess, which stores it, fills the circle view and percentage label, then calls
 * mergeData to collapse consecutive same-type items into RunDetailItem rows and showItems to
 * inflate them newest first. The previous/next day buttons change currentDate and repeat the
 * request; the three summary layouts only switch the percentage label.
 */
package cn.quatevia.run;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.DetailCircleView;
import cn.quatevia.component.RoundBackground;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.SyncDataItemInfo;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_run_detail)
public class RunDetailActivity extends BaseActivity {

    /**
     * Used as the log tag and, through initActivityName, as this activity's activityName.
     */
    static String TAG = RunDetailActivity.class.getSimpleName();

    @ViewById(R.id.act_notice)
    TextView actNotice;

    @ViewById(R.id.act_percent)
    TextView actPercent;

    @ViewById(R.id.container)
    LinearLayout container;

    @ViewById(R.id.date)
    TextView dateLabel;

    @Click(R.id.back)
    void onLeftBtnClick() {
        finish();
    }


    @ViewById(R.id.run_detail_main_layout)
    LinearLayout mainPage;

    @Pref
    SyncPref_ syncPref;
    @Pref
    UserPref_ userPref;

    /**
     * Day to display, supplied by the launching intent; it is compared with Util.getCurrentDate()
     * using equals, so it must be non-null and in the same format.
     */
    @Extra
    String currentDate;

    /**
     * lastSyncDate has to be read before the request starts, because mergeData uses it as the
     * cutoff when showing today.
     */
    @AfterViews
    void onInit() {
        dateLabel.setText(formateDate(currentDate));
        lastSyncDate = syncPref.lastSyncDate().get();
        getDataFromServer();
    }

    @ViewById(R.id.circle_view)
    DetailCircleView detailCircleView;

    /**
     * Rebuilt on every successful load by mergeData; showItems later reverses it in place.
     */
    ArrayList<RunDetailItem> itemMerged;
    String lastSyncDate;

    /**
     * Both fields are cleared first, so a click handler cannot show figures from the previously
     * displayed day while this request is pending. On error only a network message is shown, and
     * the fields stay null until another request succeeds.
     */
    void getDataFromServer() {
        syncDataInfo = null;
        itemMerged = null;

        SyncUtil.getDataFromServer(RunDetailActivity.this, userPref.accessToken().get(),
                Util.getAppVersionName(RunDetailActivity.this),
                currentDate, userPref.userId().get(),
                new SyncUtil.IGetDataFromServer() {
                    @Override
                    public void onSuccess(SyncDataInfo info) {
                        handleQuerySuccess(info);
                    }

                    @Override
                    public void onError() {
                        Util.showNetworkError(RunDetailActivity.this);
                    }
                });
    }

    @Click(R.id.sport_layout)
    void clickSportLayout() {
        if (syncDataInfo == null) {
            return;
        }
        // The value is taken as minutes out of 24*60 = 1440, and integer division truncates: 90
        // minutes gives 9000/1440 = 6%.
        int act = syncDataInfo.getWalkTotal();
        int percent = act * 100 / (24 * 60);
        actPercent.setText(String.format("%d%%", percent));
        actNotice.setText(R.string.sport_time_accounting);
    }


    @Click(R.id.sleep_layout)
    void clickSleepLayout() {
        if (syncDataInfo == null) {
            return;
        }
        int sleep = syncDataInfo.getSleepLen();
        int percent = sleep * 100 / (24 * 60);
        actPercent.setText(String.format("%d%%", percent));
        actNotice.setText(R.string.sleep_time_accounting);
    }

    @Click(R.id.sit_layout)
    void clickSitLayout() {
        if (syncDataInfo == null) {
            return;
        }
        int sit = syncDataInfo.getSitLen();
        int percent = sit * 100 / (24 * 60);
        actPercent.setText(String.format("%d%%", percent));
        actNotice.setText(R.string.sitting_time_accounting);
    }

    /**
     * The initial percentage is the walking share, as in clickSportLayout, but actNotice is left
     * unchanged. mergeData must run before showItems, because showItems iterates itemMerged.
     */
    void handleQuerySuccess(SyncDataInfo info) {
        syncDataInfo = info;
        int sit = syncDataInfo.getSitLen();
        int sleep = syncDataInfo.getSleepLen();
        int act = syncDataInfo.getWalkTotal();
        int percent = act * 100 / (24 * 60);
        actPercent.setText(String.format("%d%%", percent));
        detailCircleView.update(sit, sleep, act);
        mergeData();
        showItems();
    }

    /**
     * Null until a response arrives; the three summary click handlers do nothing while it is null.
     */
    private SyncDataInfo syncDataInfo = null;

    /**
     * Each item covers its own interval in minutes, or the response-level interval when the item's
     * is 0, laid end to end from getStartTime. Consecutive items with the same type merge into one
     * row: their periods are added, but distances are added only for types 1–4. For example, types
     * 5,5,1 at 10 minutes each from start T give a type-5 row at T lasting 20 and a type-1 row at
     * T+20 min lasting 10.
     */
    void mergeData() {
        Log.d(TAG, "current :" + currentDate);
        List<SyncDataItemInfo> items = syncDataInfo.getItems();
        itemMerged = new ArrayList<>();
        RunDetailItem lastItem = null;
        long time = syncDataInfo.getStartTime();
        long tmpTime = time;
        for (int i = 0; i < items.size(); i++) {
            SyncDataItemInfo syncDataItemInfo = items.get(i);

            // An empty type becomes -1, which later maps to the fallback icon, zero alpha and the
            // default notice. A non-numeric type throws NumberFormatException, which is not caught
            // here.
            int actType = -1;
            if (!TextUtils.isEmpty(syncDataItemInfo.getType())) {
                actType = Integer.parseInt(syncDataItemInfo.getType());
            }
            int lastPeriod = syncDataItemInfo.getInterval();
            if (syncDataItemInfo.getInterval() == 0) {
                lastPeriod = syncDataInfo.getInterval();
            }

            // lastStartTime is this item's start and tmpTime advances to its end; for example, a
            // 15-minute interval adds 900000 ms.
            long lastStartTime = tmpTime;
            tmpTime += lastPeriod * 60 * 1000;
            //just show synced data
            if (currentDate.equals(Util.getCurrentDate()) && (lastStartTime > MyStringUtils.getNowTimeFormatToLong(lastSyncDate)
                    || (i == items.size() - 1 && TextUtils.isEmpty(syncDataItemInfo.getType())))) {
                // Only when viewing today: stop at the first item starting after the last sync
                // time, or at a final item with an empty type. Earlier days keep every item.
                break;
            }
            // A missing step value counts as 0.
            int distance = 0;
            if (syncDataItemInfo.getStep() != null) {
                distance = syncDataItemInfo.getStep();
            }

            //合并 逻辑
            if (lastItem == null) {
                RunDetailItem runDetailItem = new RunDetailItem();
                runDetailItem.setActivityType(actType);
                runDetailItem.setStartTime(Util.sportTime(lastStartTime));
                runDetailItem.setLastPeriod(lastPeriod);
                runDetailItem.setDistance(distance);

                itemMerged.add(runDetailItem);
                lastItem = runDetailItem;
            } else {
                // A type-1 item following a type-1 row extends that row rather than adding a new
                // one; the row keeps its original start time.
                if (actType == lastItem.getActivityType()) {
                    lastItem.setLastPeriod(lastItem.getLastPeriod() + lastPeriod);
                    if (actType == 1 || actType == 2 || actType == 3 || actType == 4) {
                        lastItem.setDistance(lastItem.getDistance() + distance);
                    }
                } else {
                    // A type change opens a new row at this item's own start time.
                    RunDetailItem runDetailItem = new RunDetailItem();
                    runDetailItem.setActivityType(actType);
                    runDetailItem.setStartTime(Util.sportTime(lastStartTime));
                    runDetailItem.setLastPeriod(lastPeriod);
                    runDetailItem.setDistance(distance);

                    itemMerged.add(runDetailItem);
                    lastItem = runDetailItem;
                }
            }
        }

    }

    /**
     * The container is emptied first so that reloading a day does not stack rows. Rows are added
     * newest first. A 120-pixel blank view is appended after them as bottom padding.
     */
    void showItems() {
        container.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        // Reverses itemMerged itself, not a copy.
        Collections.reverse(itemMerged);
        for (RunDetailItem runDetailItem : itemMerged) {
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied.
            View view = inflater.inflate(R.layout.detail_item_layout, null);
            RoundBackground roundBackground = (RoundBackground) view.findViewById(R.id.round_bg);
            roundBackground.setAlpha(getAlpha(runDetailItem.getActivityType()));

            Log.d(TAG, " " + runDetailItem.getStartTime() + " period" + runDetailItem.getLastPeriod() + "type " + runDetailItem.getActivityType() + " dist :" + runDetailItem.getDistance() + " alpha: " + getAlpha(runDetailItem.getActivityType()));

            ImageView typeIcon = (ImageView) view.findViewById(R.id.type_icon);
            typeIcon.setImageResource(getActIconRes(runDetailItem.getActivityType()));
            TextView time = (TextView) view.findViewById(R.id.time);
            time.setText(formateTime(runDetailItem));

            TextView notice = (TextView) view.findViewById(R.id.notice);
            notice.setText(getNotice(runDetailItem));

            container.addView(view);
        }

        //for bottom space
        View v = new View(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 120));
        container.addView(v);
    }

    /**
     * For a "yyyy-MM-dd HH:mm:ss" string, characters 11 to 15 are the "HH:mm" part; a shorter
     * string throws StringIndexOutOfBoundsException.
     */
    String getHourMinute(String time) {
        return time.substring(11, 16);
    }

    /**
     * Parses the row's start time, adds lastPeriod minutes and returns "start-end" as HH:mm pairs;
     * a start at 08:30 with period 45 gives "08:30-09:15". The start must match the "yyyy-MM-dd
     * HH:mm:ss" pattern; if parsing fails, an empty string is returned.
     */
    String formateTime(RunDetailItem runDetailItem) {
        String startTime = runDetailItem.getStartTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = simpleDateFormat.parse(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, runDetailItem.getLastPeriod());
            String endTime = simpleDateFormat.format(calendar.getTime());
            s = String.format("%s-%s", getHourMinute(startTime), getHourMinute(endTime));
        } catch (ParseException e) {
        }
        return s;
    }

    String formateDistance(int dis) {
        return String.format(getString(R.string.step3), dis);
    }

    /**
     * Types 1–4 embed the formatted distance. Types 5, 9 and 10 choose among three strings by
     * whole hours and pass hours and remaining minutes. For example, type 9 with 400 minutes gives
     * 400/60 = 6, which is not below 6 but is below 10, so sport_content9_2 is used with (6, 40).
     * Type 5 with 75 minutes uses sport_content5_2 with (1, 15). Any other type, including -1,
     * gets sport_content_0.
     */
    String getNotice(RunDetailItem runDetailItem) {
        String s;
        DecimalFormat bigDecimal = new DecimalFormat("##0.00");
        switch (runDetailItem.getActivityType()) {
            case 0:
                s = String.format(getString(R.string.sport_content0));
                break;
            case 1:
                s = String.format(getString(R.string.sport_content1), formateDistance(runDetailItem.getDistance()));
                break;
            case 2:
                s = String.format(getString(R.string.sport_content2), formateDistance(runDetailItem.getDistance()));
                break;
            case 3:
                s = String.format(getString(R.string.sport_content3), formateDistance(runDetailItem.getDistance()));
                break;
            case 4:
                s = String.format(getString(R.string.sport_content4), formateDistance(runDetailItem.getDistance()));
                break;
            case 5:
                if (runDetailItem.getLastPeriod() / 60 < 1)
                    s = String.format(getString(R.string.sport_content5_1), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                else if(runDetailItem.getLastPeriod() / 60 < 2)
                    s = String.format(getString(R.string.sport_content5_2), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                else s = String.format(getString(R.string.sport_content5_3), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                break;
            case 9:
                if (runDetailItem.getLastPeriod() / 60 < 6)
                    s = String.format(getString(R.string.sport_content9_1), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                else if(runDetailItem.getLastPeriod() / 60 < 10)
                    s = String.format(getString(R.string.sport_content9_2), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                else s = String.format(getString(R.string.sport_content9_3), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                break;
            case 10:
                if (runDetailItem.getLastPeriod() / 60 < 6)
                    s = String.format(getString(R.string.sport_content10_1),runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                else if(runDetailItem.getLastPeriod() / 60 < 10)
                    s = String.format(getString(R.string.sport_content10_2), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                else
                    s = String.format(getString(R.string.sport_content10_3), runDetailItem.getLastPeriod() / 60, runDetailItem.getLastPeriod() % 60);
                break;
            default:
                s = getString(R.string.sport_content_0);
                break;
        }
        return s;
    }

    /**
     * Types 1/2, 3/4, 5 and 9/10 share an icon per pair; 0 and any unlisted type fall back to
     * lossdata.
     */
    int getActIconRes(int type) {
        int res = R.drawable.lossdata;
        switch (type) {
            case 0:
                res = R.drawable.lossdata;
                break;
            case 1:
            case 2:
                res = R.drawable.run;
                break;
            case 3:
            case 4:
                res = R.drawable.fast;
                break;
            case 5:
                res = R.drawable.sit;
                break;
            case 9:
            case 10:
                res = R.drawable.deep;
                break;
        }
        return res;
    }

    /**
     * Background alpha per activity type: 60 for types 1–4, 40 for type 5, 20 for types 9 and 10,
     * and 0 for anything else.
     */
    int getAlpha(int type) {
        int res;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                res = 60;
                break;
            case 5:
                res = 40;
                break;
            case 9:
            case 10:
                res = 20;
                break;
            default:
                res = 0;
                break;
        }
        return res;
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }

    /**
     * The current day is shown as the localized "today" string; any other day goes through
     * Util.readableMD.
     */
    String formateDate(String date) {
        String currentDate = Util.getCurrentDate();

        if (date.equals(currentDate)) {
            return getString(R.string.today);
        } else {
            return Util.readableMD(date);
        }
    }

    @Click(R.id.date)
    void onDateClick() {


    }

    /**
     * Steps one day back, relabels, and starts a fresh request, which clears the old results
     * first.
     */
    @Click(R.id.last_day)
    void onLastdayClick() {
        currentDate = Util.getBeforeDate(currentDate);
        dateLabel.setText(formateDate(currentDate));
        getDataFromServer();

    }

    /**
     * Refuses to move past today and shows a toast instead; otherwise steps one day forward and
     * reloads.
     */
    @Click(R.id.next_day)
    void onNextdayClick() {
        if (currentDate.equals(Util.getCurrentDate())) {
            Util.showToast(this, getString(R.string.tomorrow_no));
            return;
        }
        currentDate = Util.getAfterDate(currentDate);
        dateLabel.setText(formateDate(currentDate));
        getDataFromServer();
    }
}
