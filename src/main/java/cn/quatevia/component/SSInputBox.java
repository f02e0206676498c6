/*
 * Compound form row inflated from componet_input_box into this LinearLayout: a left title label, a
 * middle value text and a right image. Both constructors inflate first, so the child view fields
 * are set before initAttributes reads the XML attributes. Callers then fill the row and react to
 * taps through the two getters.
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

public class SSInputBox extends LinearLayout {
    private Context context;
    private TextView leftTextView;
    private TextView middleValueView;
    private ImageView rightButton;

    public SSInputBox(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    /**
     * XML constructor. The one-arg constructor skips initAttributes, so there the left title stays
     * as the layout defines it.
     */
    public SSInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
        initAttributes(attrs);
    }

    private void inflateViews() {
        LinearLayout root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.componet_input_box, this, true);
        leftTextView = (TextView)root.findViewById(R.id.left_title);
        middleValueView = (TextView)root.findViewById(R.id.middle_value);
        rightButton = (ImageView)root.findViewById(R.id.next);

    }

    private void initAttributes(AttributeSet attributeSet) {

        if(attributeSet != null){
            int[] set = {
                    R.attr.left_title
            };
            // The index given to getString is the position of left_title in set, hence 0. recycle
            // releases the array once the value has been read.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,set);
            String left_title = typedArray.getString(0);

            typedArray.recycle();

            leftTextView.setText(left_title);
        }

    }
    public TextView getMiddleValueView(){
        return middleValueView;
    }
    public ImageView getRightButton(){
        return rightButton;
    }
}
