package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnenix.baiduwallet.activity.R;

/**
 * 仿QQ的列表：在一行上向左滑动，行的右侧弹出"删除"和"重命名"按钮（delete_btn）。
 */
public class QQListView extends ListView {
	private final int touchSlop;
	private final PopupWindow popupWindow;
	private final Button deleteButton;
	private final Button resetButton;
	private int downX, downY;
	private int currentPosition = INVALID_POSITION;
	private View currentView;
	private boolean popupShowing;
	private DelButtonClickListener delListener;
	private SetResetButtonClickListener resetListener;

	public interface DelButtonClickListener {
		void clickHappend(int position);
	}

	public interface SetResetButtonClickListener {
		void setResetclickHappend(int position);
	}

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View buttons = LayoutInflater.from(context).inflate(R.layout.delete_btn, null);
		deleteButton = (Button) buttons.findViewById(R.id.id_item_delete);
		resetButton = (Button) buttons.findViewById(R.id.id_item_resetname);
		popupWindow = new PopupWindow(buttons, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_delete_btn_anim_style);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = currentPosition;
				dismissPopup();
				if (delListener != null && position != INVALID_POSITION) {
					delListener.clickHappend(position);
				}
			}
		});
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = currentPosition;
				dismissPopup();
				if (resetListener != null && position != INVALID_POSITION) {
					resetListener.setResetclickHappend(position);
				}
			}
		});
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		this.delListener = listener;
	}

	public void setResetButtonClickListener(SetResetButtonClickListener listener) {
		this.resetListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// 按钮显示时，再次按下只收起按钮
			if (popupShowing) {
				dismissPopup();
				return false;
			}
			currentPosition = pointToPosition(downX, downY);
			currentView = currentPosition == INVALID_POSITION ? null
					: getChildAt(currentPosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) ev.getX() - downX;
			int dy = (int) ev.getY() - downY;
			if (currentView != null && -dx > touchSlop && Math.abs(dy) < touchSlop) {
				showPopup();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (popupShowing && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void showPopup() {
		if (popupShowing) {
			return;
		}
		int[] location = new int[2];
		currentView.getLocationOnScreen(location);
		popupWindow.getContentView().measure(0, 0);
		popupWindow.showAtLocation(currentView, 0,
				location[0] + currentView.getWidth() - popupWindow.getContentView().getMeasuredWidth(),
				location[1] + (currentView.getHeight() - popupWindow.getContentView().getMeasuredHeight()) / 2);
		popupShowing = true;
	}

	private void dismissPopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupShowing = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		dismissPopup();
		super.onDetachedFromWindow();
	}
}
