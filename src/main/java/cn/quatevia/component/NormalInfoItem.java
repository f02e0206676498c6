/*
 * Builds a settings-style row by inflating a layout that holds a title, a content text and a
 * right-hand image into this LinearLayout. When the row is created from XML, it then reads eight
 * custom attributes and applies them to those child views. Both constructors store the context
 * before inflating. Inflation always comes before attribute handling, because initAttributes
 * writes into the views it finds. Afterwards, callers reach the content text and the right image
 * through the getters, or replace the content text directly.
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

public class NormalInfoItem extends LinearLayout {
	private Context context;
	
	private TextView title;
	private ImageView detail;
	private TextView content;
	
	private LinearLayout info_layout;
	
	public NormalInfoItem(Context context) {
		super(context);
		this.context = context;
		inflateViews();
	}
	public NormalInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		inflateViews();
		initAttributes(attrs);
	}
	
	private void inflateViews() {	
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.component_info_item, this, true);
		
		title = (TextView) root.findViewById(R.id.title);
		content = (TextView) root.findViewById(R.id.content);
		detail = (ImageView) root.findViewById(R.id.detail);
		
		info_layout = (LinearLayout) root.findViewById(R.id.info_layout);
	}
	
	private void initAttributes(AttributeSet attributeSet) {
		
		if (null != attributeSet) {
			// The values are read back by position, so indices 0 to 7 below must stay in the same
			// order as this array.
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
				R.attr.info_title, 
				R.attr.info_content,
				R.attr.info_content_visible,
				R.attr.info_right_visible,
				R.attr.info_icon,
				R.attr.info_titlecolor,
				R.attr.info_contentcolor,
				R.attr.info_bg});

			String itemTitle = typedArray.getString(0);
			String itemContent = typedArray.getString(1);
			boolean contentVisible = typedArray.getBoolean(2, false);
			boolean rightVisible = typedArray.getBoolean(3, true);
			int itemIcon = typedArray.getResourceId(4, 0);
			// Colors fall back to the inflated views' current text colors, so an unset attribute
			// keeps the layout's own color.
			int itemTitleColor = typedArray.getColor (5, title.getCurrentTextColor());
			int itemContentColor = typedArray.getColor (6, content.getCurrentTextColor());
			
			int item_infoBg = typedArray.getColor (7, 0);
			
			// Recycled only after every value has been read, because the TypedArray must not be
			// used after this call.
			typedArray.recycle();
			
			title.setText(itemTitle);
			if(contentVisible)
				content.setVisibility(View.VISIBLE);
			else
				content.setVisibility(View.GONE);
			
			content.setText(itemContent);
			if(rightVisible)
				detail.setVisibility(View.VISIBLE);
			else
				detail.setVisibility(View.GONE);
			// A resource id of 0 is the unset default, so the layout's own image stays in place.
			if (itemIcon >0)
				detail.setImageResource(itemIcon);
			title.setTextColor(itemTitleColor);
			content.setTextColor(itemContentColor);
			
			// A color of 0 counts as unset and leaves the layout's background as it was inflated.
			if (item_infoBg != 0x0)
				info_layout.setBackgroundColor(item_infoBg);
			
		}
	}
	
	public TextView getContent(){
		return content;
	}
	
	public ImageView getDetail(){
		return detail;
	}
	
	public void setContent(String content){
		this.content.setText(content);
	}
}
