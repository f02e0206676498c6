/*
 * Builds a list row with a left icon, a title, an optional content text, a right-hand image and a
 * message dot by inflating a layout into this LinearLayout. When the row is created from XML, it
 * then applies nine custom attributes to those children. Inflation must come first, since
 * initAttributes and every public method except setEnable write into the found views. After
 * construction, callers toggle the dot with showMessageDot, change the content text, or reach the
 * content and the right image through the getters.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class NormalLineItem extends LinearLayout {
	private Context context;
	
	private ImageView icon;
	private TextView title;
	private ImageView detail;
	private TextView content;
	private ImageView msgDot;
	private LinearLayout mine_layout;
	
	public NormalLineItem(Context context) {
		super(context);
		this.context = context;
		inflateViews();
	}
	public NormalLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		inflateViews();
		initAttributes(attrs);
	}
	
	private void inflateViews() {
		
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.component_normal_line_item, this, true);
		
		title = (TextView) root.findViewById(R.id.title);
		icon = (ImageView) root.findViewById(R.id.icon);
		content = (TextView) root.findViewById(R.id.content);
		detail = (ImageView) root.findViewById(R.id.detail);
		msgDot = (ImageView) root.findViewById(R.id.message_dot);
		mine_layout = (LinearLayout) root.findViewById(R.id.mine_layout);
	}
	
	private void initAttributes(AttributeSet attributeSet) {
		
		if (null != attributeSet) {
			// Indices 0 to 8 read below follow this array's order, so reordering the array without
			// changing the reads would mix up the attributes.
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
				R.attr.item_icon, 
				R.attr.item_title,
				R.attr.item_content, 
				R.attr.item_content_visible,
				R.attr.item_right_visible,
				R.attr.item_right_icon,
				R.attr.item_notmal_background,
				R.attr.item_title_color,
				R.attr.item_content_color
			});

			int itemIcon = typedArray.getResourceId(0, 0);
			String itemTitle = typedArray.getString(1);
			String itemContent = typedArray.getString(2);
			boolean contentVisible = typedArray.getBoolean(3, false);
			
			boolean rightVisible = typedArray.getBoolean(4, true);
			int itemRightIcon = typedArray.getResourceId(5, 0);
			int itemBg = typedArray.getColor(6, 0);
			int itemTitleColor = typedArray.getColor(7, 0);
			int itemContentColor = typedArray.getColor(8, 0);
			// hasValue is needed because 0 is also the default passed to getColor above. It must
			// run before recycle, after which the array can no longer be used.
			boolean hasTitleColor = typedArray.hasValue(7);
			boolean hasContentColor = typedArray.hasValue(8);
			
			typedArray.recycle();
			
			icon.setImageResource(itemIcon);
			title.setText(itemTitle);
			if(contentVisible)
				content.setVisibility(View.VISIBLE);
			else
				content.setVisibility(View.GONE);
			
			content.setText(itemContent);
			// A missing right-icon attribute (id 0) falls back to the bundled next drawable, so an
			// unset attribute still shows that arrow.
			if(itemRightIcon > 0){
				detail.setImageResource(itemRightIcon);
			}else{
				detail.setImageResource(R.drawable.next);
			}
			if(rightVisible){
				detail.setVisibility(View.VISIBLE);
			}else{
				detail.setVisibility(View.GONE);
			}
			
			// A background of 0 is treated as unset and leaves the layout's background as
			// inflated.
			if (itemBg != 0x0){
				mine_layout.setBackgroundColor(itemBg);
			}
			
			// Text colors are applied only when the attribute was present, so an explicitly
			// written color is used even if it is 0, while absent ones keep the layout colors.
			if (hasTitleColor)
				title.setTextColor(itemTitleColor);
			if (hasContentColor)
				content.setTextColor(itemContentColor);
		}
	}
	
	public TextView getContent(){
		return content;
	}
	public ImageView getDetail(){
		return detail;
	}
	
	/**
	 * The dot is hidden with GONE, so it takes no space while off.
	 */
	public void showMessageDot(boolean visible) {
		if(visible)
			msgDot.setVisibility(View.VISIBLE);
		else
			msgDot.setVisibility(View.GONE);
	}
	
	public void setContent(String content){
		this.content.setText(content);
	}
	
	/**
	 * Only toggles clickability; the view's enabled state and its appearance are left unchanged.
	 */
	public void setEnable(boolean isEnabled){
		this.setClickable(isEnabled);
	}
}
