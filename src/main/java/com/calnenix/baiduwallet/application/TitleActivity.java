/*
 * Base activity for screens with a shared title bar. Subclasses call setupViews after setting a
 * content view that contains the title and both button ids, then override onLeftBtnClick or
 * onRightBtnClick, which do nothing by default. onClick routes each click by comparing the clicked
 * view with the two stored buttons.
 */
package com.calnenix.baiduwallet.application;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenix.baiduwallet.activity.R;

abstract public class TitleActivity extends FragmentActivity implements
        View.OnClickListener {

    protected TextView mTitle;
    protected ImageView mLeftBtn;
    protected Button mRightBtn;

    /**
     * Must run after setContentView. If the layout lacks either button id, findViewById returns
     * null and setting the listener throws.
     */
    protected void setupViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mLeftBtn = (ImageView) findViewById(R.id.title_btn_left);
        mRightBtn = (Button) findViewById(R.id.title_btn_right);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    protected void onLeftBtnClick() {
    }

    protected void onRightBtnClick() {

    }

    @Override
    public void onClick(View view) {
        if (view == mLeftBtn) {
            onLeftBtnClick();
        } else if (view == mRightBtn) {
            onRightBtnClick();
        }
    }

    /**
     * Before setupViews has run, this setter and the ones below do nothing, because they check the
     * stored views for null.
     */
    public void setTitleText(String t) {
        if (mTitle != null) {
            mTitle.setText(t);
        }
    }

    /**
     * Each argument is a View visibility constant, for example View.GONE, applied to one button.
     */
    public void setBtnVisibility(int left, int right) {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(left);
        }
        if (mRightBtn != null) {
            mRightBtn.setVisibility(right);
        }
    }

    public void setTitleText(int id) {
        if (mTitle != null) {
            mTitle.setText(id);
        }
    }
}
