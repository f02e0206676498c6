// Stand-in for the GridPasswordView widget (com.jungly:gridPasswordView, not served by any registry
// reached here): a numeric password entry field.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /** The digits typed so far. */
    public String getPassWord() {
        return getText().toString();
    }
}
