package cn.quatevia.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Sets up Universal Image Loader and holds the display options of each kind of picture the app
 * shows (avatars, banners, menu icons, ads...). All of them are cached in memory and on disk.
 */
public class ImageLoaderUtil {

    private static DisplayImageOptions cachedOptions;

    /** Initialises the shared loader once; later calls do nothing. */
    public static void initDefaulLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(getCachedOptions())
                    .threadPoolSize(3)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /** The splash screen loads its ad before anything else, so it may be the first to init. */
    public static void initAdLoader(Context context) {
        initDefaulLoader(context);
    }

    private static synchronized DisplayImageOptions getCachedOptions() {
        if (cachedOptions == null) {
            cachedOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return cachedOptions;
    }

    public static DisplayImageOptions getAvatarOptionsInstance() {
        return getCachedOptions();
    }

    public static DisplayImageOptions getBannerOptionsInstance() {
        return getCachedOptions();
    }

    public static DisplayImageOptions getLeftItemOptionsInstance() {
        return getCachedOptions();
    }

    public static DisplayImageOptions getMedalOptionsInstance() {
        return getCachedOptions();
    }

    public static DisplayImageOptions getPersonalBannerOptionsInstance() {
        return getCachedOptions();
    }

    public static DisplayImageOptions getServerrOptionsInstance() {
        return getCachedOptions();
    }

    public static DisplayImageOptions getRunAdOptionsInstance() {
        return getCachedOptions();
    }

    /** Pictures drawn with round corners of the given radius in pixels. */
    public static DisplayImageOptions getRoundedOptionsInstance(int cornerRadiusPixels) {
        return new DisplayImageOptions.Builder()
                .cloneFrom(getCachedOptions())
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                .build();
    }
}
