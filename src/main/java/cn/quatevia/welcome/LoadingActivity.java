package cn.quatevia.welcome;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The first-run guide: a page per picture, and a button that goes on to the account screen.
 */
@EActivity(R.layout.activity_loading)
public class LoadingActivity extends BaseActivity {
    private static final int[] PAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @ViewById(R.id.guide_pager)
    ViewPager guidePager;

    @AfterViews
    void init() {
        guidePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(LoadingActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Click(R.id.guide_start)
    void onStartClick() {
        Util.startActivityNewTask(this, AccountMainActivity_.class);
        finish();
    }

    @Override
    protected void initActivityName() {
        activityName = LoadingActivity.class.getName();
    }
}
