package cn.quatevia.component.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows slide left by rightViewWidth to show the view at their right (a delete
 * button). A row opens by a left swipe or showRight(), and closes by a right swipe or
 * hiddenRight(); both act on the row last touched. A width of 0 turns swiping off.
 */
public class SwipeListView extends ListView {

    private int mRightViewWidth = 0;
    private View mCurrentItemView;
    private View mShownItemView;
    private float mDownX;
    private float mDownY;
    private boolean mIsHorizontal;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void setRightViewWidth(int width) {
        mRightViewWidth = width;
    }

    public void showRight() {
        hiddenRight();
        if (mCurrentItemView != null && mRightViewWidth > 0) {
            mCurrentItemView.scrollTo(mRightViewWidth, 0);
            mShownItemView = mCurrentItemView;
        }
    }

    public void hiddenRight() {
        if (mShownItemView != null) {
            mShownItemView.scrollTo(0, 0);
            mShownItemView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mIsHorizontal = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            if (position != INVALID_POSITION) {
                mCurrentItemView = getChildAt(position - getFirstVisiblePosition());
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRightViewWidth > 0 && mCurrentItemView != null) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!mIsHorizontal && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 20) {
                        mIsHorizontal = true;
                    }
                    if (mIsHorizontal) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsHorizontal) {
                        mIsHorizontal = false;
                        if (dx < -mRightViewWidth / 2f) {
                            showRight();
                        } else if (dx > mRightViewWidth / 2f) {
                            hiddenRight();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
