/*
 * Shows two swipeable task pages, one listing all tasks and one listing the user's own tasks, with
 * a sliding cursor under the two tab labels. Each list is loaded by building a parameter map and
 * issuing a Protocol request. The response comes back through getMessage, which picks the target
 * list by comparing the request address and appends the parsed TaskDataBean items to that list's
 * adapter. Tapping a tab label, or pulling a list from its end, repeats the request with a fresh
 * adapter. Tapping a row opens a detail screen and passes the row's fields as intent extras.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.TargetPlanViewPagerAdapter;
import com.callavo.flyfuring.adapter.TaskListViewAdapter;
import com.callavo.flyfuring.adapter.TaskMineListViewAdapter;
import com.callavo.flyfuring.model.TaskDataBean;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.TaskJsonUtil;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the click handler for the title bar and tabs and as the Protocol callback for both
 * list requests, so one getMessage serves every response.
 */
public class LeftDekaronTaskActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
    private ImageView imageView;
    private int bmWidth;
    private Animation animation;
    /**
     * Index of the page last selected, 0 or 1. onPageSelected compares it with the new page to
     * choose the cursor's direction, and initeCursor sets it to 0 before the first page change.
     */
    private int currentItem;
    private ViewPager viewPager;
    /**
     * Left margin of the cursor in pixels, computed in initeCursor. The cursor travels offSet * 2
     * + bmWidth between the two tabs.
     */
    private int offSet;
    /**
     * The two page views: index 0 holds all tasks and index 1 holds the user's tasks. Both list
     * setup methods look up their list view inside these inflated layouts, so the list must be
     * filled before those methods run.
     */
    private List<View> lists = new ArrayList<View>();
    private TargetPlanViewPagerAdapter myAdapter;
    private LinearLayout showLeft;
    private TextView textView1;
    private TextView textView2;
    private LayoutInflater inflater;
    private Bitmap cursor;
    private Matrix matrix = new Matrix();
    String titleItem;
    /**
     * Static so the list views and adapters can be reached from outside this activity. Each call
     * to initPlanList or initMinePlanList replaces them, and getMessage always fills whichever
     * adapter is current.
     */
    public static PullToRefreshListView mPullRefreshListView;
    public static TaskListViewAdapter adapter;
    public static TaskMineListViewAdapter adapter_mine;
    public static PullToRefreshListView mPullRefreshListView_mine;
    private ProgressBar progressBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_fragment_task);
        findview();
    }

    private void findview() {
        imageView = (ImageView) findViewById(R.id.cursor_task);
        textView1 = (TextView) findViewById(R.id.task_home_text);
        textView1.setOnClickListener(this);
        textView2 = (TextView) findViewById(R.id.my_task_text);
        textView2.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        ((TextView) findViewById(R.id.title_middle_textview)).setText("挑战任务");
        TextView title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.VISIBLE);
        title_left_botton1.setBackground(getResources().getDrawable(R.drawable.back_arrows_black));
        TextView title_left_button2 = (TextView) findViewById(R.id.title_left_button2);

        title_left_button2.setVisibility(View.GONE);
        LinearLayout title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        TextView title_right = (TextView) findViewById(R.id.title_right_button1);
        title_right.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
        // Both pages are inflated before the cursor, adapter and list setup below, because all of
        // them read from lists.
        lists.add(getLayoutInflater().inflate(R.layout.left_fragment_task_home, null));//页卡1
        lists.add(getLayoutInflater().inflate(R.layout.left_fragment_task_mine, null));//页卡2
        // Must run after imageView is found and before the page listener can fire, because it
        // resets currentItem to 0.
        initeCursor();
        myAdapter = new TargetPlanViewPagerAdapter(lists);
        viewPager = (ViewPager) findViewById(R.id.viewPager_task);
        viewPager.setAdapter(myAdapter);
        initPlanList();
        // The listener is registered before switching to page 1. The switch then fires
        // onPageSelected while currentItem is still 0, which slides the cursor to the second tab
        // and highlights its label, so the activity opens on the user's tasks while the all-tasks
        // request is already running.
        initPageChangeListener();
        viewPager.setCurrentItem(1);
        initMinePlanList();
    }

    /***
     * 查询所有任务
     */
    public void initPlanList() {
        // If the first page layout has no list with this id, the result is null and nothing is
        // requested.
        mPullRefreshListView = (PullToRefreshListView) lists.get(0).findViewById(R.id.task_home_listview);
        if (mPullRefreshListView != null) {
            // A new, empty adapter is created on every call, so each refresh starts from no rows.
            // getMessage appends the response to this new instance and sets it on the list.
            adapter = new TaskListViewAdapter(LeftDekaronTaskActivity.this);
            // Only pulling from the bottom of the list triggers a refresh, and a refresh simply
            // reruns this whole method.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    initPlanList();
                }
            });
            Map<String, String> parmaMap = new HashMap<String, String>();
            parmaMap.put("language", "CN");
            parmaMap.put("version", Util.getAppVersionName(this));
            parmaMap.put("accessToken", Util.getToken(this));
            // Shown here and hidden by getMessage, which runs for either list's response, so one
            // finished request hides the bar for both.
            progressBar.setVisibility(View.VISIBLE);
            // The Protocol constructor itself issues the request. The response comes back through
            // getMessage with this same address as its url argument.
            new Protocol(this, "http://api.fitband.example/band-web/activity/activitylist", parmaMap, this);

            // Each refresh sets this listener again, replacing the previous one.
            mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position - 1 maps the tapped row to the adapter's list, treating row 0
                        // as the pull-to-refresh header. Any exception here or below, such as a
                        // position past the end, ends the tap without opening a screen.
                        TaskDataBean dataBean = adapter.list.get(position - 1);
                        Intent intent = new Intent(LeftDekaronTaskActivity.this, LeftTaskDetailActivity.class);
                        intent.putExtra("title_text", dataBean.getTaskTitle());//标题内容
                        intent.putExtra("id", dataBean.getId());
                        intent.putExtra("NO_BUTTON", "");
                        // Only the task whose id is 15 gets an rtype extra of 1; for every other
                        // task the extra is absent.
                        if (dataBean.getId() != null && dataBean.getId().equals("15")) {
                            intent.putExtra("rtype", "1");
                        }
                        // The task's start value is stored under the key taskDataBean; the bean
                        // itself is not passed.
                        intent.putExtra("taskDataBean", dataBean.getActDTStart());

                        intent.putExtra("myActId", dataBean.getMyActId());
                        intent.putExtra("isActCode", dataBean.getIsActCode());
                        intent.putExtra("actRuleNum", dataBean.getActRuleNum());
                        intent.putExtra("actRuleInterval", dataBean.getActRuleInterval());
                        intent.putExtra("actRuleDay", dataBean.getActRuleDay());

                        intent.putExtra("Endday", dataBean.getEndDateStr());
                        intent.putExtra("Startday", dataBean.getStartDateStr());
                        intent.putExtra("hasDay", dataBean.getHaveDays());
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /***
     * 我的任务
     */
    public void initMinePlanList() {
        // Mirrors initPlanList for the second page: it creates a fresh adapter, sets up a
        // bottom-pull refresh that reruns this method, and sends the request for the user's own
        // tasks.
        mPullRefreshListView_mine = (PullToRefreshListView) lists.get(1).findViewById(R.id.task_mine_listview);
        if (mPullRefreshListView_mine != null) {
            adapter_mine = new TaskMineListViewAdapter(LeftDekaronTaskActivity.this);
            mPullRefreshListView_mine.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mPullRefreshListView_mine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    initMinePlanList();
                }
            });
            Map<String, String> parmaMap = new HashMap<String, String>();
            parmaMap.put("language", "CN");
            parmaMap.put("version", Util.getAppVersionName(this));
            parmaMap.put("accessToken", Util.getToken(this));
            progressBar.setVisibility(View.VISIBLE);
            new Protocol(this, "http://api.fitband.example/band-web/activity/myactivitylist", parmaMap, this);
            mPullRefreshListView_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Integer taskStatus = 0;
                    // position - 1 skips the list's first row, as in initPlanList.
                    TaskDataBean taskDataBean = adapter_mine.list.get(position - 1);
                    String actId = taskDataBean.getActId();
                    // Rows whose actId is 15 go to the detail screen, keyed by actId. Every other
                    // row goes to LeftTaskMomentTaskActivity, keyed by the bean's id rather than
                    // its actId.
                    if (actId != null && actId.equals("15")) {
                        Intent intent = new Intent(LeftDekaronTaskActivity.this, LeftTaskDetailActivity.class);
                        intent.putExtra("title_text", taskDataBean.getTaskTitle());//标题内容
                        intent.putExtra("id", actId);                            //传送actId返回
                        intent.putExtra("NO_BUTTON", "NO_BUTTON");                //不显示报名button
                        intent.putExtra("rtype", "1");
                        startActivity(intent);
                    } else {
                        taskStatus = taskDataBean.getTaskStatusInt();
                        // The title is read from the tapped row's own view rather than from the
                        // bean, so it is whatever the adapter displayed.
                        TextView task_title_id = (TextView) view.findViewById(R.id.task_title_id);

                        Intent intent = new Intent(LeftDekaronTaskActivity.this, LeftTaskMomentTaskActivity.class);
                        Bundle bundle = new Bundle();
                        String taskStr = "";
                        // getText returns a CharSequence. The cast succeeds for plain strings but
                        // throws for styled text, and in that case the catch converts the styled
                        // text to an HTML string instead.
                        try {
                            taskStr = (String) task_title_id.getText();
                        } catch (Exception e) {
                            SpannableString contentText = new SpannableString(task_title_id.getText());
                            taskStr = Html.toHtml(contentText).toString();
                        }
                        bundle.putString("title_middle_textview_content", taskStr);  //标题内容
                        // The integer status is passed as its decimal string; for example, 2
                        // becomes "2".
                        bundle.putString("task_status", taskStatus.toString());
                        bundle.putString("id", taskDataBean.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }

            });
        }
    }

    /**
     * Moves the cursor image and swaps the tab label colours whenever the selected page changes.
     */
    public void initPageChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // The cursor animates only when the page changes from the other tab. With
                        // offSet 176 and bmWidth 100, it travels 176 * 2 + 100 = 452 pixels back
                        // to the start.
                        if (currentItem == 1) {
                            animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
                            textView1.setTextColor(getResources().getColor(R.color.botton_green));
                            textView2.setTextColor(getResources().getColor(R.color.body_color));
                        }
                        break;
                    case 1:
                        if (currentItem == 0) {
                            // Going from page 0 to page 1, the cursor slides right by the same
                            // distance.
                            animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
                            textView2.setTextColor(getResources().getColor(R.color.botton_green));
                            textView1.setTextColor(getResources().getColor(R.color.body_color));
                        }
                        break;
                }
                // Recorded before the animation starts, so the next selection compares against
                // this page.
                currentItem = position;
                animation.setDuration(500);
                // Keeps the cursor drawn at its end position after the 500 ms slide, since the
                // view itself is not moved.
                animation.setFillAfter(true);
                imageView.startAnimation(animation);
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Measures the cursor bitmap and shifts it by offSet so that it sits under the first tab.
     */
    private void initeCursor() {
        cursor = BitmapFactory.decodeResource(getResources(), R.drawable.targetplan_line);
        if (cursor == null) {
            // If the drawable cannot be decoded, the width falls back to 10 pixels so the offset
            // math still has a value.
            bmWidth = 10;

        } else {
            bmWidth = cursor.getWidth();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Splits the screen width left over after two cursor widths into fifths. For a 1080-pixel
        // screen and a 100-pixel bitmap, (1080 - 200) / 5 = 176.
        offSet = (dm.widthPixels - bmWidth * 2) / 5;//图片的偏移量
        matrix.setTranslate(offSet, 0);//  float dx, float dy
        imageView.setImageMatrix(matrix);
        currentItem = 0;
    }

    /**
     * A tab tap both switches the page and reruns that list's request, so each tap reloads the
     * list with a fresh adapter.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_botton:
                finish();
                break;
            case R.id.task_home_text:
                viewPager.setCurrentItem(0);
                initPlanList();
                break;
            case R.id.my_task_text:
                viewPager.setCurrentItem(1);
                initMinePlanList();
                break;
        }
    }

    /**
     * Handles the responses of both list requests. The url argument is matched exactly against
     * each requested address to decide which list the response belongs to.
     */
    @Override public void getMessage(String infomation, String url) {
        List<TaskDataBean> taskDataBeanList = null;
        try {
            // The bar is hidden again after the try block, so it goes away even when parsing or
            // the adapter update throws.
            progressBar.setVisibility(View.GONE);
            if (url.equals("http://api.fitband.example/band-web/activity/activitylist")) {
                Log.d("TASK_HOME_LIST_URL", infomation);
                taskDataBeanList = new TaskJsonUtil().convertHomeTaskList(infomation);
                // addData appends to the adapter created by the latest initPlanList call, and that
                // adapter is set on the list only after the data is added.
                adapter.addData(taskDataBeanList);
                mPullRefreshListView.setAdapter(adapter);
                // Ends the pull-to-refresh spinner. If anything above throws, the exception is
                // only printed and this call is skipped.
                mPullRefreshListView.onRefreshComplete();
            } else if (url.equals("http://api.fitband.example/band-web/activity/myactivitylist")) {
                // The second argument to convertMineTaskList is always null here.
                taskDataBeanList = new TaskJsonUtil().convertMineTaskList(infomation, null);
                adapter_mine.addData(taskDataBeanList);
                mPullRefreshListView_mine.setAdapter(adapter_mine);
                mPullRefreshListView_mine.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override public void onResume() {
        super.onResume();
        // Reports the screen's resume to the analytics agent; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
