/*
 * Shows the detail page for one recorded period of activity, sitting or sleep, using values passed
 * as string Intent extras. onCreate calls findview, which parses the extras into fields, builds
 * the share popup and binds the views, then calls Tepe. Tepe switches on type: 1–2 go to take, 3–4
 * to running and 5 to sit, each followed by showActivityDetails; 6–7 go to sleep and beng. The
 * extras must be parsed before Tepe runs, because every display method reads time, shen, qian,
 * walk, calories and distance from fields. The right title button opens the share popup, and its
 * WeChat entry posts a webpage message through the WeChat SDK.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.callavo.flyfuring.object.SystemUtil;
import cn.quatevia.util.MyStringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * 文 件 名: StateTheDetailsActivity 
 * 描     述: 详细信抵页
 */
public class StateTheDetailsActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private TextView right;
	private LinearLayout title_left;
	private TextView name_text;
	private TextView body_text, tv1, tv2, tv3;
	private TextView time_text;
	private TextView content_text;
	private SeekBar seekbar;
	private TextView tv1_t, tv1_b, tv2_t, tv2_b, tv3_t, tv3_b, tv4_t, tv4_b;
	/**
	 * time is a count of minutes: every display method divides it by 60 to get hours. These
	 * defaults stand only until findview overwrites both values from the extras.
	 */
	private int type = 2, time = 10;// type表示运动，睡眠，静坐类型 time表示时间
	private String distance, walk, calories;
	private PopupWindow mPopupWindow;// 弹出窗口
	private TextView weibi, qq_weibo, weixin, pengyou;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private final String WX_PACKAGE_NAME = "com.tencent.mm";// 微信的packagename
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	String NO_BUTTON = null;
	/**
	 * Sleep minutes in the same unit as time, since beng divides shen by time to get a percentage;
	 * they stay 0 when the extra is absent.
	 */
	private int shen = 0, qian = 0;// 深睡，浅睡 // 深浅睡眠时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statethedetailsactivity);
		findview();
	}

	private void findview() {
		ImageView iv=(ImageView)findViewById(R.id.state_boss);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ALPHA_8 keeps only an alpha channel per pixel, and purgeable input lets the system
		// reclaim the decoded pixels, so the full-screen background costs less memory.
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		       opt.inInputShareable = true;
		       Bitmap bmp=BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.backgroundnew),null,opt);
		       iv.setImageBitmap(bmp);
		if (getIntent() != null) {
			time = Integer.valueOf(getIntent().getStringExtra("time"));
			type = Integer.valueOf(getIntent().getStringExtra("type"));
			// Only these two extras are null-checked, so activity records without sleep data keep
			// shen and qian at 0.
			if (getIntent().getStringExtra("shen") != null) {
				shen = Integer.valueOf(getIntent().getStringExtra("shen"));
			}
			if (getIntent().getStringExtra("qian") != null) {
				qian = Integer.valueOf(getIntent().getStringExtra("qian"));
			}
			// 运动
			distance = getIntent().getStringExtra("distance");
			calories = getIntent().getStringExtra("calories");
			walk = getIntent().getStringExtra("walk");

		}
		popupwindow();// popupwindow布局
		title = (TextView) findViewById(R.id.title_middle_textview);
		title.setText("睡眠运动详情");
		title.setVisibility(View.GONE);
		title.setTextColor(getResources().getColor(R.color.white));
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		right = (TextView) findViewById(R.id.title_right_button1);
		right.setOnClickListener(this);
		// 默认为隐藏状态
		right.setVisibility(View.GONE);
		name_text = (TextView) findViewById(R.id.name_text);
		body_text = (TextView) findViewById(R.id.body_text);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		name_text = (TextView) findViewById(R.id.name_text);
		content_text = (TextView) findViewById(R.id.content_text);
		seekbar = (SeekBar) findViewById(R.id.seedbar);
		time_text = (TextView) findViewById(R.id.time_text);
		tv1_t = (TextView) findViewById(R.id.tv1_t);
		tv1_b = (TextView) findViewById(R.id.tv1_b);
		tv2_t = (TextView) findViewById(R.id.tv2_t);
		tv2_b = (TextView) findViewById(R.id.tv2_b);
		tv3_t = (TextView) findViewById(R.id.tv3_t);
		tv3_b = (TextView) findViewById(R.id.tv3_b);
		tv4_t = (TextView) findViewById(R.id.tv4_t);
		tv4_b = (TextView) findViewById(R.id.tv4_b);
		// Runs after every view above is bound, because each branch writes into those views.
		Tepe(type);// 判断是睡眠还是
		popupwindow();

	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);

		// 将该app注册到微信
		api.registerApp(APP_ID);
	}

	/**
	 * Each case fills the shared views. Walking types (1–2) use the 45/90-minute bands in take,
	 * faster types (3–4) use the 30/60-minute bands in running, 5 is sitting, and 6–7 are sleep.
	 * Any other value leaves the layout defaults in place.
	 */
	private void Tepe(int type) {

		switch (type) {
		case 1:
			name_text.setText("散步");
			take();// 运动状态库
			showActivityDetails();
			break;
		case 2:
			name_text.setText("行走");
			take();// 运动状态库
			showActivityDetails();
			break;
		case 3:
			name_text.setText("快走");
			running();// 运动状态库
			showActivityDetails();
			break;
		case 4:
			name_text.setText("跑步");
			running();// 运动状态库
			showActivityDetails();
			break;
		case 5:
			sit();// 静坐状态库
			showActivityDetails();
			break;
		case 6:
			// 睡眠
			sleep();// 睡眠状态库
			beng();

			break;
		case 7:
			sleep();// 睡眠状态库
			beng();
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the same labels and duration format as showActivityDetails, but writes zero for steps,
	 * calories and distance instead of the passed values.
	 */
	private void showBaseDetails() {
		if (walk != null) {
			tv1_t.setText("步数");
			tv1_b.setText(0 + "步");
		}
		if (calories != null) {

			tv2_t.setText("卡路里");
			DecimalFormat df = new DecimalFormat("#.00");
			tv2_b.setText(0 + "千卡");

		}
		if (distance != null) {
			tv3_t.setText("距离");
			tv3_b.setText("0" + "公里");

		}
		int sleep_time = time / 60;
		// Gives the remaining minutes, the same as time % 60; 135 gives 2 and 15.
		int sleep_time_m = time - sleep_time * 60;
		tv4_t.setText("运动时长");
		if (sleep_time > 0) {
			tv4_b.setText(sleep_time + "小时" + sleep_time_m + "分");
			if (sleep_time_m == 0) {
				tv4_b.setText(sleep_time + "小时");
			}
		} else {
			tv4_b.setText(sleep_time_m + "分");
		}
	}

	/**
	 * Fills the four stat slots for sleep. The first shows the total duration, with the minute
	 * part dropped when it is zero.
	 */
	private void beng() {
		tv1_t.setText("睡眠时长");
		if (MyStringUtils.xx(time) > 0) {
			tv1_b.setText(MyStringUtils.xx(time) + "小时" + MyStringUtils.yy(time)
					+ "分");
			if (MyStringUtils.yy(time) == 0) {
				tv1_b.setText(MyStringUtils.xx(time) + "小时");
			}
		} else {
			tv1_b.setText(MyStringUtils.yy(time) + "分");
		}
		// Converted to double so the ratio is not cut off by integer division: shen 90 and time
		// 450 give 20.0, shown as "20%".
		double st = Double.valueOf(shen + "") / Double.valueOf(time + "") * 100;
		DecimalFormat df = new DecimalFormat("0");
		tv2_t.setText("深睡占比");
		tv2_b.setText(df.format(st) + "%");
		tv3_t.setText("深度睡眠");
		tv3_b.setText(MainListViewAdapter.getConvertTime(shen + 0.00));
		// Only the value of the fourth slot is set here, so its label comes from the layout.
		tv4_b.setText(MainListViewAdapter.getConvertTime(qian + 0.00));
	}

	/**
	 * Shows steps, calories and distance only when their extras were passed, then the duration.
	 * For example, time 135 becomes "2小时15分", 120 becomes "2小时", and 45 becomes "45分".
	 */
	private void showActivityDetails() {
		if (walk != null) {
			tv1_t.setText("步数");
			tv1_b.setText(walk + "步");
		}
		if (calories != null) {

			tv2_t.setText("卡路里");
			DecimalFormat df = new DecimalFormat("#.00");
			// Zero gets a plain "0" because the "#.00" pattern would turn it into ".00". Positive
			// values get two decimals, so 12.5 shows as "12.50".
			if (Double.valueOf(calories) == 0) {
				tv2_b.setText("0" + "千卡");
			} else if (Double.valueOf(calories) < 0) {
				tv2_b.setText("0" + df.format(Double.valueOf(calories))
						+ "千卡");
			} else {
				tv2_b.setText(df.format(Double.valueOf(calories)) + "千卡");
			}

		}
		if (distance != null) {
			tv3_t.setText("距离");
			// The string is parsed only for the zero test, so values such as "0.0" show as "0",
			// while other values are shown exactly as passed.
			if (Double.valueOf(distance) == 0) {
				tv3_b.setText("0" + "公里");
			} else {
				tv3_b.setText(distance + "公里");
			}

		}
		int sleep_time = time / 60;
		int sleep_time_m = time - sleep_time * 60;
		tv4_t.setText("时长");
		if (sleep_time > 0) {
			tv4_b.setText(sleep_time + "小时" + sleep_time_m + "分");
			if (sleep_time_m == 0) {
				tv4_b.setText(sleep_time + "小时");
			}
		} else {
			tv4_b.setText(sleep_time_m + "分");
		}
	}

	private void popupwindow() {
		View view = getLayoutInflater()
				.inflate(R.layout.layout_popupwindow, null);
		// The last argument makes the popup focusable, so it receives Back and key events while it
		// is open.
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow可触摸
		mPopupWindow.setTouchable(true);
		// 设置非PopupWindow区域可触摸
		mPopupWindow.setOutsideTouchable(true);
		// Setting a background, even an empty one, lets touches outside the popup dismiss it on
		// older platform versions.
		mPopupWindow
				.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		weibi = (TextView) view.findViewById(R.id.weibo);
		weibi.setOnClickListener(this);
		qq_weibo = (TextView) view.findViewById(R.id.qq_weibo);
		qq_weibo.setOnClickListener(this);
		weixin = (TextView) view.findViewById(R.id.weixin);
		pengyou = (TextView) view.findViewById(R.id.pengyou);
		SystemUtil su = new SystemUtil(this);
		boolean b=su.isInstallWx(WX_PACKAGE_NAME);
		// The WeChat and Moments entries get click listeners only when the check succeeds.
		// Otherwise the WeChat entry gets the alternate drawable and taps on both entries do
		// nothing.
		if(b==true){
			weixin.setBackground(getResources().getDrawable(
					R.drawable.weixin));
			weixin.setOnClickListener(this);
			pengyou.setOnClickListener(this);
		}else{
			weixin.setBackground(getResources().getDrawable(
					R.drawable.weixin2));
		}
		
	}

	private void running() {
		body_text.setText(time + "分钟");
		tv1.setText("轻度");
		tv2.setText("适合");
		tv3.setText("过度");
		if (time <= 30) {
			time_text.setText("＜30min");
			content_text.setText("专家提示，每天进行低强度运动，不仅有益于健康，而且可以减少心脏病发作的危险性。但是强度较弱的运动起不到减脂瘦身的作用，所以如果你想减肥的话，还需进行中高强度的有氧运动。再加把劲吧！");
		} else if (time > 30 && time <= 60) {

			time_text.setText("30min-1h");
			content_text.setText("适当的运动可以促进血液循环，缓解工作和学习带来的肌肉紧张，降低心脏病的发病几率，并保持体形健美。你的运动习惯非常健康，请继续保持。");
		} else if (time > 60) {
			time_text.setText("＞1h");
			content_text.setText("运动强度过大易引起过度紧张和过度疲劳，增加心、肺、肌肉以及腰椎膝盖等关节的负担，反而带来对健康的危害。尤其有高血压、冠心病等慢性病的人，更要特别注意循序渐进的原则，不要突然高强度运动。");

		}
		// Maps minutes onto the seek bar at half a point per minute, using integer division, so 45
		// minutes gives progress 22.
		seekbar.setProgress(time * 30 / 60);
	}

	private void take() {
		body_text.setText(time + "分钟");
		tv1.setText("轻度");
		tv2.setText("适合");
		tv3.setText("过度");
		if (time <= 45) {
			time_text.setText("＜45min");
			content_text.setText("每天进行低强度运动，不仅有益于健康，而且可以降低心脏病发作的危险性。但是强度较弱的运动起不到减脂瘦身的作用，所以如果你想减肥的话，还需进行中高强度的有氧运动");
		} else if (time > 45 && time <= 90) {

			time_text.setText("45min-1.5h");
			content_text.setText("适当的运动可以促进血液循环，缓解工作和学习造成的身心压力，降低心脏病的发病几率，并保持体形健美。你的运动习惯非常健康，请继续保持");
		} else if (time > 90) {
			time_text.setText("＞1.5h");
			content_text.setText("运动强度过大易引起过度紧张和过度疲劳，增加心、肺、肌肉以及腰椎膝盖等关节的负担，反而对健康造成危害。尤其是有高血压、冠心病等慢性病的人，更要特别注意循序渐进的原则，不要突然高强度运动");
		}
		seekbar.setProgress(time * 30 / 60);
	}

	private void sit() {
		name_text.setText("静坐");
		int sit_time = time / 60;
		body_text.setText(time + "分钟");
		tv1.setText("时间短");
		tv2.setText("适合");
		tv3.setText("不健康");
		// sit_time is whole hours, truncated. 59 minutes gives 0 and falls in the first band, 119
		// and 179 give 1 and 2 and fall in the middle band, and 180 gives 3.
		if (sit_time < 1) {
			time_text.setText("＜1h");
			content_text.setText("高频次起身活动，会使注意力分散，思路被打断，造成工作效率低下。建议减少起身活动频次，每两小时左右的伏案工作或学习后起身活动较为适宜");
		} else if (sit_time >= 1 && sit_time <= 2) {
			time_text.setText("1-2h");
			content_text.setText("伏案工作或学习易增加颈椎和眼睛的负担，每两小时左右的静坐之后站起来活动一下，放松身心，让接下来的工作和学习更轻松");
		} else if (sit_time > 2) {
			time_text.setText("＞2h");
			content_text.setText("久坐不动会对人的肌肉和骨骼，以及大脑、心脏、胃等脏器产生损伤。长期久坐会出现记忆力下降，注意力不集中，腰酸腿痛，下肢浮肿，消化不良等症状。对于患有动脉硬化等症状的人，久坐还易引发心肌梗塞和脑学栓的形成");

		}
		seekbar.setProgress(time * 30 / 60);
	}

	/**
	 * Unlike the activity methods, the bar is placed at a fixed point per band (5, 50 or 95)
	 * instead of being scaled from time. The middle band covers whole hours 6 to 10, so 659
	 * minutes, which truncates to 10, still counts as normal.
	 */
	private void sleep() {
		name_text.setText("睡眠");
		// 睡眠
		int sleep_time = time / 60;
		int sleep_time_m = time % 60;
		body_text.setText(sleep_time + "小时" + sleep_time_m + "分钟");
		tv1.setText("不足");
		tv2.setText("合适");
		tv3.setText("过多");
		if (sleep_time < 6) {

			seekbar.setProgress(5);
			time_text.setText("＜6小时");

			content_text.setText("睡眠不足可能导致大脑思考能力下降、健忘迟钝，而且会使免疫功能失调，加速身体衰老，长期睡眠严重不足还可能增加死亡风险，请注意调整作息习惯");
		} else if (sleep_time >= 6 && sleep_time <= 10) {

			seekbar.setProgress(50);
			time_text.setText("6-10小时");
			content_text.setText("充足的睡眠加上正确的入睡时间能消除疲劳，让你早上起床后身心轻松，使第二天的工作和学习都事半功倍。睡前喝一杯牛奶，或者听听轻音乐，可以放松精神，有助于提高睡眠质量");
		} else if (sleep_time > 10) {
			seekbar.setProgress(95);
			time_text.setText("＞10小时");

			content_text.setText("睡眠时间过长会使血液循环减慢，增加血液的粘稠度，增大患中风和糖尿病的风险。过多的睡眠不仅不会消除疲劳，还会越睡越累，醒来后精神萎靡。睡眠过多可以采用逐步减少睡眠的方法来调整");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button, the share button and the WeChat entry are handled here; clicks on
		// the other popup entries fall through to default.
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button1:
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.weixin:
			sendReqa();
			break;

		default:
			break;
		}
	}

	private void sendReqa() {
		// Runs again on each share so that api exists and the app ID is registered before sendReq
		// is called.
		regToWx();
		// 测试用的链接
		String url = "www.baidu.com";
		// 拿到一张图片
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(localWXWebpageObject);
		msg.title = "示例手环";
		msg.description = "测试";
		// 设置缩略图
		msg.thumbData = Util.bmpToByteArray(bmp, true);

		// Because the scene is WXSceneTimeline, the webpage card goes to the Moments feed rather
		// than to a chat.
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in matching pairs, which
		// these two overrides do.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
