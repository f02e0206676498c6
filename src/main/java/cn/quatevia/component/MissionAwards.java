/*
 * Builds one day cell of a reward row: a day label, a status icon between left and right connector
 * lines, a dash line, and a coin image with a count. When inflated from XML, the mission_day and
 * mission_award attributes fill the label texts. setMissionStatus picks the icon and its size.
 * highlightUI and resetUI switch the cell between an emphasized white style and a dimmed style.
 * The two line methods brighten a single connector.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.util.Util;

public class MissionAwards extends LinearLayout {

    private Context context;

    private TextView tvDay;
    private TextView tvCoinCount;

    private ImageView ivMissionStatus;
    private View viewLineLeft;
    private View viewLineRight;

    private View viewDashLine;
    private ImageView ivCoin;
    private TextView tvMultiply;


    public MissionAwards(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public MissionAwards(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateViews();
        initAttributes(attrs);
    }

    private void inflateViews() {
        // Attaching to this makes inflate return this view itself, so the cast holds and the
        // layout's views become children of this LinearLayout.
        final LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.component_mission_awards, this, true);

        tvDay = (TextView) root.findViewById(R.id.tv_day);
        viewLineLeft = root.findViewById(R.id.line_left);
        viewLineRight = root.findViewById(R.id.line_right);
        ivMissionStatus = (ImageView) root.findViewById(R.id.iv_mission_status);
        viewDashLine = root.findViewById(R.id.dash_line);
        ivCoin = (ImageView) root.findViewById(R.id.iv_coin);
        tvMultiply = (TextView) root.findViewById(R.id.tv_multiply);
        tvCoinCount = (TextView) root.findViewById(R.id.tv_coin_count);
    }

    private void initAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Indices 0 and 1 follow the order of this attribute array. Only the XML constructor
            // reaches here, so views built in code keep the layout's own texts.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
                    R.attr.mission_day, R.attr.mission_award
            });

            String day = typedArray.getString(0);
            String award = typedArray.getString(1);

            tvDay.setText(day);
            tvCoinCount.setText(award);

            // Recycling must come after both strings are read.
            typedArray.recycle();
        }
    }

    /**
     * 设置星期几
     * @param day 当天的星期几
     */
    public void setDay(String day){
        tvDay.setText(day);
        tvDay.setVisibility(VISIBLE);
    }

    /**
     * 设置任务的完成状态
     * @param status 0:未来任务, 1:今天的任务, 2:完成任务, 3:未完成任务
     */
    public void setMissionStatus(int status){
        // The cast to LinearLayout.LayoutParams requires the status icon's parent in the layout to
        // be a LinearLayout.
        LayoutParams lp = (LayoutParams) ivMissionStatus.getLayoutParams();
        // Status 1 uses a 30dp square icon and the others 20dp. Any value outside 1 to 3,
        // including 0, shows the future icon.
        if (status == 1) {
            ivMissionStatus.setImageResource(R.drawable.m_signin_today);
            lp.height = Util.dipToPx(getContext(),30);
            lp.width = lp.height;
        } else if (status == 2){
            ivMissionStatus.setImageResource(R.drawable.m_signin_succeed);
            lp.height = Util.dipToPx(getContext(),20);
            lp.width = lp.height;
        } else if (status == 3){
            ivMissionStatus.setImageResource(R.drawable.m_signin_fail);
            lp.height = Util.dipToPx(getContext(),20);
            lp.width = lp.height;
        } else {
            ivMissionStatus.setImageResource(R.drawable.m_signin_future);
            lp.height = Util.dipToPx(getContext(),20);
            lp.width = lp.height;
        }
        ivMissionStatus.setLayoutParams(lp);
    }

    public void setCoinCount(String coinCount){
        tvCoinCount.setText(coinCount);
    }

    /**
     * Highlighting uses 16sp white text and the highlighted dash line and coin; resetUI uses 14sp
     * dim text and the plain versions. The coin size here is 80 raw pixels, not dp, unlike the
     * status icon.
     */
    public void highlightUI(){
        tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMultiply.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        tvCoinCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        int color = context.getResources().getColor(R.color.white);
        tvDay.setTextColor(color);
        tvMultiply.setTextColor(color);
        tvCoinCount.setTextColor(color);

        viewDashLine.setBackgroundResource(R.drawable.m_dashline_highlight);

        ivCoin.setImageResource(R.drawable.m_healcoin_highlight);

        // Highlighting always marks the cell as today. resetUI does not restore the status icon,
        // so after a reset the icon must be set again with setMissionStatus.
        setMissionStatus(1);

        LayoutParams lp = (LayoutParams) ivCoin.getLayoutParams();
        lp.height = 80;
        lp.width = 80;
        ivCoin.setLayoutParams(lp);

    }

    public void resetUI(){
        tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMultiply.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        tvCoinCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        int color = context.getResources().getColor(R.color.white_alpha20);
        tvDay.setTextColor(color);
        tvMultiply.setTextColor(color);
        tvCoinCount.setTextColor(color);
        // resetUI dims both connector lines. A line highlighted before the reset is lost, so the
        // line calls must come after it.
        viewLineLeft.setBackgroundColor(color);
        viewLineRight.setBackgroundColor(color);

        viewDashLine.setBackgroundResource(R.drawable.m_dashline);

        ivCoin.setImageResource(R.drawable.m_healthcoin_get);
        LayoutParams lp = (LayoutParams) ivCoin.getLayoutParams();
        lp.height = 30;
        lp.width = 30;
        ivCoin.setLayoutParams(lp);
    }


    /**
     * 高亮左边线段
     */
    public void hightlightLeftLine(){
        // Changes only this line's colour to white, leaving the rest of the cell untouched.
        // resetUI dims the line again.
        int color = context.getResources().getColor(R.color.white);
        viewLineLeft.setBackgroundColor(color);
    }

    /**
     * 高亮右边线段
     */
    public void hightlightRightLine(){
        int color = context.getResources().getColor(R.color.white);
        viewLineRight.setBackgroundColor(color);
    }
}
