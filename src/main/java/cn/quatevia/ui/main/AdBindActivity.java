/*
 * Shows an ad screen by restyling its layout text when created. Characters 0 to 4 become bold
 * black, characters 5 to 29 take the txt_color resource color, and any later characters keep the
 * TextView's default look.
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

// 广告页
public class AdBindActivity extends Activity {
    private TextView tv_ad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v6_activity_unbind_ad);
        tv_ad = (TextView)findViewById(R.id.tv_ad);

        // Span offsets count from the first character left after trimming. The text must hold at
        // least 30 characters to cover the end offset of 30 used by setSpan.
        String str = tv_ad.getText().toString().trim();

// 设置文字颜色
        SpannableStringBuilder style1 = new SpannableStringBuilder(str);
        style1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_color)), 5, 30,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
// 设置字体粗体
        style1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_ad.setText(style1);
    }
}
