package cn.quatevia.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.quatevia.R;
import cn.quatevia.ui.account.AccountMainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startServer() {
        StandInServer.start();
    }

    /** A first run: the launcher's splash, after its timer the guide, then the account screen. */
    @Test
    public void firstRunReachesTheAccountScreenThroughTheGuide() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(WelcomeActivity_.class.getName(), launcher.activityInfo.name);

        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class, launch).setup().get();
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoadingActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        LoadingActivity_ guide = Robolectric.buildActivity(LoadingActivity_.class, next).setup().get();
        guide.findViewById(R.id.guide_start).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(AccountMainActivity_.class.getName(), next.getComponent().getClassName());

        AccountMainActivity_ account = Robolectric.buildActivity(AccountMainActivity_.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(account.findViewById(R.id.to_login).isShown());
    }
}
