/*
 * Builds a placeholder panel for empty screens with a hint text, a content text and a button,
 * inflated into this RelativeLayout. When built from XML, it sets their texts and visibility from
 * six attributes. Nothing is exposed after construction, so the texts and visibility come only
 * from those attributes or from the layout.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class SSEmptyView extends RelativeLayout{
	private Context context;
	
	private TextView emptyHint;
	private TextView emptyContent;
	private Button emptyBtn;
	
	public SSEmptyView(Context context) {
		super(context);
		this.context = context;
		
		inflateViews();
	}
	
	public SSEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		inflateViews();
		initAttributes(attrs);
	}
	
	private void inflateViews(){
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this, true);
	
		emptyHint = (TextView) root.findViewById(R.id.empty_hint);
		emptyContent = (TextView) root.findViewById(R.id.empty_content);
		emptyBtn = (Button) root.findViewById(R.id.empty_btn);
	}
	
	private void initAttributes(AttributeSet attributeSet){
		if(null != attributeSet){
			// Attributes are read back by position, 0 to 5, in this order.
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
					R.attr.empty_hint,
					R.attr.empty_hint_visible,
					R.attr.empty_content,
					R.attr.empty_content_visible,
					R.attr.empty_btn,
					R.attr.empty_btn_visible
			});
			
			String hint = typedArray.getString(0);
			// Each visibility flag defaults to true, so all three parts show unless turned off.
			boolean isHintVisible = typedArray.getBoolean(1, true);
			String content = typedArray.getString(2);
			boolean isContentVisible = typedArray.getBoolean(3, true);
			String btn = typedArray.getString(4);
			boolean isBtnVisible = typedArray.getBoolean(5, true);
			
			
			typedArray.recycle();
			
			//assignValue
			emptyHint.setText(hint);
			// A hidden hint or content text uses INVISIBLE, so it still occupies its space in the
			// layout.
			if(isHintVisible)
				emptyHint.setVisibility(View.VISIBLE);
			else
				emptyHint.setVisibility(View.INVISIBLE);
			
			emptyContent.setText(content);
			if(isContentVisible)
				emptyContent.setVisibility(View.VISIBLE);
			else
				emptyContent.setVisibility(View.INVISIBLE);
			
			emptyBtn.setText(btn);
			// The button, by contrast, is set to GONE when hidden and gives up its space.
			if(isBtnVisible)
				emptyBtn.setVisibility(View.VISIBLE);
			else
				emptyBtn.setVisibility(View.GONE);
		}
	}
}
