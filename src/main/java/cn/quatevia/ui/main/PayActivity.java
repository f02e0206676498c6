package cn.quatevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.androidannotations.annotations.EActivity;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.pay.PayTabFragment_;

/**
 * The card wallet (balance, recharge, card records) as a screen of its own: it shows the wallet
 * page of the tabbed main screen, PayTabFragment.
 */
@EActivity
public class PayActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), PayTabFragment_.builder().build())
                    .commit();
        }
    }
}
