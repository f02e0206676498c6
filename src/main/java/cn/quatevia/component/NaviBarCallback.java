/*
 * Receives NaviBar's left and right button taps once it is registered with setCallback.
 */
package cn.quatevia.component;

public interface NaviBarCallback {
    public void onLeftBtnClick();
    public void onRightBtnClick();
}
