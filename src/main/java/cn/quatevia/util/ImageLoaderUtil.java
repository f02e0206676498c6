package cn.quatevia.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Sets up the image loader and holds the display options of each kind of picture. */
public class ImageLoaderUtil {
    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions bannerOptions;

    /** Sets up the loader once; later calls keep the first set-up. */
    public static void initDefaulLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(cachedOptions().build())
                    .build());
        }
    }

    /** The splash screen sets up the loader before anything else; ads are kept on disk. */
    public static void initAdLoader(Context context) {
        initDefaulLoader(context);
    }

    private static DisplayImageOptions.Builder cachedOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public static synchronized DisplayImageOptions getAvatarOptionsInstance() {
        if (avatarOptions == null) {
            avatarOptions = cachedOptions().displayer(new RoundedBitmapDisplayer(1000)).build();
        }
        return avatarOptions;
    }

    public static synchronized DisplayImageOptions getBannerOptionsInstance() {
        if (bannerOptions == null) {
            bannerOptions = cachedOptions().displayer(new FadeInBitmapDisplayer(300)).build();
        }
        return bannerOptions;
    }

    public static DisplayImageOptions getLeftItemOptionsInstance() {
        return getBannerOptionsInstance();
    }

    public static DisplayImageOptions getMedalOptionsInstance() {
        return getBannerOptionsInstance();
    }

    public static DisplayImageOptions getPersonalBannerOptionsInstance() {
        return getBannerOptionsInstance();
    }

    public static DisplayImageOptions getRunAdOptionsInstance() {
        return getBannerOptionsInstance();
    }

    public static DisplayImageOptions getServerrOptionsInstance() {
        return getBannerOptionsInstance();
    }

    /** Rounds the corners by the given radius in pixels. */
    public static DisplayImageOptions getRoundedOptionsInstance(int radius) {
        return cachedOptions().displayer(new RoundedBitmapDisplayer(radius)).build();
    }
}
