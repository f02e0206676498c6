package cn.quatevia.component.AutoScrollViewPager.indicator;

import android.support.v4.view.ViewPager;

/**
 * 定义所有导航指示器在继承ViewPagerIndicator时应该实现的接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 绑定ViewPager
     *
     * @param view 需要绑定的ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager，并设定初始item
     *
     * @param view           需要绑定的ViewPager
     * @param initialPosition 初始item，对应ViewPager.setCurrentItem()
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设定item
     *
     * @param item 要设的item，对应ViewPager.setCurrentItem()
     */
    void setCurrentItem(int item);

    /**
     * 设定ViewPager.OnPageChangeListener接口，用来监听指示器变化
     *
     * @param listener 需要设定的ViewPager.OnPageChangeListener接口
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 当ViewPager数据发生变化时调用，提醒ViewPagerIndicator重新布局
     * 对应PagerAdapter.notifyDataSetChanged()
     */
    void notifyDataSetChanged();

    /**
     * Indicator drawing styles: DEFAULT, plus animated line and animated circle variants. As an
     * enum nested in an interface, it is implicitly public and static.
     */
    enum IndicatorType {
        DEFAULT, ANIM_LINE, ANIM_CIRCLE
    }
}
