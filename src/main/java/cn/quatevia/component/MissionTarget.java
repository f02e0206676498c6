/*
 * Shows a plan card with a logo, a description, a coin count and a step progress bar. A label for
 * the finished steps is positioned to end where the bar's fill ends. When inflated from XML, four
 * attributes fill the texts. setStepTarget sets the bar maximum from text. setStepFinish sets
 * progress and then places the label from the bar's current width, so the target should be set
 * first for the label position to be meaningful.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;
import cn.quatevia.widgets.RoundCornerProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MissionTarget extends LinearLayout {

    private Context context;

    private ImageView ivLogo;
    private TextView tvTarget;
    private TextView tvCoinCount;
    private TextView tvStepFinish;
    private TextView tvStepTarget;

    private RoundCornerProgressBar pbSteps;

    private LinearLayout llStepFinish;

    public MissionTarget(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public MissionTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateViews();
        initAttributes(attrs);
    }

    private void inflateViews() {
        final LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.component_mission_target, this, true);

        ivLogo = (ImageView) root.findViewById(R.id.iv_logo);
        tvTarget = (TextView) root.findViewById(R.id.tv_target);
        tvCoinCount = (TextView) root.findViewById(R.id.tv_coin_count);
        tvStepFinish = (TextView) root.findViewById(R.id.tv_steps_finish);
        tvStepTarget = (TextView) root.findViewById(R.id.tv_steps_target);
        pbSteps = (RoundCornerProgressBar) root.findViewById(R.id.pb_steps);
        llStepFinish = (LinearLayout) root.findViewById(R.id.ll_step_finish);
    }

    private void initAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
                    R.attr.target, R.attr.coin_count, R.attr.step_finish, R.attr.step_target
            });

            String target = typedArray.getString(0);
            String coinCount = typedArray.getString(1);
            String stepFinish = typedArray.getString(2);
            String stepTarget = typedArray.getString(3);


            tvTarget.setText(target);
            tvCoinCount.setText(coinCount);

            tvStepTarget.setText(stepTarget);
            tvStepFinish.setText(stepFinish);

            typedArray.recycle();
        }
    }


    /**
     * 设置计划图标
     * @param logoUrl 计划图标的url
     */
    public void setLogo(String logoUrl){
        // A null or empty URL leaves the current image in place. Otherwise the image loader
        // fetches the image into ivLogo using the avatar display options.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            ImageLoader.getInstance().displayImage(logoUrl, ivLogo, ImageLoaderUtil.getAvatarOptionsInstance());
        }
    }

    /**
     * 设置计划文字描述
     * @param target 计划的文字描述
     */
    public void setTarget(String target){
        tvTarget.setText(target);
    }

    /**
     * 设置金币数量
     * @param coinCount 当前计划可以获得的金币数量
     */
    public void setCoinCount(String coinCount){
        tvCoinCount.setText(coinCount);
    }

    /**
     * 设置进度条的最大步数
     * @param stepTarget 最大步数
     * @param unit 单位
     */
    public void setStepTarget(String stepTarget, String unit){
        // The label shows the raw text plus the unit, while the bar maximum is the parsed number.
        // stepTarget must therefore be numeric text, or Float.parseFloat throws
        // NumberFormatException.
        if (stepTarget != null && !stepTarget.isEmpty()) {
            tvStepTarget.setText(stepTarget + unit);

            float steps = Float.parseFloat(stepTarget);
            pbSteps.setMax(steps);
        }
    }

    /**
     * 设置进度条当前步数
     * @param stepFinish 当前实际步数
     */
    public void setStepFinish(String stepFinish){
        if (stepFinish != null && !stepFinish.isEmpty()) {
            tvStepFinish.setText(stepFinish);

            float steps = Float.parseFloat(stepFinish);
            // Below one step the label is hidden and the bar's progress is left unchanged.
            if (steps < 1f){
                tvStepFinish.setVisibility(INVISIBLE);
            } else {
                tvStepFinish.setVisibility(VISIBLE);
                pbSteps.setProgress(steps);

                //设置当前步数的布局位置
                int barWidth = llStepFinish.getWidth();
                int textWidth = Util.getViewMeasuredWidth(tvStepFinish);

                int progressWidth = (int) (pbSteps.getProgress() / pbSteps.getMax() * barWidth);

                // With a fill 150 pixels wide and a 60-pixel label, leftMargin is 90, so the
                // label's right edge meets the end of the fill. A label wider than the fill is
                // clamped to start at 0.
                int leftMargin = progressWidth - textWidth;
                if (leftMargin < 0) {
                    leftMargin = 0;
                }

                // The copy keeps the label's width and height, and only the left margin is
                // replaced. The result is the LinearLayout kind of params.
                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(tvStepFinish.getLayoutParams());
                margin.setMargins(leftMargin, 0, 0, 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margin);
                tvStepFinish.setLayoutParams(lp);
            }
        }
    }

}
