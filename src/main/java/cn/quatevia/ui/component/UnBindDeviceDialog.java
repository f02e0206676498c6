/*
 * Dialog built from the v6_activity_unbind_ad layout, with the first five characters of its text
 * shown black and bold and characters five to thirty in the txt_color resource. Both buttons run
 * listeners supplied by the caller. Nothing in the class dismisses the dialog, so those listeners
 * or the back key must close it.
 */
package cn.quatevia.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.WindowManager;
import android.widget.TextView;

import cn.quatevia.R;

public class UnBindDeviceDialog extends Dialog {

  private TextView tv_ad;
  private Activity mContext;
  /**
   * listener handles btn_nowBind and listener2 handles btn_chuangganqi.
   */
  private android.view.View.OnClickListener listener, listener2;

  public UnBindDeviceDialog(Activity context, android.view.View.OnClickListener listener,
      android.view.View.OnClickListener listener2) {
    super(context, R.style.CustomDialog);
    mContext = context;
    this.listener = listener;
    this.listener2 = listener2;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v6_activity_unbind_ad);
    tv_ad = (TextView) findViewById(R.id.tv_ad);

    // Span indices refer to the trimmed text, which must be at least 30 characters long or setSpan
    // throws.
    String text = tv_ad.getText().toString().trim();
    SpannableStringBuilder style = new SpannableStringBuilder(text);
    style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color)), 5, 30,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    style.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    tv_ad.setText(style);

    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.dimAmount = 0.7f;
    this.getWindow().setAttributes(params);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    findViewById(R.id.btn_chuangganqi).setOnClickListener(listener2);

    findViewById(R.id.btn_nowBind).setOnClickListener(listener);

  }

  /**
   * Exceptions from show are printed, not rethrown, so the caller cannot tell whether the dialog
   * appeared.
   */
  public void showDialog() {
    try {
      show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
