/*
 * Extends RecyclerView so that fling speed is scaled by an adjustable ratio and, after the first
 * layout, a CenterLockListener built from the view's horizontal center is installed as the scroll
 * listener. That listener's pull, refresh and index events pass through an inner adapter to the
 * caller's IOnPullRefreshEventListener. The adapter looks that listener up when each event
 * arrives, so the caller may set it before or after layout.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import cn.quatevia.ui.main.CenterLockListener;
import cn.quatevia.util.Util;

public class CustomRecyclerView extends RecyclerView {

  private CenterLockListener mScrollListener = null; // 滚动监听器

  public interface IOnPullRefreshEventListener {
    void onPullEvent (); // 下拉事件
    void onRefreshEvent (); // 刷新事件
    void onPushIndexEvent(int index);
  }

  private IOnPullRefreshEventListener mPullRefreshEventListener = null;

  /**
   * Multiplier read on every fling, so a change through the setter applies from the next fling.
   */
  private float VelocityXRatio = 0.4f; // fling倍率
  private float VelocityYRatio = 0.4f;

  Context context;

  public CustomRecyclerView(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public CustomRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public float getVelocityXRatio() {
    return VelocityXRatio;
  }

  public void setVelocityXRatio(float velocityXRatio) {
    VelocityXRatio = velocityXRatio;
  }

  public float getVelocityYRatio() {
    return VelocityYRatio;
  }

  public void setVelocityYRatio(float velocityYRatio) {
    VelocityYRatio = velocityYRatio;
  }

  public CenterLockListener getScrollListener() {
    return mScrollListener;
  }

  public void setScrollListener(CenterLockListener mScrollListener) {
    this.mScrollListener = mScrollListener;
  }

  /**
   * 设置下拉刷新事件监听
   */
  public void setPullRefreshEventListener(IOnPullRefreshEventListener listener) {
    this.mPullRefreshEventListener = listener;
  }

  private void initView() {
    Util.dipToPx(getContext(), 202);
    // The global layout listener is never removed, so it runs on every layout pass, but the null
    // check lets it build the scroll listener only once. If setScrollListener supplied a listener
    // before the first layout, nothing is created or registered here.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (mScrollListener == null) {
          // Center in parent coordinates: with left 0 and right 1080 the center is 540.
          int mCenterX = (getLeft() + getRight()) / 2;
          mScrollListener = new CenterLockListener(mCenterX);
          mScrollListener.setmPullRefreshEventListener(new IOnPullRefreshEventListener() {

            @Override
            public void onRefreshEvent() {
              // Reads the field at event time, so events that arrive while no listener is set are
              // dropped.
              if (mPullRefreshEventListener != null) {
                mPullRefreshEventListener.onRefreshEvent();
              }
            }

            @Override
            public void onPullEvent() {
              if (mPullRefreshEventListener != null) {
                mPullRefreshEventListener.onPullEvent();
              }
            }

            @Override
            public void onPushIndexEvent(int index) {
              if (mPullRefreshEventListener != null) {
                mPullRefreshEventListener.onPushIndexEvent(index);
              }
            }
          });
          setOnScrollListener(mScrollListener);
        }
      }
    });
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // The cast truncates toward zero: velocityX 1000 with ratio 0.4 becomes 400, and -999 becomes
    // -399.
    return super.fling((int) (velocityX * VelocityXRatio), velocityY); // 按倍率缩放水平速度
  }

  /**
   * 获取水平位移
   */
  public int getHorizontalOffset() {
    return computeHorizontalScrollOffset();
  }
}
