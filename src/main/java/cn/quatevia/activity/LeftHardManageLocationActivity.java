/*
 * Lets the user pick one of four places to wear the device, shows a description of the chosen
 * place and saves the choice. On open, the saved choice is read from the locationBindtype
 * preferences, defaulting to 0, and applied through locationBindtype, which every option tap also
 * calls. Each call highlights exactly one option, writes a mode label into a text view held
 * statically by LeftHardwareManagement, and stores the choice again.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.fragment.LeftHardwareManagement;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置佩戴位置
 */
public class LeftHardManageLocationActivity extends Activity implements View.OnClickListener {
    private TextView title_text;
    private LinearLayout title_left;
    private TextView binding;
    private TextView tv1, tv2, tv3, tv4;
    private TextView introduce;
    private RelativeLayout tv1_rl, tv2_rl, tv3_rl, tv4_rl;
    /**
     * The current choice, 0 to 3, matching the value last written to preferences.
     */
    private Integer locationBind = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lefthardmanagelocationactivity);
        findview();
    }

    private void findview() {
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("设置佩戴位置");

        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        binding = (TextView) findViewById(R.id.binding);
        binding.setOnClickListener(this);
        tv1 = (TextView) findViewById(R.id.textView1);
        tv2 = (TextView) findViewById(R.id.textView2);
        tv3 = (TextView) findViewById(R.id.textView3);
        tv4 = (TextView) findViewById(R.id.textView4);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        introduce = (TextView) findViewById(R.id.introduce);
        tv1_rl = (RelativeLayout) findViewById(R.id.tv1_rl);
        tv2_rl = (RelativeLayout) findViewById(R.id.tv2_rl);
        tv3_rl = (RelativeLayout) findViewById(R.id.tv3_rl);
        tv4_rl = (RelativeLayout) findViewById(R.id.tv4_rl);
        tv1_rl.setOnClickListener(this);
        tv2_rl.setOnClickListener(this);
        tv3_rl.setOnClickListener(this);
        tv4_rl.setOnClickListener(this);


        // Applying the stored value here also writes it straight back to preferences, since
        // locationBindtype always saves.
        SharedPreferences locationBindtype = getSharedPreferences("locationBindtype", Context.MODE_APPEND);
        locationBind = locationBindtype.getInt("locationBind", 0);
        locationBindtype(locationBind);

    }

    @Override public void onClick(View v) {
        // Every tap, including back and the binding button, replays the animation on the
        // description text before acting.
        Animation animation = AnimationUtils.loadAnimation(LeftHardManageLocationActivity.this, R.anim.lefthardmanagel_anime);
        introduce.startAnimation(animation);
        switch (v.getId()) {
            case R.id.title_left_botton:
                finish();
                break;
            case R.id.binding:
                // The choice is already saved on each option tap, so this button only closes the
                // screen.
                finish();
                break;
            // Each option can be tapped on its label or on its surrounding row. The mapping is not
            // in order: textView1 stores 1, textView2 stores 2, textView3 stores 0 and textView4
            // stores 3.
            case R.id.textView2:
            case R.id.tv2_rl:
                locationBindtype(2);
                break;
            case R.id.textView1:
            case R.id.tv1_rl:
                locationBindtype(1);
                break;
            case R.id.textView3:
            case R.id.tv3_rl:
                locationBindtype(0);
                break;
            case R.id.textView4:
            case R.id.tv4_rl:
                locationBindtype(3);
                break;
        }
    }

    /**
     * 设置关联位置
     * @param type 0-3
     */
    public void locationBindtype(int type) {
        // All four highlights are cleared first, so exactly one option is marked after a matching
        // type.
        textview_bk();
        if (type == 1) {
            locationBind = 1;
            introduce.setText("胸部，衣领或者衬衫口袋中");
            // Writes into a static TextView on LeftHardwareManagement, so that view must already
            // exist when this runs. Types 1 and 2 set the sleep mode label, and types 0 and 3 set
            // the sport label.
            LeftHardwareManagement.hardware_bind_location_id.setText("模式：睡眠");
            tv1.setBackground(LeftHardManageLocationActivity.this.getResources().getDrawable(R.drawable.lefthardmanagelocation_round_on));
        } else if (type == 2) {
            locationBind = 2;
            introduce.setText("腰部，皮带扣，腰带或者你的口袋上");
            LeftHardwareManagement.hardware_bind_location_id.setText("模式：睡眠");
            tv2.setBackground(LeftHardManageLocationActivity.this.getResources().getDrawable(R.drawable.lefthardmanagelocation_round_on));
        } else if (type == 3) {
            locationBind = 3;
            introduce.setText("脚踝，固定在鞋带或者袜子上，这是骑自行车的最佳检测位置");
            LeftHardwareManagement.hardware_bind_location_id.setText("模式：运动");
            tv4.setBackground(LeftHardManageLocationActivity.this.getResources().getDrawable(R.drawable.lefthardmanagelocation_round_on));
        } else if(type==0){
            locationBind = 0;
            introduce.setText("像手表一样，这是睡眠和游泳的最佳佩戴方式");
            LeftHardwareManagement.hardware_bind_location_id.setText("模式：运动");
            tv3.setBackground(LeftHardManageLocationActivity.this.getResources().getDrawable(R.drawable.lefthardmanagelocation_round_on));
        }
        SharedPreferences reminder = getSharedPreferences("locationBindtype", Context.MODE_PRIVATE);
        SharedPreferences.Editor temp = reminder.edit();
        temp.putInt("locationBind", locationBind);
        // commit writes synchronously, so the saved choice is in place before any later read of
        // these preferences.
        temp.commit();
    }

    public void textview_bk() {
        tv1.setBackground(getResources().getDrawable(R.drawable.lefthardmanagelocation_round_off));
        tv2.setBackground(getResources().getDrawable(R.drawable.lefthardmanagelocation_round_off));
        tv3.setBackground(getResources().getDrawable(R.drawable.lefthardmanagelocation_round_off));
        tv4.setBackground(getResources().getDrawable(R.drawable.lefthardmanagelocation_round_off));
    }
    /**友盟统计**/
    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
