/*
 * Settings row inflated from setting_ofoff: an icon, a content text, a right image and a
 * surrounding layout whose background can be set. The XML constructor inflates, then applies six
 * custom attributes to those children; the one-arg constructor only inflates. Callers reach the
 * text and the right image through getters and toggle clickability with setEnable.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class SSSettingBox extends LinearLayout {
    private Context context;
    private ImageView iconView;
    private TextView content;
    private ImageView rightButton;
    private LinearLayout setting_layout;

    public SSSettingBox(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public SSSettingBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
        initAttributes(attrs);
    }

    private void inflateViews() {
        LinearLayout root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.setting_ofoff, this, true);
        iconView = (ImageView) root.findViewById(R.id.icon);
        content = (TextView)root.findViewById(R.id.content);
        rightButton = (ImageView)root.findViewById(R.id.right_btn);
        setting_layout = (LinearLayout)root.findViewById(R.id.setting_layout);
    }

    private void initAttributes(AttributeSet attributeSet) {
        if(attributeSet != null){
            int[] set = {
                    R.attr.setting_content,
                    R.attr.setting_icon,
                    R.attr.setting_icon_visible,
                    R.attr.setting_right,
                    R.attr.setting_contentColor,
                    R.attr.setting_bg
            };
            // The indexes 0 to 5 read below follow the order of set, so reordering set means
            // changing every index.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,set);
            // Defaults keep the layout's look when an attribute is absent: the icon stays visible,
            // the text color falls back to the current one, and a background of 0 leaves the
            // layout background untouched.
            String left_title = typedArray.getString(0);
            int icon = typedArray.getResourceId(1,0);
            boolean isIconVisible = typedArray.getBoolean(2,true);
            int right = typedArray.getResourceId(3, 0);
            int left_titleColor = typedArray.getColor(4, content.getCurrentTextColor());
            int settingBg = typedArray.getColor(5,0);
            typedArray.recycle();

            content.setText(left_title);
            // getResourceId returns its 0 default when the attribute is missing, so only a given
            // icon or right image replaces the layout's image.
            if(icon>0){
                iconView.setImageResource(icon);
            }
            if(right>0) {
                rightButton.setImageResource(right);
            }

            if (isIconVisible) {
                iconView.setVisibility(VISIBLE);
            }else{
                iconView.setVisibility(GONE);
            }
            if (settingBg != 0) {
                setting_layout.setBackgroundColor(settingBg);
            }
            content.setTextColor(left_titleColor);
        }

    }
    public TextView getContentView() {
        return content;
    }
    public ImageView getRightButton() {
        return rightButton;
    }
    /**
     * Only clickability changes. The view's enabled state is left as it is, so state-based
     * drawables do not switch.
     */
    public void setEnable(boolean isEnabled) {
        setClickable(isEnabled);
    }
}
