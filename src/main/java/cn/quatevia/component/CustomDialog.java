package cn.quatevia.component;

import android.app.Dialog;
import android.content.Context;

/** A dialog that shows the given layout in the given style. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
