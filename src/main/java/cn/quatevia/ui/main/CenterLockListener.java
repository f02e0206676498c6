package cn.quatevia.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.quatevia.ui.component.CustomRecyclerView;

/**
 * Scroll listener of the day lists: when a scroll ends it brings the item nearest the centre
 * line to the centre, then reports that item's position; once the last (oldest) item is
 * centred it asks for more data.
 */
public class CenterLockListener extends RecyclerView.OnScrollListener {

    private final int mCenterX;

    private CustomRecyclerView.IOnPullRefreshEventListener mPullRefreshEventListener;

    public CenterLockListener(int centerX) {
        this.mCenterX = centerX;
    }

    public void setmPullRefreshEventListener(CustomRecyclerView.IOnPullRefreshEventListener listener) {
        this.mPullRefreshEventListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (mPullRefreshEventListener != null) {
                mPullRefreshEventListener.onPullEvent();
            }
            return;
        }
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null || lm.getChildCount() == 0) {
            return;
        }
        // The list's centre line in the list's own coordinates.
        int center = mCenterX - recyclerView.getLeft();
        View nearest = null;
        int nearestOffset = Integer.MAX_VALUE;
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            int childCenter = (lm.getDecoratedLeft(child) + lm.getDecoratedRight(child)) / 2;
            int offset = childCenter - center;
            if (Math.abs(offset) < Math.abs(nearestOffset)) {
                nearestOffset = offset;
                nearest = child;
            }
        }
        if (nearest == null) {
            return;
        }
        if (nearestOffset != 0) {
            // Ends in another idle state, which then reports the centred item.
            recyclerView.smoothScrollBy(nearestOffset, 0);
            return;
        }
        int position = lm.getPosition(nearest);
        if (mPullRefreshEventListener != null) {
            mPullRefreshEventListener.onPushIndexEvent(position);
            if (position == lm.getItemCount() - 1) {
                mPullRefreshEventListener.onRefreshEvent();
            }
        }
    }
}
