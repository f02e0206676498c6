/*
 * Shows a battery notice screen by restyling the text already set in its layout when the activity
 * is created. The first four characters become bold black, and characters 4 to 29 take the
 * txt_color resource color.
 */
package cn.quatevia.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import cn.quatevia.R;

// 电量提示页
public class AdBatteryActivity extends Activity{
    private TextView tv_battery;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v6_activity_battery_ad);
        tv_battery = (TextView)findViewById(R.id.tv_battery);

        // Trimming removes leading spaces first, so offset 0 is the first visible character. The
        // trimmed text must reach 30 characters, because SpannableStringBuilder.setSpan throws
        // when a span end passes the text length.
        String strbattery = tv_battery.getText().toString().trim();

// 设置文字颜色
        SpannableStringBuilder style1 = new SpannableStringBuilder(strbattery);
        style1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_color)), 4, 30,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
// 设置字体粗体
        style1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_battery.setText(style1);

    }
}
