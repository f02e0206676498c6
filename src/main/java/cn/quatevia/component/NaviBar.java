/*
 * Builds a title bar with a centred title and left and right image buttons. Clicks on either
 * button are forwarded to the NaviBarCallback given to setCallback, and are ignored while none is
 * set. When inflated from XML, attributes set the title text, the right button's icon and
 * visibility, and the bar's background colour. setTitle changes the title at any time.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class NaviBar extends RelativeLayout implements View.OnClickListener {
    private Context context;

    private NaviBarCallback naviBarCallback;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView title;
    private RelativeLayout navi_layout;

    public NaviBar(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public NaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateViews();
        initAttributes(attrs);
    }

    private void inflateViews() {
        final RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.navigation_bar, this,
                true);
        leftButton = (ImageButton) root.findViewById(R.id.left_btn);
        rightButton = (ImageButton) root.findViewById(R.id.right_btn);
        title = (TextView) root.findViewById(R.id.title);
        // Looked up on this view rather than on root; both are the same view, since inflate
        // attached the layout here.
        navi_layout = (RelativeLayout) findViewById(R.id.navi_layout);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Values are read by index in this array's order and copied out before recycle. No
            // later code touches the TypedArray.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[] {
                    R.attr.center_title, R.attr.right_drawable, R.attr.right_visible, R.attr.navi_bg
            });

            String titleString = typedArray.getString(0);
            int rightDrawable = typedArray.getResourceId(1, 0);
            // right_visible defaults to false, so a bar declared in XML hides its right button
            // unless the attribute is true. A bar made in code keeps the button as the layout
            // defines it.
            boolean rightVisible = typedArray.getBoolean(2, false);
            int navi_bg = typedArray.getColor(3, 0);

            typedArray.recycle();

            if (titleString != null && titleString.length() > 0) {
                title.setText(titleString);
            }

            if (rightVisible) {
                // A zero resource id keeps the layout's own right-button icon.
                if (rightDrawable != 0) {
                    rightButton.setImageResource(rightDrawable);
                }
            } else {
                rightButton.setVisibility(GONE);
            }

            // Colour 0 is treated as unset, so a fully transparent background cannot be chosen
            // through this attribute.
            if (navi_bg != 0) {
                navi_layout.setBackgroundColor(navi_bg);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so no other id is expected here. Each case
        // checks for a callback before calling it.
        switch (view.getId()) {
            case R.id.left_btn:
                if (naviBarCallback != null) {
                    naviBarCallback.onLeftBtnClick();
                }
                break;
            case R.id.right_btn:
                if (naviBarCallback != null) {
                    naviBarCallback.onRightBtnClick();
                }
                break;
            default:
                assert (false);
        }
    }

    public void setCallback(NaviBarCallback naviBarCallback) {
        this.naviBarCallback = naviBarCallback;
    }

    public void setTitle(String newTitle) {
        title.setText(newTitle);
    }
}
