// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any registry
// reached here): the screen's content with a left menu and a right (secondary) menu beside it. No
// sliding or shadows: one of the three is shown at a time, the menus at their set widths.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout content;
    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private int mode = LEFT;

    public SlidingMenu(Context context) {
        super(context);
        content = frame(Gravity.NO_GRAVITY);
        menu = frame(Gravity.LEFT);
        secondaryMenu = frame(Gravity.RIGHT);
        showContent();
    }

    private FrameLayout frame(int gravity) {
        FrameLayout f = new FrameLayout(getContext());
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return f;
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setMenu(View view) {
        menu.removeAllViews();
        menu.addView(view);
    }

    public void setMenu(int layout) {
        setMenu(LayoutInflater.from(getContext()).inflate(layout, menu, false));
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu.removeAllViews();
        secondaryMenu.addView(view);
    }

    public void setSecondaryMenu(int layout) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layout, secondaryMenu, false));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindWidthRes(int res) {
        menu.getLayoutParams().width = getResources().getDimensionPixelSize(res);
    }

    public void setRightBehindWidthRes(int res) {
        secondaryMenu.getLayoutParams().width = getResources().getDimensionPixelSize(res);
    }

    public void setShadowDrawable(int res) {
    }

    public void setSecondaryShadowDrawable(int res) {
    }

    public void setShadowWidth(int width) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void showContent() {
        show(content);
    }

    public void showMenu() {
        show(mode == RIGHT ? secondaryMenu : menu);
    }

    public void showSecondaryMenu() {
        show(mode == LEFT_RIGHT ? secondaryMenu : menu);
    }

    public void toggle() {
        if (content.getVisibility() == VISIBLE) {
            showMenu();
        } else {
            showContent();
        }
    }

    public boolean isMenuShowing() {
        return content.getVisibility() != VISIBLE;
    }

    private void show(View shown) {
        for (View v : new View[]{content, menu, secondaryMenu}) {
            v.setVisibility(v == shown ? VISIBLE : GONE);
        }
    }
}
