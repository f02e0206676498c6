/*
 * Shows a swipeable pager of large pictures whose identifiers arrive as the "big_pic" string array
 * extra. onCreate reads the array before initview runs, because initview sizes the pages from it.
 * It inflates one bigpicitem view per string and passes both lists to P_viewpagerAdapter, so page
 * i pairs with bigPics[i]. The title's left button closes the screen.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.P_viewpagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BigpicActivity1 extends Activity implements View.OnClickListener {
	private LinearLayout title_left_botton;
	private ViewPager viewpager;
	private List<View> itemViews;
	private String[] bigPics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_pic);
		if (getIntent() != null) {
			bigPics = getIntent().getStringArrayExtra("big_pic");
		}
		initview();
	}

	private void initview() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		title_left_botton=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton.setOnClickListener(this);
		itemViews = new ArrayList<View>();
		for (int i = 0; i < bigPics.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.bigpicitem, null);
			itemViews.add(view);
		}
		P_viewpagerAdapter viewPageAdapter = new P_viewpagerAdapter(BigpicActivity1.this, bigPics, itemViews);
		viewpager.setAdapter(viewPageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;

		default:
			break;
		}
		
	}

}
