/*
 * Base screen for activities that share a header bar above a swappable content area. onCreate sets
 * the common layout. initTitleBar then finds the header and content container, registers this
 * activity for header clicks and creates the viewQuery helper that subclasses use for their views.
 * Subclasses must call super.onCreate before setupHeader, because setupHeader works on the header
 * and container that initTitleBar found.
 */
package com.calnenix.pay.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.micropay.pay1.R;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.view.HeadLineView;

public class BaseTitleActivity extends FragmentActivity implements HeadLineView.OnHeadLineClickListener {
    private LayoutInflater inflater;
    /**
     * Same object as this; used as the header click listener and the inflater's context.
     */
    private BaseTitleActivity context;
    protected TitleViews titleViews;

    /**
     * Built in initTitleBar over this activity, so it is null before super.onCreate has run.
     */
    protected AjaxQuery viewQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vfuchong_activity_title_common);
        context = this;
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     *
     * 初始化标题栏
     */
    protected void initTitleBar() {
        titleViews = new TitleViews();
        titleViews.headLine = (HeadLineView) findViewById(R.id.Sliding_head);
        titleViews.contentLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
        // Header taps reach onLeftClick and onRightClick, which subclasses override; the versions
        // here do nothing.
        titleViews.headLine.setOnHeadLineClickListener(context);
        inflater = LayoutInflater.from(context);
        viewQuery = new AjaxQuery(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected class TitleViews {
        public HeadLineView headLine;
        public LinearLayout contentLayout;
    }

    /**
     * Title only, with no left icon and nothing on the right, since both ids are -1.
     */
    protected void setHeaderTitle(int layoutId, String title) {
        setupHeader(layoutId, title, -1, -1, false);
    }

    /**
     * @param layoutId        自定义的内容布局
     * @param title           标题
     * @param leftImgId       左侧图标,-1为不展示
     * @param rightTxtOrImgId 右侧文本或图标,-1为不展示
     * @param right2Image     右侧文本还是图片,true为图片,false为文本
     */
    protected void setupHeader(int layoutId, String title, int leftImgId, int rightTxtOrImgId,
                               boolean right2Image) {

        // Inflating with attachToRoot false and then clearing the container means a second call
        // replaces the content instead of stacking it.
        if (inflater != null && titleViews.contentLayout != null) {
            View contentView = inflater.inflate(layoutId, titleViews.contentLayout, false);
            if (titleViews.contentLayout.getChildCount() != 0)
                titleViews.contentLayout.removeAllViews();
            titleViews.contentLayout.addView(contentView);
        }
        if (title != null) {
            titleViews.headLine.setTitle(title);
        }
        // -1 means no icon or text for that side of the header.
        if (leftImgId != -1) {
            titleViews.headLine.setLeftImage(leftImgId);
        }
        // right2Image chooses which setter gets the right-side id: the image setter when true, the
        // text setter otherwise.
        if (right2Image) {
            if (rightTxtOrImgId != -1) {
                titleViews.headLine.setRightImage(rightTxtOrImgId);
            }
        } else {
            if (rightTxtOrImgId != -1) {
                titleViews.headLine.setRightText(rightTxtOrImgId);
            }
        }
    }

    @Override
    public void onLeftClick(HeadLineView headLine, View v) {
    }

    @Override
    public void onRightClick(HeadLineView headLine, View v) {
    }

}
