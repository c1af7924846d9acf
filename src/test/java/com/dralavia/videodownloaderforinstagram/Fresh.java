/*
 * Nulls or resets named static fields of the app and its libraries by reflection, then clears
 * WebConfig's support URLs, so each test begins from a fresh state. Fields are named by string, so
 * the class need not be loaded first. A renamed or missing class or field fails the test at once
 * instead of being skipped.
 */
package com.dralavia.videodownloaderforinstagram;

import java.lang.reflect.Field;
import java.util.HashMap;

import unnamed.WebConfig;

/**
 * Robolectric keeps static fields from one test to the next; this clears the app's caches of
 * the last test's prefs, folders, database, event subscribers, ad managers and flags.
 */
public class Fresh {

    public static void reset() {
        set("com.dralavia.videodownloaderforinstagram.vo.User", "user", null);
        set("com.dralavia.videodownloaderforinstagram.MainTabActivity", "instance", null);
        set("unnamed.DeviceInfo", "downloadDir", null);
        set("unnamed.DeviceInfo", "crashDir", null);
        set("unnamed.WebConfig", "fbPackageName", null);
        set("unnamed.WebConfig", "userAgent", null);
        set("unnamed.WebConfig", "browserPackageName", null);
        set("unnamed.SplashAdConfig", "instance", null);
        set("unnamed.PrefsCache", "cachedLangIndex", -100);
        set("unnamed.DownloadDialogManager", "instance", null);
        set("unnamed.PermissionHelper", "callback", null);
        set("unnamed.HistoryDao", "instance", null);
        set("net.tsz.afinal.FinalDb", "instance", null);
        set("com.obrobex.firebase_analytics.FirebaseAnalyticsHelper", "enabled", null);
        set("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        set("unnamed.BannerAdManager", "instance", null);
        set("unnamed.NativeAdManager", "instance", null);
        set("unnamed.NativeAdSlotManager", "instance", null);
        set("unnamed.InterstitialAdManager", "instance", null);
        set("android.support.v4.content.FileProvider", "sCache", new HashMap<>());
        set("com.dralavia.videodownloaderforinstagram.MainActivity", "isResumed", false);
        set("com.dralavia.videodownloaderforinstagram.MainActivity", "isMainShowing", false);
        set("com.dralavia.videodownloaderforinstagram.MainActivity", "isFloatServiceRunning", false);
        set("com.dralavia.videodownloaderforinstagram.service.FloatWindowService", "paused", false);
        // Support URLs are cleared through WebConfig's own method rather than through a field.
        WebConfig.clearSupportUrls();
    }

    private static void set(String type, String name, Object value) {
        try {
            // Class.forName loads and initializes the class if needed; getDeclaredField finds
            // private fields too, but only those declared on that class itself.
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            // The null target works only for static fields.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Wrapping in AssertionError turns a bad name into a failed test with the cause kept.
            throw new AssertionError(e);
        }
    }
}
