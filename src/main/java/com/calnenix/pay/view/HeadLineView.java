package com.calnenix.pay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnenix.baiduwallet.activity.R;

/**
 * 微付充页面的标题栏：左侧图标、居中标题、右侧文字（两处）或图标。
 * 属性：titleName、titleSize、titleColor、rigthColor、leftImage、rightImage。
 */
public class HeadLineView extends RelativeLayout implements View.OnClickListener {
	private final ImageView leftImage;
	private final TextView titleText;
	private final TextView rightText;
	private final TextView rightText2;
	private final ImageView rightImage;
	private HeadLineClickListener clickListener;

	/** 片段里用的点击回调 */
	public interface HeadLineClickListener {
		void onLeftClick(HeadLineView headLineView, View view);

		void onRightClick(HeadLineView headLineView, View view);
	}

	/** 页面（BaseTitleActivity）用的点击回调 */
	public interface OnHeadLineClickListener extends HeadLineClickListener {
	}

	public HeadLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pay_title_wallet, this, true);
		leftImage = (ImageView) findViewById(R.id.title_btn_left);
		titleText = (TextView) findViewById(R.id.title_text_center);
		rightText = (TextView) findViewById(R.id.title_btn_right);
		rightText2 = (TextView) findViewById(R.id.title_right_button1);
		rightImage = (ImageView) findViewById(R.id.titlebar_right_imgzone2_img);
		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		rightText2.setOnClickListener(this);
		rightImage.setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadLineView);
		String title = a.getString(R.styleable.HeadLineView_titleName);
		if (title != null) {
			titleText.setText(title);
		}
		if (a.hasValue(R.styleable.HeadLineView_titleSize)) {
			titleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					a.getDimension(R.styleable.HeadLineView_titleSize, titleText.getTextSize()));
		}
		if (a.hasValue(R.styleable.HeadLineView_titleColor)) {
			titleText.setTextColor(a.getColor(R.styleable.HeadLineView_titleColor, 0));
		}
		if (a.hasValue(R.styleable.HeadLineView_rigthColor)) {
			int color = a.getColor(R.styleable.HeadLineView_rigthColor, 0);
			rightText.setTextColor(color);
			rightText2.setTextColor(color);
		}
		int left = a.getResourceId(R.styleable.HeadLineView_leftImage, 0);
		if (left != 0) {
			setLeftImage(left);
		}
		int right = a.getResourceId(R.styleable.HeadLineView_rightImage, 0);
		if (right != 0) {
			setRightImage(right);
		} else {
			rightImage.setVisibility(View.GONE);
		}
		a.recycle();
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setLeftImage(int resId) {
		leftImage.setImageResource(resId);
		leftImage.setVisibility(View.VISIBLE);
	}

	public void setRightImage(int resId) {
		rightImage.setImageResource(resId);
		rightImage.setVisibility(View.VISIBLE);
	}

	public void setRightText(int resId) {
		rightText.setText(resId);
		rightText.setVisibility(View.VISIBLE);
	}

	public void setRightText2(String text) {
		rightText2.setText(text);
		rightText2.setVisibility(View.VISIBLE);
	}

	/** 清空右侧两处文字 */
	public void clearRightText() {
		rightText.setText("");
		rightText2.setText("");
	}

	public void setOnHeadLineClickListener(HeadLineClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (clickListener == null) {
			return;
		}
		if (v == leftImage) {
			clickListener.onLeftClick(this, v);
		} else {
			clickListener.onRightClick(this, v);
		}
	}
}
