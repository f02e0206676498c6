/*
 * Shows a dialog whose only content is an image decoded from the resource id passed to
 * setIntroResId. Tapping the image dismisses the dialog and then calls the Callback given to the
 * constructor.
 */
package cn.quatevia.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.quatevia.R;
import cn.quatevia.util.MyStringUtils;

public class IntroDialog extends Dialog{
    static String TAG = IntroDialog.class.getSimpleName();
    ImageView ivIntro;

    Context context;
    Callback callback;
    int resId;

    public IntroDialog(Context context, Callback callback) {
        super(context, R.style.IntroDialog);
        this.context = context;
        this.callback = callback;
    }

    public void setIntroResId(int resId){
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_dialog);
        ivIntro = (ImageView) findViewById(R.id.iv_intro);
        // resId is read only here, when the dialog is created. setIntroResId must therefore be
        // called before the first show; a later change does not reach an already created dialog.
        ivIntro.setBackgroundDrawable(new BitmapDrawable(MyStringUtils.decodeStreamBitmap(context, resId)));
        ivIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "clicked");
                // The dialog is dismissed before the callback runs. The callback is called without
                // a null check, so the constructor expects a non-null one.
                dismiss();
                callback.onClick();
            }
        });
    }

    public interface Callback{
        public void onClick();
    }
}
