/*
 * Icon-and-label menu item that holds two icon resources and two label colors, one pair for the
 * enabled look and one for the disabled look, all read from XML attributes. The item starts in the
 * disabled look, and setEnabled swaps between the two pairs. setIcon instead loads an image from a
 * URL through the shared ImageLoader.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IconMenu extends LinearLayout{

	private Context context;

	private ImageView ivIcon;
	private TextView tvIconName;

	/**
	 * Resource ids and colors for both looks. They stay 0 when the one-argument constructor is
	 * used, since attributes are then never read.
	 */
	private int iconSrcEn;
	private int iconNameClrEn;
	private int iconSrcDis;
	private int iconNameClrDis;
	private String iconName;

	public ImageLoader imageLoader;

	public DisplayImageOptions options;

	public IconMenu(Context context) {
		super(context);
		this.context = context;
		inflateViews();
	}

	public IconMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews();
		initAttributes(attrs);
	}

	private void inflateViews() {
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.v6_component_icon_menu, this, true);
		ivIcon = (ImageView) root.findViewById(R.id.iv_icon);
		tvIconName = (TextView) root.findViewById(R.id.tv_icon_name);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getLeftItemOptionsInstance();
	}

	private void initAttributes(AttributeSet attributeSet) {
		if (attributeSet != null) {
			int[] attrIds = new int[] { R.attr.icon_menu_icon_en, R.attr.icon_menu_icon_dis,
					R.attr.icon_menu_name_clr_en, R.attr.icon_menu_name_clr_dis,R.attr.icon_menu_name};
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrIds);

			// A missing icon attribute yields id 0, and setImageResource(0) leaves the icon empty.
			iconSrcEn = typedArray.getResourceId(0,0);
			iconSrcDis = typedArray.getResourceId(1,0);
			// Without an attribute, the label falls back to these fixed ARGB colors.
			iconNameClrEn = typedArray.getColor(2,0xFF11D5C8);
			iconNameClrDis = typedArray.getColor(3,0xFF999999);
			iconName = typedArray.getString(4);

			ivIcon.setImageResource(iconSrcDis);
			tvIconName.setText(iconName);
			tvIconName.setTextColor(iconNameClrDis);

			typedArray.recycle();
		}
	}

	public void setContent(String contentStr) {
		tvIconName.setText(contentStr);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			// 可用
			ivIcon.setImageResource(iconSrcEn);
			tvIconName.setTextColor(iconNameClrEn);

		} else {
			// 不可用
			ivIcon.setImageResource(iconSrcDis);
			tvIconName.setTextColor(iconNameClrDis);

		}
	}

	public void setIcon(String url){
		imageLoader.displayImage(url, ivIcon, options);
	}
}
