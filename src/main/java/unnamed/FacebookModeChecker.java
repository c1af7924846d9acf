package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tells which app flavour is running, based on its package name.
 */
public class FacebookModeChecker {

    private static int cachedAppType = 0;

    public static boolean isMusicApp(Context context) {
        int appType = resolveAppType(context);
        return appType == 2;
    }

    public static boolean isVideoDownloaderApp(Context context) {
        int appType = resolveAppType(context);
        return appType == 1;
    }

    /**
     * Whether the online config names a separate Facebook downloader app, which the drawer's
     * Facebook item then opens (or installs) instead of switching to the Facebook module.
     */
    public static boolean isFacebookAvailable(Context context) {
        return !"com.example.appdefault".equals(WebConfig.getFbPackageName(context));
    }

    /**
     * Whether the video player keeps its layout size. Only the Facebook flavour sizes the player
     * to the video.
     */
    public static boolean isVideoSizeLocked(Context context) {
        return !isMusicApp(context);
    }

    /**
     * Resolve app type based on the package name.
     *
     * @return 1, video downloader, 2, music app
     */
    private static int resolveAppType(Context context) {
        if (cachedAppType != 0) {
            return cachedAppType;
        }
        cachedAppType = 1;
        String packageName = "com.dralavia.videodownloaderforinstagram";
        if (TextUtils.isEmpty("com.dralavia.videodownloaderforinstagram")) {
            packageName = context.getPackageName();
        }

        if (TextUtils.isEmpty(packageName)) {
            DebugLog.log(context, "package name is null");
            Analytics.logEventWithLabel(context, "get app type error", "", "");
            return cachedAppType;
        }

        if ("com.dralavia.videodownloaderforinstagram".equals(packageName)) {
            cachedAppType = 1;
        } else if ("com.music.nicatsoftblack".equals(packageName)) {
            cachedAppType = 2;
        }
        return cachedAppType;
    }
}
