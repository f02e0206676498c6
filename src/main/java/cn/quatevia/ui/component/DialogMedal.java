/*
 * Dialog that displays one image, fetched from the url given at construction, inside the
 * v6_dialog_medal layout, with the screen behind it dimmed. It closes from its close button or
 * from a touch outside. The image request starts in onCreate, so nothing is loaded until the
 * dialog is first shown.
 */
package cn.quatevia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.quatevia.R;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogMedal extends Dialog {
    static String TAG = DialogMedal.class.getSimpleName();
    Context context;
    String url;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;

    public DialogMedal(Context context, String url) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.url = url;
        // Uses the shared ImageLoader instance; the medal display options come from
        // ImageLoaderUtil.
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getMedalOptionsInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v6_dialog_medal);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.dialog_bg);
        // The views exist only after setContentView above, so this must stay after it.
        imageLoader.displayImage(url, imageView, options);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Dim amount runs from 0 (no dimming) to 1 (fully dark), and only takes effect together
        // with FLAG_DIM_BEHIND below.
        params.dimAmount = 0.7f;
        this.getWindow().setAttributes(params);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
