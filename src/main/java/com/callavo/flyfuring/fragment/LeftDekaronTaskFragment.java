/*
 * Shows challenge tasks on two ViewPager pages, with all tasks on page 0 and the user's own tasks
 * on page 1. An underline image slides beneath whichever tab heading is selected. findview
 * inflates both pages, sizes the underline in initeCursor, loads page 0 through initPlanList and
 * then hooks up the tab animation. Each list loader builds a fresh adapter and sends its request
 * through Protocol; getMessage tells the two replies apart by URL and fills whichever adapter is
 * current. The type field records which list a launched screen or tapped tab belongs to, so that
 * onResume reloads just that list once.
 */
package com.callavo.flyfuring.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftTaskDetailActivity;
import cn.quatevia.activity.LeftTaskMomentTaskActivity;
import cn.quatevia.activity.SlidingActivity;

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

public class LeftDekaronTaskFragment extends Fragment implements View.OnClickListener , Protocol.CallBack{
    private LayoutInflater inflater;
    private View Leftdekarontaskfragment;
    /**
     * Holds the two page views in tab order: index 0 is the home task page and index 1 is the mine
     * page. The loaders find their lists through these indexes.
     */
    private List<View> lists = new ArrayList<>();
    private TargetPlanViewPagerAdapter myAdapter;
    private ViewPager viewPager;
    //下划线图片
    private ImageView imageView;
    private LinearLayout showLeft;
    //Matrix对象
    private Matrix matrix = new Matrix();
    //位移动画
    private Animation animation;
    private TextView textView1,textView2,tishi;
    //viewpager当前页数
    private int currentItem;
    //下划线偏移量
    private int offSet;
    //下划线宽度
    private int bmWidth;
    //下划线图片
    private Bitmap cursor;
    /**
     * These are static, so every instance of the fragment shares them, and a newly created
     * fragment replaces the references an earlier one set.
     */
    public static  PullToRefreshListView mPullRefreshListView,mPullRefreshListView_mine;
    public static TaskListViewAdapter adapter;
    public static TaskMineListViewAdapter adapter_mine;
    String titleItem;
    private ProgressBar progressBar;
    /**
     * 0 means no reload is pending. A value of 1 or 2 marks the home or mine list for reload in
     * onResume, which then resets it to 0.
     */
    private int type = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        Leftdekarontaskfragment = inflater.inflate(R.layout.left_fragment_task, null);
        findview();
        return Leftdekarontaskfragment;
    }

    private void findview() {
        showLeft = (LinearLayout) Leftdekarontaskfragment.findViewById(R.id.title_left_botton);
        showLeft.setOnClickListener(this);

        imageView = (ImageView) Leftdekarontaskfragment.findViewById(R.id.cursor_task);
        textView1 = (TextView) Leftdekarontaskfragment.findViewById(R.id.task_home_text);
        textView1.setOnClickListener(this);
        textView2 = (TextView) Leftdekarontaskfragment.findViewById(R.id.my_task_text);
        textView2.setOnClickListener(this);
        tishi = (TextView) Leftdekarontaskfragment.findViewById(R.id.tishi);
        progressBar=(ProgressBar) Leftdekarontaskfragment.findViewById(R.id.progressBar1);
        TextView title_middle = (TextView) Leftdekarontaskfragment.findViewById(R.id.title_middle_textview);
        title_middle.setText("挑战任务");
        TextView title_left_botton1 = (TextView) Leftdekarontaskfragment.findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.GONE);
        title_left_botton1.setBackground(getResources().getDrawable(R.drawable.back_arrows_black));
        TextView title_left_button2 = (TextView) Leftdekarontaskfragment.findViewById(R.id.title_left_button2);
        title_left_button2.setVisibility(View.VISIBLE);
        TextView title_right_button = (TextView) Leftdekarontaskfragment.findViewById(R.id.title_right_button1);
        title_right_button.setOnClickListener(this);
        title_right_button.setVisibility(View.VISIBLE);

        // Both pages must be inflated before the adapter is built and before initPlanList, which
        // looks up its list inside lists.get(0).
        lists.add(inflater.inflate(
                R.layout.left_fragment_task_home, null));
        lists.add(inflater.inflate(
                R.layout.left_fragment_task_mine, null));
        // Must run before setupPageChangeListener, because the page change animation uses the
        // offSet and bmWidth computed here.
        initeCursor();
        myAdapter = new TargetPlanViewPagerAdapter(lists);
        viewPager = (ViewPager) Leftdekarontaskfragment.findViewById(R.id.viewPager_task);
        viewPager.setAdapter(myAdapter);
        // Only the home list loads at start; the mine list loads when its heading is tapped or
        // when the user returns from one of its task screens, not when the user merely swipes to
        // page 1.
        initPlanList();
        setupPageChangeListener();
    }

    /**
     * Rebuilds the home list from scratch: it attaches a new empty adapter, sends the request, and
     * getMessage appends the reply to that adapter. The pull-up refresh calls this method again,
     * so each refresh reloads the whole list instead of adding a page.
     */
    public void initPlanList(){
        mPullRefreshListView = (PullToRefreshListView)lists.get(0).findViewById(R.id.task_home_listview);
        if(mPullRefreshListView!=null){
            adapter = new TaskListViewAdapter(getActivity());
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    initPlanList();
                }
            });
            mPullRefreshListView.setAdapter(adapter);
            Map<String, String> parmaMap = new HashMap<String, String>();
            parmaMap.put("language", "CN");
            parmaMap.put("version", Util.getAppVersionName(getActivity()));
            parmaMap.put("accessToken", Util.getToken(getActivity()));
            // The spinner stays visible until getMessage hides it, whatever the outcome of the
            // request.
            progressBar.setVisibility(View.VISIBLE);
            new Protocol(getActivity(), "http://api001.example/app-web/activity/activitylist", parmaMap, this);
            //item 点击事件
            mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
                    // The position is reduced by one to step past the header row that the
                    // pull-to-refresh list places at position 0.
                    TaskDataBean taskDataBean = adapter.list.get(position-1);
                    Intent intent = new Intent(getActivity(), LeftTaskDetailActivity.class);
                    intent.putExtra("shareLogo" ,taskDataBean.getShareLogo());
                    intent.putExtra("title_text" , taskDataBean.getTaskTitle());
                    intent.putExtra("id" ,taskDataBean.getId());
                    intent.putExtra("NO_BUTTON", "");
                    // Only the task whose id is "15" gets the extra rtype "1"; the null check
                    // comes first because the id may be absent.
                    if(taskDataBean.getId()!=null&&taskDataBean.getId().equals("15")){
                        intent.putExtra("rtype", "1");
                    }
                    intent.putExtra("startMessage", taskDataBean.getStartMessage());
                    intent.putExtra("taskDataBean",taskDataBean.getActDTStart());
                    //任务id
                    intent.putExtra("myActId", taskDataBean.getMyActId());
                    intent.putExtra("isActCode", taskDataBean.getIsActCode());
                    intent.putExtra("actRuleNum", taskDataBean.getActRuleNum());
                    intent.putExtra("actRuleInterval", taskDataBean.getActRuleInterval());
                    intent.putExtra("actRuleDay", taskDataBean.getActRuleDay());
                    intent.putExtra("Endday", taskDataBean.getEndDateStr());
                    intent.putExtra("Startday", taskDataBean.getStartDateStr());
                    intent.putExtra("hasDay", taskDataBean.getHaveDays());
                    // Marks the home list for reload in onResume once the detail screen closes.
                    type=1;
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Follows the same pattern as initPlanList for the mine page, except that the adapter is
     * attached only in getMessage, after the reply arrives.
     */
    public void initMinePlanList(){
        mPullRefreshListView_mine = (PullToRefreshListView)lists.get(1).findViewById(R.id.task_mine_listview);
        if(mPullRefreshListView_mine!=null){
            adapter_mine =  new TaskMineListViewAdapter(getActivity());
            mPullRefreshListView_mine.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mPullRefreshListView_mine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    initMinePlanList();
                }
            });
            Map<String, String> parmaMap = new HashMap<String, String>();
            parmaMap.put("language", "CN");
            parmaMap.put("version", Util.getAppVersionName(getActivity()));
            parmaMap.put("accessToken", Util.getToken(getActivity()));
            progressBar.setVisibility(View.VISIBLE);
            new Protocol(getActivity(), "http://api001.example/app-web/activity/myactivitylist", parmaMap, this);

            mPullRefreshListView_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Integer status = 0;
                    try{
                        TaskDataBean taskDataBean = adapter_mine.list.get(position - 1);
                        String actId = taskDataBean.getActId();
                        // Entries whose act id is "15" open the detail screen with NO_BUTTON and
                        // rtype "1". Every other entry opens the moment task screen, passing its
                        // status, id and completion status in a Bundle.
                        if(actId!=null&&actId.equals("15")){
                            Intent intent = new Intent(getActivity(), LeftTaskDetailActivity.class);
                            intent.putExtra("title_text", taskDataBean.getTaskTitle());
                            intent.putExtra("id", actId);
                            intent.putExtra("NO_BUTTON", "NO_BUTTON");
                            intent.putExtra("rtype", "1");
                            startActivity(intent);
                        }else{
                            // The title passed to the next screen is read from the tapped row's
                            // own TextView, not from the data bean.
                            status = taskDataBean.getTaskStatusInt();
                            TextView task_title_id = (TextView) view.findViewById(R.id.task_title_id);
                            Intent intent = new Intent(getActivity(), LeftTaskMomentTaskActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title_middle_textview_content", (String) task_title_id.getText());
                            bundle.putString("task_status", status.toString());
                            bundle.putString("id",taskDataBean.getId());
                            bundle.putString("completeStatus",taskDataBean.getCompleteStatus());
                            intent.putExtras(bundle);
                            // Marks the mine list for reload in onResume; the "15" branch above
                            // leaves type unchanged, so returning from that screen reloads
                            // nothing.
                            type=2;
                            startActivity(intent);
                        }
                    }catch (Exception e){}
                }
            });
        }
    }

    public void setupPageChangeListener(){
        // The listener is registered from a newly started thread, so the registration finishes
        // asynchronously rather than inside findview.
        new Thread(new Runnable() {
            @Override
            public void run() {
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position , float positionOffset,int positionOffsetPixels){
                    }
                    @Override
                    public void onPageSelected(int position){

                        // Switching tabs slides the underline by offSet*2 + bmWidth. For example,
                        // on a 1080 px screen with a 10 px underline, offSet is (1080 - 20) / 5 =
                        // 212, so the slide is 212*2 + 10 = 434 px. The selected heading turns
                        // green and the other returns to the body colour.
                        switch (position){
                            case 0:{
                                if(currentItem==1){
                                    animation = new TranslateAnimation(offSet*2+bmWidth, 0, 0, 0);
                                    textView1.setTextColor(getResources().getColor(R.color.botton_green));
                                    textView2.setTextColor(getResources().getColor(R.color.body_color));
                                }

                                break;
                            }
                            case 1:{
                                if(currentItem==0){
                                    animation = new TranslateAnimation(0, offSet*2+bmWidth, 0, 0);
                                    textView2.setTextColor(getResources().getColor(R.color.botton_green));
                                    textView1.setTextColor(getResources().getColor(R.color.body_color));
                                }

                                break;
                            }
                        }
                        // currentItem is updated only after the switch, because the switch
                        // compares against the previous page to choose the slide direction.
                        currentItem = position;
                        animation.setDuration(500);
                        // Keeps the underline at the animation's end position instead of letting
                        // it snap back after the 500 ms run.
                        animation.setFillAfter(true);
                        imageView.startAnimation(animation);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                });
            }
        }).start();
    }

    //初始化下划线图片
    private void initeCursor() {
        // If the underline drawable cannot be decoded, a width of 10 px is assumed so that the
        // offsets can still be computed.
        cursor = BitmapFactory.decodeResource(
                getResources(), R.drawable.targetplan_line);
        if (cursor == null) {
            bmWidth = 10;
        } else {
            bmWidth = cursor.getWidth();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The screen width left over after two underline widths is split into five equal gaps; the
        // underline starts one gap in from the left, set through the image matrix.
        offSet = (dm.widthPixels - bmWidth * 2) / 5;
        matrix.setTranslate(offSet, 0);
        imageView.setImageMatrix(matrix);
        // Page 0 is the starting tab, which the first onPageSelected comparison depends on.
        currentItem = 0;
    }

    @Override
    public void onClick(View v) {
        // The menu cases cast the host to SlidingActivity and catch nothing, so any other host
        // activity makes them throw ClassCastException.
        switch (v.getId()) {
            case R.id.title_left_botton:

                ((SlidingActivity) getActivity()).showMenu();
                break;
            case R.id.title_right_button1:

                ((SlidingActivity) getActivity()).showSecondaryMenu();
                break;
            case R.id.task_home_text:
                // Setting type here causes a second reload of this list in onResume the next time
                // the fragment resumes, in addition to the immediate reload below.
                type = 1;
                tishi.setVisibility(View.GONE);
                viewPager.setCurrentItem(0);
                initPlanList();
                break;
            case R.id.my_task_text:// 我的任务列表
                type = 2;
                viewPager.setCurrentItem(1);
                initMinePlanList();
                break;
        }
    }

    @Override
    public void getMessage(String infomation, String url) {
        // Replies are matched by exact URL, which lets both loaders share this one callback. Any
        // exception, including one from a null url or a malformed reply, is printed and skips the
        // rest of its branch.
        try{
            if (url.equals("http://api001.example/app-web/activity/activitylist")) {
                Log.d("TASK_HOME_LIST_URL", infomation);
                List<TaskDataBean> taskDataBeanList = new TaskJsonUtil().convertHomeTaskList(infomation);
                // Appends to the adapter created by the most recent loader call; because every
                // call starts with an empty adapter, the list shows only this reply.
                adapter.addData(taskDataBeanList);
                adapter.notifyDataSetChanged();
                mPullRefreshListView.setAdapter(adapter);
                // Ends the pull-up refresh indicator that the refresh gesture started.
                mPullRefreshListView.onRefreshComplete();
            }else if(url.equals("http://api001.example/app-web/activity/myactivitylist")){
                List<TaskDataBean> taskDataBeanList = new TaskJsonUtil().convertMineTaskList(infomation, tishi);
                adapter_mine.addData(taskDataBeanList);
                adapter_mine.notifyDataSetChanged();
                mPullRefreshListView_mine.setAdapter(adapter_mine);
                mPullRefreshListView_mine.onRefreshComplete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Sits after the try block, so the spinner hides on success, on failure and on an
        // unmatched URL alike.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // type is reset before the reload, so each return triggers at most one reload. On first
        // display type is 0 and nothing reloads here, because findview has already loaded the home
        // list.
        super.onResume();
        if(type==1){
            type=0;
            initPlanList();
        }
        if(type==2){
            type=0;
            initMinePlanList();
        }
        //umeng
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // Records the page start before resuming the session, in the reverse order of onPause.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        //umeng
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // Ends the page before pausing the session, which mirrors the order used in onResume.
        MobclickAgent.onPause(getActivity());
    }
}
