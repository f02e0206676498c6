package cn.quatevia.discover;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import cn.quatevia.R;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.ImageLoaderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.zip.ZipFile;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover's apps: a service's page opens, the bank's app is downloaded and installed, or launched once it is. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void theBanksAppIsDownloadedToBeInstalledThenLaunched() throws Exception {
        signedUp("13500000401", "abc123");
        ImageLoaderUtil.initDefaulLoader(RuntimeEnvironment.getApplication()); // as the main screen does
        Activity apps = Robolectric.buildActivity(DiscoverServerActivity_.class).setup().get();
        GridView grid = apps.findViewById(R.id.server_gridview);
        waitFor(() -> grid.getCount() == 3); // two apps and the row's filler

        grid.performItemClick(null, 0, 0);
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://p001.app.example/app-api/thirdapp/adapter/3", page.getStringExtra("url"));

        // not installed: confirming downloads it from the bank and hands it to the installer
        grid.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(apps).peekNextStartedActivity() != null);
        Intent install = shadowOf(apps).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // handed on from the app's own folder through its file provider, which the installer may read
        assertEquals("content://cn.quatevia.fileprovider/apk/temp.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ZipFile apk = new ZipFile(new File(apps.getExternalFilesDir(null), "temp.apk"))) {
            assertNotNull(apk.getEntry("AndroidManifest.xml"));
        }

        // installed: the tap launches it
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.ghbank.directbank";
        shadowOf(apps.getPackageManager()).installPackage(bank);
        ComponentName launcher = new ComponentName("com.ghbank.directbank", "com.ghbank.directbank.Main");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(apps.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(apps.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ShadowLooper.idleMainLooper();
        grid.performItemClick(null, 1, 1);
        assertEquals(launcher, shadowOf(apps).getNextStartedActivity().getComponent());
    }
}
