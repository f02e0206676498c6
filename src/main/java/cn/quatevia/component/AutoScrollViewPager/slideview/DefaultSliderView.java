package cn.quatevia.component.AutoScrollViewPager.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A slider page that is just the image.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView target = new ImageView(mContext);
        bindEventAndShow(target, target);
        return target;
    }
}
