/*
 * Dialog built from the v6_activity_battery_ad layout, whose text is restyled when the dialog is
 * created. The first four characters become black and bold, and characters four to thirty take the
 * txt_color resource. The cancel button dismisses the dialog, while the confirm button runs the
 * listener passed by the caller, which decides for itself whether to dismiss.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.quatevia.R;

public class GetCardInfoDialog extends Dialog {

  private TextView tv_battery;
  private Activity mContext;
  private android.view.View.OnClickListener listener;

  public GetCardInfoDialog(Activity context, android.view.View.OnClickListener listener) {
    super(context, R.style.CustomDialog);
    mContext = context;
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v6_activity_battery_ad);
    tv_battery = (TextView) findViewById(R.id.tv_battery);

    // Spans index into the trimmed text, so leading spaces in the layout string do not shift them.
    // The text must be at least 30 characters long, since setSpan rejects an end past the length.
    String text = tv_battery.getText().toString().trim();
    SpannableStringBuilder style = new SpannableStringBuilder(text);
    style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color)), 4, 30,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    style.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    tv_battery.setText(style);

    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.dimAmount = 0.7f;
    this.getWindow().setAttributes(params);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    findViewById(R.id.battery_dialog_cancel).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    findViewById(R.id.battery_dialog_sure).setOnClickListener(listener);

  }

  /**
   * Any exception thrown by show is printed instead of reaching the caller, so the dialog may
   * simply not appear.
   */
  public void showDialog() {
    try {
      show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
