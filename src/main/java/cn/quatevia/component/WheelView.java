package cn.quatevia.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker over a list of strings: a scroll view whose rows are the items, with offset empty
 * rows above and below so the first and last items can reach the middle. When a scroll stops it
 * snaps to the nearest row and reports it: the reported index counts the empty rows above, so
 * the first item is reported as offset.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int itemHeight = 0;
    private int selectedIndex = 1;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(20);
            int padding = (int) (15 * getResources().getDisplayMetrics().density);
            tv.setPadding(padding, padding, padding, padding);
            views.addView(tv);
        }
        selectedIndex = offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            post(new Runnable() {
                @Override
                public void run() {
                    snap();
                }
            });
        }
        return handled;
    }

    private void snap() {
        if (views.getChildCount() == 0) {
            return;
        }
        View first = views.getChildAt(0);
        itemHeight = Math.max(1, first.getHeight());
        int index = Math.round(getScrollY() / (float) itemHeight);
        index = Math.max(0, Math.min(index, items.size() - 2 * offset - 1));
        smoothScrollTo(0, index * itemHeight);
        selectedIndex = index + offset;
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (views.getChildCount() > 0 && views.getChildAt(0).getHeight() > 0) {
            itemHeight = views.getChildAt(0).getHeight();
            int visible = offset * 2 + 1;
            if (getLayoutParams() != null && h != itemHeight * visible) {
                getLayoutParams().height = itemHeight * visible;
                requestLayout();
            }
        }
    }
}
