/*
 * Builds an input box with a left icon, an EditText and a right text button by inflating a layout
 * into this RelativeLayout. When built from XML, it then applies six custom attributes. Inflation
 * comes before attribute handling because initAttributes sets the image, hint, text and visibility
 * on the found views. Callers reach the text field and the right button through the getters to
 * read input or attach listeners.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class SSEditBox extends RelativeLayout{
	private Context context;
	
	private EditText editText;
	private TextView rightButton;
	private ImageView imageView;
	
	public SSEditBox(Context context) {
		super(context);
		this.context = context;
		
		inflateViews();
	}
	
	public SSEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		inflateViews();
		initAttributes(attrs);
	}
	
	private void inflateViews(){
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.componet_ss_editbox, this, true);
	
		imageView = (ImageView) root.findViewById(R.id.icon);
		editText = (EditText) root.findViewById(R.id.content);
		rightButton = (TextView) root.findViewById(R.id.right_btn);
	}
	
	private void initAttributes(AttributeSet attributeSet){
		if(null != attributeSet){
			// The values below are read by index, in this array's order.
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
					R.attr.ss_icon,
					R.attr.hint,
					R.attr.ss_right_visible,
					R.attr.right_btn,
					R.attr.ss_icon_visible,
					R.attr.hint_color
			});
			
			int icon = typedArray.getResourceId(0, 0); 
			String hint = typedArray.getString(1);
			// By default the right button is hidden and the icon is shown, unless the attributes
			// say otherwise.
			boolean isRightVisible = typedArray.getBoolean(2, false);
			String rightBtnRes = typedArray.getString(3);
			boolean isIconVisible = typedArray.getBoolean(4, true);
			
			int hintcolor = typedArray.getColor (5, 0);
			boolean hasHintColor = typedArray.hasValue(5);
			
			typedArray.recycle();
			
			//assignValue
			if(icon != 0){
				// An id of 0 means the icon attribute was absent, which leaves the layout's own
				// image.
				imageView.setImageResource(icon);
			}
			//icon可见性设置
			if(isIconVisible)
				imageView.setVisibility(View.VISIBLE);
			else
				imageView.setVisibility(View.GONE);
			
			// A missing or empty hint leaves any hint from the layout as it is.
			if(null != hint && hint.length() > 0)
				editText.setHint(hint);
			// The button text is applied only when the button is shown.
			if(isRightVisible){
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(rightBtnRes);
			}else
				rightButton.setVisibility(View.GONE);
			
			// hasValue, captured before recycle, lets an explicit 0 color apply, while an absent
			// attribute keeps the default hint color.
			if(hasHintColor)
				editText.setHintTextColor(hintcolor);

		}
	}
	
	public TextView getRightButton(){
		return rightButton;
	}
	
	public EditText getEditText(){
		return editText;
	}
}
