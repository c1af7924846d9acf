/*
 * Hosts the main screen: a drawer plus a tab pager whose first tab is the download page for the
 * current module and whose last tab is history. Around it, the class wires ad preloading, a
 * clipboard watcher, the float window service and module switching. initData relies on initView
 * having run first, because it uses the clipboardManager and red dot views assigned there. A
 * main-thread Handler sequences delayed start-up work: the float service after 500 ms, and a
 * three-step ad chain spaced 300 ms apart. EventBus events from other screens drive tab selection,
 * red dots, guide hiding and closing, and a module switch restarts the screen through
 * EmptyActivity.
 */
package com.dralavia.videodownloaderforinstagram;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.dralavia.videodownloaderforinstagram.activity.EmptyActivity;
import com.dralavia.videodownloaderforinstagram.activity.SettingActivity;
import com.dralavia.videodownloaderforinstagram.base.BaseActivity;
import com.dralavia.videodownloaderforinstagram.common.ThemedAlertDialog;
import com.dralavia.videodownloaderforinstagram.fragment.DownloadFragment;
import com.dralavia.videodownloaderforinstagram.fragment.FacebookFragment;
import com.dralavia.videodownloaderforinstagram.fragment.HistoryFragment;
import com.dralavia.videodownloaderforinstagram.myview.MyViewPager;
import com.dralavia.videodownloaderforinstagram.service.FloatWindowService;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.Analytics;
import unnamed.CloseEvent;
import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.DownloadWakeLock;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.DrawerClosedEvent;
import unnamed.FacebookModeChecker;
import unnamed.FloatWindowTouchEvent;
import unnamed.HideGuideEvent;
import unnamed.HistoryDao;
import unnamed.HowToEvent;
import unnamed.TabSelectEvent;
import unnamed.LowMemoryDialog;
import unnamed.MarketLauncher;
import unnamed.MemoryInfo;
import unnamed.NativeAdManager;
import unnamed.NativeAdSlotManager;
import unnamed.PermissionHelper;
import unnamed.PrettyLogger;
import unnamed.PromptHelper;
import unnamed.RateUsHelper;
import unnamed.RedDotEvent;
import unnamed.ResumeEvent;
import unnamed.ShareUrlEvent;
import unnamed.ClipboardLinkEvent;
import unnamed.TitledFragmentPagerAdapter;
import unnamed.ToastUtils;
import unnamed.UnfinishedTaskTracker;
import unnamed.UpdateChecker;
import unnamed.WebConfig;
import unnamed.BannerAdManager;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static flag, true between onResume and onPause, so other classes can check it without
     * holding a reference to this activity.
     */
    public static boolean isResumed = false;
    /**
     * Message codes for messageHandler; they are only compared against msg.what in handleMessage,
     * so any distinct ints would work.
     */
    private final int MSG_INIT_SERVICE = 0;
    /**
     * 显示内存不足警告
     */
    private final int MSG_SHOW_MEMORY_WARNING = 2;

    /**
     * These three codes form a chain: each step queues the next after 300 ms. The first one is
     * sent only from the first onResume.
     */
    private final int MSG_SHOW_AD_FIRST = 5;
    private final int MSG_SHOW_AD_SECOND = 6;
    private final int MSG_SHOW_AD_THIRD = 7;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Red dots on the drawer menu button and the Facebook entry, shown while the user's Facebook
     * guide flag is set and hidden again by HideGuideEvent.
     */
    private ImageView navRedDot;
    private ImageView facebookRedDot;
    /**
     * Assigned only when debug mode is on; refreshAdTestInfo does nothing while this is null.
     */
    private TextView versionText;
    // 监听粘贴板
    private ClipboardManager clipboardManager;
    /**
     * Created in initData, removed from the clipboard service in onDestroy and then nulled.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so every
     * case below runs on the main thread and may touch views and dialogs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_SERVICE:
                    startFloatService();
                    break;

                case MSG_SHOW_MEMORY_WARNING:
                    // arg1 carries the free space in MB truncated to an int and is turned into
                    // text for the dialog; for example 7.8 MB arrives as 7 and is passed as "7".
                    new LowMemoryDialog().show(MainActivity.this, "" + msg.arg1);
                    break;

                case MSG_SHOW_AD_FIRST:
                    try {
                        // The banner is preloaded only when the current module is 0 or the video
                        // dialog flag is set; otherwise this step does nothing but queue the next
                        // one.
                        if (User.getInstance(MainActivity.this).getCurrentModule() == 0 || User.getInstance(MainActivity.this).isHasShowFacebookVideoDialog()) {
                            BannerAdManager.getInstance().preload(MainTabActivity.getActiveActivity(MainActivity.this));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Queuing the next step in finally keeps the chain going even when
                        // preloading throws.
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_AD_SECOND, 300);
                    }
                    break;


                case MSG_SHOW_AD_SECOND:
                    try {
                        NativeAdSlotManager.getInstance().preload(MainTabActivity.getActiveActivity(MainActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_AD_THIRD, 300);
                    }
                    break;

                // Last step of the chain; it queues nothing further.
                case MSG_SHOW_AD_THIRD:
                    PromptHelper promptHelper = new PromptHelper();
                    promptHelper.onActivity(MainActivity.this);
                    break;
            }
        }

    };

    /**
     * Static flags shared with other components; isMainShowing is set in initView and onResume and
     * cleared in exitApp.
     */
    public static boolean isMainShowing = false;
    public static boolean isFloatServiceRunning = false;

    /**
     * Separates the first resume, which starts the delayed ad chain, from later returns to the
     * foreground, which each preload a single ad instead.
     */
    private boolean isFirstResume = true;
    /**
     * Static, so the rotation position outlives a recreated activity within the same process;
     * onResume reads it modulo 3.
     */
    private static int adRotationIndex = 0;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes onResume read share_url from the newest launch rather
        // than from the intent that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            new AsyncTask<Integer, Void, String>() {
                @Override
                protected String doInBackground(Integer... params) {
                    return null;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        // Ad library setup: the config URL depends on FacebookModeChecker.isMusicApp, and the
        // device id comes from DeviceInfo.
        com.obrobex.baseadlib.BaseAdLib.Config config = new com.obrobex.baseadlib.BaseAdLib.Config();
        if (FacebookModeChecker.isMusicApp(this)) {
            config.configUrl = "http://ads.example/fb_downloader";
        } else {
            config.configUrl = "http://ads.example/instaget";
        }
        config.publisherId = "pub-XXXXXXXXXXXXXXXX";
        config.deviceId = DeviceInfo.getDeviceId(this);
        config.debug = false;
        com.obrobex.baseadlib.BaseAdLib.init(this, config);

        // 初始化下载组件
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // The bind happens only when the service is not already connected, so a recreated
            // activity does not bind a second time.
            FileDownloader.getImpl().bindService();
        }

        if (!FileDownloader.isEnabledAvoidDropFrame()) {
            FileDownloader.enableAvoidDropFrame();
        }

        // Download progress callbacks are posted to the UI thread in batches at a 15 ms interval
        // rather than one by one.
        FileDownloader.setGlobalPost2UIInterval(15);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void initView() {
        // initData checks isRegistered before registering again, because EventBus throws if the
        // same subscriber is registered twice.
        EventBus.getDefault().register(this);
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // navagation drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.nav_menu).setOnClickListener(this);
        navRedDot = findViewById(R.id.nav_menu_red_dot);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer hides the keyboard first, then tells subscribers through
                // DrawerClosedEvent.
                DownloadUtils.hideKeyboard(MainActivity.this, viewPager);
                EventBus.getDefault().post(new DrawerClosedEvent());
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // tabview
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);

        ImageView navCover = findViewById(R.id.nav_backg);
        Glide.with(this).load(R.drawable.ic_nav_cover).into(navCover);
        findViewById(R.id.ly_nav_instagram).setOnClickListener(this);
        findViewById(R.id.ly_nav_facebook).setOnClickListener(this);
        // The browser entry is hidden when no browser package name is configured, and it gets a
        // click listener only when it is shown.
        if (TextUtils.isEmpty(WebConfig.getBrowserPackageName(this))) {
            findViewById(R.id.ly_nav_browser).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ly_nav_browser).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_nav_browser).setOnClickListener(this);
        }
        facebookRedDot = findViewById(R.id.nav_facebook_red_dot);

        findViewById(R.id.ly_nav_history).setOnClickListener(this);
        findViewById(R.id.ly_nav_howto).setOnClickListener(this);
        findViewById(R.id.ly_nav_video_editor).setOnClickListener(this);
        findViewById(R.id.ly_nav_video_player).setOnClickListener(this);
        findViewById(R.id.ly_nav_music_player).setOnClickListener(this);
        findViewById(R.id.ly_nav_setting).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(DownloadTools.getVersionName(this));

        // With the user's debug flag on, the version label becomes a button that opens the ad test
        // dialogs and also displays the active ad overrides.
        if (User.getInstance(this).isDebugEnable) {
            versionText = findViewById(R.id.tv_version);
            versionText.setOnClickListener(this);
            refreshAdTestInfo();
        }

        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);


        // A launch from the floating window sets isMainShowing before the tabs are chosen, which
        // forces the module-based branch below.
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if (!TextUtils.isEmpty(from) && from.equals("from_touch_floating_window")) {
                isMainShowing = true;
            }
        }
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // The plain download page is used when the music-app variant has already shown the video
        // dialog and the launch did not come from the floating window. Otherwise the page follows
        // the current module: 0 gives the download page, and 1 gives the Facebook page with
        // swiping off. Any other module value adds no first tab, leaving history alone at index 0.
        if (FacebookModeChecker.isMusicApp(this) && (User.getInstance(this).isHasShowFacebookVideoDialog()) && !isMainShowing) {
            titles.add(getString(R.string.nav_download));
            fragments.add(DownloadFragment.newInstance(0));
            viewPager.setEnableScroll(true);
        } else {
            switch (User.getInstance(this).getCurrentModule()) {
                case 0:
                    titles.add(getString(R.string.instagram));
                    fragments.add(DownloadFragment.newInstance(0));
                    viewPager.setEnableScroll(true);
                    break;
                case 1:
                    titles.add(getString(R.string.facebook));
                    fragments.add(FacebookFragment.newInstance(0));
                    viewPager.setEnableScroll(false);
                    break;
            }
        }

        // History is always added last, so with module 0 or 1 it sits at index 1, which the red
        // dot, tab colour and TabSelectEvent(1) code all rely on.
        titles.add(getString(R.string.nav_history));
        fragments.add(HistoryFragment.newInstance(0));
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The off-screen limit equals the page count, so all pages stay alive and switching tabs
        // never recreates a fragment.
        viewPager.setOffscreenPageLimit(titles.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 0 resets the history title colour; index 1 highlights it and clears a
                // pending red dot. Both paths then hide the keyboard.
                switch (position) {
                    case 0:
                        updateTabColor(false);
                        Analytics.logEventWithLabel(MainActivity.this, "click tab", "Instagram", "");
                        break;
                    case 1:
                        if (User.getInstance(MainActivity.this).isShowRedDot()) {
                            EventBus.getDefault().post(new RedDotEvent(false));
                        }
                        updateTabColor(true);
                        Analytics.logEventWithLabel(MainActivity.this, "click tab", "History", "");
                        break;
                }
                DownloadUtils.hideKeyboard(MainActivity.this, viewPager);
            }
        });
        // Restores the persisted red dot on the history tab at start-up.
        if (User.getInstance(this).isShowRedDot()) {
            EventBus.getDefault().post(new RedDotEvent(true));
        }

        if (intent != null) {
            String from = intent.getStringExtra("from");
            // Launches from the intent dialog or from a notification open on the history tab.
            if (!TextUtils.isEmpty(from) && (from.equals("from_intent_dialog") || from.equals("from_notification"))) {
                EventBus.getDefault().post(new TabSelectEvent(1));
            }
        }


        // Set unconditionally here, so the floating-window check near the top only affects which
        // first tab is built.
        isMainShowing = true;
    }

    @Override
    public void initData() {
        // Logs entry together with the device summary from buildDeviceInfo.
        DebugLog.log(this, "进入主页面oncreate" + buildDeviceInfo());

        // The float service starts 500 ms later through the handler rather than inline during
        // start-up.
        messageHandler.sendEmptyMessageDelayed(MSG_INIT_SERVICE, 500);

        // 主页面初始化工作
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        UnfinishedTaskTracker.getInstance().loadUnfinished(this);

        // On each clipboard change, text accepted by isAppAvailable is posted as a
        // ClipboardLinkEvent only if history has no download record for it, so an already
        // downloaded link is not parsed again.
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                String text = DownloadTools.readClipboardText(MainActivity.this, clipboardManager);
                if (DownloadTools.isAppAvailable(MainActivity.this, text)) {
                    if (!HistoryDao.getInstance().hasDownloadRecord(MainActivity.this, text)) {
                        EventBus.getDefault().post(new ClipboardLinkEvent(text));
                        Analytics.logEventWithLabel(MainActivity.this, "主页面", "通过粘贴板进入checkurl", "");
                    } else {
                        Analytics.logEventWithLabel(MainActivity.this, "主页面", "已经存在URL,不再进行解析", "");
                    }
                }
            }
        };

        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);

        // The rate prompt and consent run only when requestStoragePermission returns true, and
        // consent is shown only if the rate prompt was not.
        if (PermissionHelper.requestStoragePermission(this, null)) {

            RateUsHelper rateUsHelper = new RateUsHelper();
            boolean showRate = rateUsHelper.showRateUsIfDue(this);

            if (!showRate) {
                // The consent text names the settings path as two quoted titles joined by a dash.
                com.obrobex.baseadlib.BaseAdLib.showConsent(this, "\"" + getString(R.string.setting) + "\" - \"" + getString(R.string.ad_privacy_policy) + "\"");
            }
        }

        // 引导用户点击facebook
        if (User.getInstance(this).isGuideFacebook()) {
            navRedDot.setVisibility(View.VISIBLE);
            facebookRedDot.setVisibility(View.VISIBLE);
        }

        MemoryInfo info = new MemoryInfo();
        // Free space in MB; below 10 a warning dialog is queued through the handler, with the
        // value carried in arg1.
        float memory = info.getFreeSpaceMb();
        // 内存不足
        if (memory < 10) {
            Message msg = Message.obtain();
            msg.what = MSG_SHOW_MEMORY_WARNING;
            msg.arg1 = (int) memory;
            messageHandler.sendMessage(msg);
            Analytics.logEventWithParam(this, "内部空间检测", "内存小于10M");
        }

        UpdateChecker checker = new UpdateChecker();
        checker.checkUpdate(this);
    }

    @Override
    protected void onResume() {
        isResumed = true;
        isMainShowing = true;

        // Subscribers hear about the resume before any shared URL is handled.
        EventBus.getDefault().post(new ResumeEvent());
        final Intent intent = getIntent();
        // The shared URL is read once and then removed from the intent, so a later resume without
        // a new intent does not post it again. Posting it is delayed 500 ms.
        final String url = intent.getStringExtra("share_url");
        intent.removeExtra("share_url");
        if (!TextUtils.isEmpty(url)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ShareUrlEvent(url));
                }
            }, 500);
        }

        super.onResume();
        DebugLog.log(this, "进入主页面onResume");
        // The first resume starts the ad chain. Each later resume preloads one ad kind chosen by
        // adRotationIndex % 3; for example, index 4 gives 1, the native slot.
        if (isFirstResume) {
            isFirstResume = false;
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_AD_FIRST, 300);
        } else {
            // 从后台切换前台广告
            switch (adRotationIndex % 3) {
                case 0:
                    // The banner rotation step only preloads in module 0; in other modules that
                    // turn is skipped but still counted.
                    if (User.getInstance(this).getCurrentModule() == 0) {
                        BannerAdManager.getInstance().preloadNext(MainTabActivity.getActiveActivity(this));
                    }
                    break;
                case 1:
                    NativeAdSlotManager.getInstance().preloadNext(MainTabActivity.getActiveActivity(this));
                    break;
                case 2:
                    NativeAdManager.getInstance().preloadNext(MainTabActivity.getActiveActivity(this));
                    break;
            }
            adRotationIndex++;

        }

        // Coming back while the history tab is showing clears a red dot that is still pending.
        if (viewPager.getCurrentItem() == 1 && User.getInstance(this).isShowRedDot()) {
            EventBus.getDefault().post(new RedDotEvent(false));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dropping every queued message and runnable stops pending chain steps, the float service
        // start and a pending relaunch from running against a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);

        // The listener may be null if initData never ran, hence the checks before removing it from
        // the clipboard service.
        if (clipboardManager != null && clipChangedListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        }
        clipChangedListener = null;
        DebugLog.log(this, "maintab destory");
        // Releases process-wide resources tied to this screen: the Glide memory cache, the
        // download wake lock and both native ad managers.
        Glide.get(this).clearMemory();
        DownloadWakeLock.getInstance().releaseWakeLock();
        NativeAdSlotManager.getInstance().destroy(this);
        NativeAdManager.getInstance().destroy(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each drawer entry closes the drawer, except the menu button that opens it and the
            // debug version label.
            case R.id.nav_menu: {
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击菜单", "");
                drawerLayout.openDrawer(Gravity.START);
                break;
            }
            case R.id.ly_nav_instagram: {
                drawerLayout.closeDrawers();
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击下载", "");
                switchModule(0);
                break;
            }
            case R.id.ly_nav_facebook: {
                drawerLayout.closeDrawers();
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击facebook", "");

                // When Facebook is available, the tap clears the guide flag once, persists it and
                // hides the red dots, then hands off to launchOrInstall. Otherwise it switches
                // this app to module 1.
                if (FacebookModeChecker.isFacebookAvailable(this)) {
                    if (User.getInstance(this).isGuideFacebook()) {
                        User.getInstance(this).setGuideFacebook(false);
                        User.getInstance(this).save(this);
                        EventBus.getDefault().post(new HideGuideEvent());
                    }
                    DownloadTools.launchOrInstall(this, WebConfig.getFbPackageName(this));
                } else {
                    switchModule(1);
                }
                break;
            }
            case R.id.ly_nav_browser: {
                drawerLayout.closeDrawers();
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击browser", "");
                DownloadTools.launchOrInstall(this, WebConfig.getBrowserPackageName(this));
                break;
            }
            case R.id.ly_nav_history:
                drawerLayout.closeDrawers();
                // History is selected through the same TabSelectEvent path used by other screens,
                // so the red dot is cleared there too.
                EventBus.getDefault().post(new TabSelectEvent(1));
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击历史", "");
                break;
            case R.id.ly_nav_howto: {
                drawerLayout.closeDrawers();
                // How-to always jumps to the first tab and posts a HowToEvent carrying the module
                // number; module values other than 0 and 1 do nothing here.
                switch (User.getInstance(this).getCurrentModule()) {
                    case 0: {
                        viewPager.setCurrentItem(0);
                        EventBus.getDefault().post(new HowToEvent(0));
                        Analytics.logEventWithParam(this, "首页-抽屉", "点击查看howtoInstagram");
                        break;
                    }
                    case 1: {
                        viewPager.setCurrentItem(0);
                        EventBus.getDefault().post(new HowToEvent(1));
                        Analytics.logEventWithParam(this, "首页-抽屉", "点击查看howtoFacebook");
                        break;
                    }
                }
                break;
            }
            case R.id.ly_nav_video_editor:
                drawerLayout.closeDrawers();
                // The editor entry starts the installed app when it has a launch intent, and falls
                // back to its store page both when that intent is null and when the app is not
                // installed.
                if (DownloadTools.isPackageInstalled(this, "com.music.examplevendor")) {
                    Intent appIntent = this.getPackageManager().getLaunchIntentForPackage("com.music.examplevendor");
                    if (appIntent != null) {
                        startActivity(appIntent);
                    } else {
                        MarketLauncher.getInstance().openUrl(this, "https://play.google.com/store/apps/details?id=com.music.examplevendor");
                    }
                } else {
                    MarketLauncher.getInstance().openUrl(this, "https://play.google.com/store/apps/details?id=com.music.examplevendor");
                }
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击video editor", "");
                break;
            case R.id.ly_nav_video_player:
                drawerLayout.closeDrawers();
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击video player", "");
                DownloadTools.launchOrInstall(this, "com.examplevendor.galaxymusic");
                break;
            case R.id.ly_nav_music_player:
                drawerLayout.closeDrawers();
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击music player", "");
                DownloadTools.launchOrInstall(this, "dama.sade.version");
                break;
            case R.id.ly_nav_setting:
                drawerLayout.closeDrawers();
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                Analytics.logEventWithLabel(this, "首页-抽屉", "点击Setting", "");
                break;
            // Reachable only in debug mode, since versionText is the only view that gets this
            // listener.
            case R.id.tv_version:
                showAdTypeDialog();
                break;
        }
    }

    /**
     * 切换模块
     *
     * @param targetModule instagram or facebook
     */
    private void switchModule(int targetModule) {
        // 无需真正切换
        if (User.getInstance(this).getCurrentModule() == targetModule) {
            // Same module: the only action is moving from the history tab back to the first tab;
            // both cases select index 0.
            if (viewPager.getCurrentItem() == 1) {
                switch (targetModule) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
            return;
        }

        // A real switch persists the new module before restarting, because the rebuilt screen
        // reads it from User to choose its first tab.
        User.getInstance(this).setCurrentModule(targetModule);
        User.getInstance(this).save(this);
        relaunchWithEmptyActivity();
    }

    private void relaunchWithEmptyActivity() {
        // After 36 ms, flags a reboot through DownloadUtils, starts EmptyActivity and finishes
        // this activity. The runnable goes through messageHandler, so onDestroy can cancel it if
        // it is still pending.
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DownloadUtils.setRebooting();
                Intent intent = new Intent(MainActivity.this, EmptyActivity.class);
                startActivity(intent);
                finish();
            }
        }, 36);
    }

    private void startFloatService() {
        // The service is started only before Oreo; on Oreo and later this method does nothing. A
        // failure is reported to analytics instead of crashing start-up.
        if (!DownloadUtils.isOreoOrLater()) {
            try {
                // 开启service
                Intent serviceIntent = new Intent(this, FloatWindowService.class);
                startService(serviceIntent);
            } catch (Exception e) {
                Analytics.logError(this, "maintab-initservice-2", e, false);
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabSelectEvent event) {
        // The null check covers events that arrive before initView has assigned the pager;
        // selecting index 1 also clears a pending red dot.
        if (viewPager != null) {
            viewPager.setCurrentItem(event.value);
            if (event.value == 1 && User.getInstance(this).isShowRedDot()) {
                EventBus.getDefault().post(new RedDotEvent(false));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        // Any CloseEvent posted elsewhere finishes this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedDotEvent event) {
        // A false flag also persists the cleared state, while true only shows the dot. The history
        // tab gets a custom view inflated on first use, and later events reuse it.
        try {
            if (!event.flag) {
                User.getInstance(this).setShowRedDot(false);
                User.getInstance(this).save(this);
            }

            TabLayout.Tab tab = tabLayout.getTabAt(1);
            View customView = tab.getCustomView();
            if (customView == null) {
                customView = LayoutInflater.from(this).inflate(R.layout.tab_layout_reddot, null);
                customView.findViewById(R.id.red_dot).setVisibility(event.flag ? View.VISIBLE : View.GONE);
                tab.setCustomView(customView);
            } else {
                customView.findViewById(R.id.red_dot).setVisibility(event.flag ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FloatWindowTouchEvent event) {
        // A touch on the float window forces module 0, which restarts the screen if another module
        // was active.
        if (viewPager != null) {
            PrettyLogger.log("touch float window event");
            switchModule(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideGuideEvent event) {
        // The dots are hidden only once the drawer and both dot views have been bound in initView.
        if (drawerLayout != null && navRedDot != null && facebookRedDot != null) {
            navRedDot.setVisibility(View.GONE);
            facebookRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the history title only when the tab has a custom view, which the RedDotEvent handler
     * installs; without one the call changes nothing.
     */
    private void updateTabColor(boolean isHistory) {
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView titleTv = customView.findViewById(R.id.title);
                titleTv.setTextColor(isHistory ? getResources().getColor(R.color.colorTabSelected) : getResources().getColor(R.color.colorTab));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        DebugLog.log(this, "退出程序");
    }

    // 反馈邮件，添加设备信息
    private String buildDeviceInfo() {
        // Builds a parenthesised device summary after the feedback text, e.g. "(App 1.2,Model X,OS
        // v8.0,Screen 1080x1920, en _ US, GMT)". If something throws, the text built up to that
        // point is returned.
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("\n\n");
            sb.append(getString(R.string.feedback_mail_text));
            sb.append("(App " + DownloadTools.getVersionName(this));
            sb.append(",Model " + Build.MODEL);
            sb.append(",OS v" + Build.VERSION.RELEASE);
            sb.append(",Screen ");
            sb.append(getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels);

            sb.append(", ");
            Locale locale = getResources().getConfiguration().locale;
            sb.append(locale.getLanguage() + " _ " + locale.getCountry());

            sb.append(", ");
            sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

            sb.append(")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In module 1 on the first tab, Back first goes to the FacebookFragment, and a consumed
        // press returns true at once. Otherwise, Oreo and later move the task to the back, while
        // earlier versions tear down through exitApp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DebugLog.log(this, "onKeyDown , current tab = " + viewPager.getCurrentItem());

            // 先处理facebookfragment，处理back事件
            if (User.getInstance(this).getCurrentModule() == 1 && viewPager.getCurrentItem() == 0) {
                FacebookFragment fragment = null;
                // Picks the first FacebookFragment among the fragments the manager holds, skipping
                // null entries.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        if (f != null && f instanceof FacebookFragment) {
                            fragment = (FacebookFragment) f;
                            break;
                        }
                    }
                }

                if (fragment != null) {
                    boolean consume = fragment.handleBackPress();
                    if (consume) {
                        return true;
                    }
                }

                if (DownloadUtils.isOreoOrLater()) {
                    moveTaskToBack(true);
                } else {
                    exitApp();
                }
            } else {
                if (DownloadUtils.isOreoOrLater()) {
                    moveTaskToBack(true);
                } else {
                    exitApp();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {

        // Clears shared state before finishing: cached support URLs, the unfinished task tracker,
        // the download service binding if it is idle, and the native ad view and manager.
        isMainShowing = false;

        // 清楚缓存url
        WebConfig.clearSupportUrls();

        UnfinishedTaskTracker.getInstance().reset();
        FileDownloader.getImpl().unBindServiceIfIdle();

        // destroy nativead
        NativeAdManager.getInstance().removeAdView();
        NativeAdManager.getInstance().destroy(MainActivity.this);

        finish();
    }

    /*
     * 显示广告弹框
     */
    private void showAdTypeDialog() {
        // Debug-only menu: the picked index opens either the card override list or the full-screen
        // override list.
        ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
        builder.setTitle("切换广告类型测试");
        builder.setItems(new String[]{"卡片", "全屏"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showCardAdDialog();
                        break;

                    case 1:
                        showFullAdDialog();
                        break;

                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showCardAdDialog() {
        ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
        builder.setTitle("切换卡片测试");
        builder.setItems(new String[]{"所有广告", "Admob Advance", "Baidu", "VK", "Self"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Index 0 stores an empty string, which refreshAdTestInfo treats as no override;
                // the other entries store fixed array strings of ad source codes.
                String value = "";
                switch (which) {
                    case 0:
                        value = "";
                        break;
                    case 1:
                        value = "[\"a-n-h\",\"a-n-r\"]";
                        break;
                    case 2:
                        value = "[\"du\"]";
                        break;
                    case 3:
                        value = "[\"vk\"]";
                        break;
                    case 4:
                        value = "[\"s\"]";
                        break;
                }
                User.getInstance(MainActivity.this).setBigCard(value);
                User.getInstance(MainActivity.this).save(MainActivity.this);
                refreshAdTestInfo();
                // The saved override is shown in the label right away, and the toast asks the
                // tester to kill the app so cached ads are cleared.
                ToastUtils.showToast(MainActivity.this, "广告已切换，请杀死程序以清除缓存，再测试", Toast.LENGTH_LONG);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showFullAdDialog() {
        ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
        builder.setTitle("切换全屏测试");
        builder.setItems(new String[]{"所有广告", "Admob", "VK"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Same scheme as the card dialog, but the choice is saved through setFull for
                // full-screen ads.
                String value = "";
                switch (which) {
                    case 0:
                        value = "";
                        break;
                    case 1:
                        value = "[\"a-i-h\",\"a-i-r\"]";
                        break;
                    case 2:
                        value = "[\"vk\"]";
                        break;
                }
                User.getInstance(MainActivity.this).setFull(value);
                User.getInstance(MainActivity.this).save(MainActivity.this);
                refreshAdTestInfo();
                ToastUtils.showToast(MainActivity.this, "广告已切换，请杀死程序以清除缓存，再测试", Toast.LENGTH_LONG);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Rebuilds the debug label: the version, then one line per non-empty override, e.g. a card
     * override adds a line starting with its label followed by the stored array string.
     */
    private void refreshAdTestInfo() {
        if (versionText != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(DownloadTools.getVersionName(this)).append("\n");
            if (!TextUtils.isEmpty(User.getInstance(this).getBigCard())) {
                sb.append("卡片 ").append(User.getInstance(this).getBigCard()).append("\n");
            }
            if (!TextUtils.isEmpty(User.getInstance(this).getFull())) {
                sb.append("全屏 ").append(User.getInstance(this).getFull()).append("\n");
            }
            versionText.setText(sb.toString());
        }
    }
}
