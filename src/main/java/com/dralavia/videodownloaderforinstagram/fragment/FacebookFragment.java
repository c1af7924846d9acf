/*
 * Shows the mobile Facebook site in a WebView inside a fragment and passes video links found while
 * browsing to DownloadDialogManager. The state field selects one of three screens: help, web or
 * network error. refreshState reads it after each change, and the value is kept across recreation
 * through the saved bundle. Links reach the download dialog through shouldOverrideUrlLoading,
 * onLoadResource, the FBDownloader JavaScript bridge and the DownloadListener. The first three go
 * through sendDownloadMessage, so messageHandler opens the dialog on the main thread. Lifecycle
 * callbacks pause, resume and tear down the WebView, and a menu item clears cookies and cache to
 * log out.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.common.ConfigLoader;
import com.dralavia.videodownloaderforinstagram.common.ThemedAlertDialog;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DownloadDialogManager;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.Analytics;
import unnamed.DebugLog;
import unnamed.WebConfig;
import unnamed.CrashReporter;
import unnamed.PrettyLogger;
import unnamed.HowToEvent;
import unnamed.LocalFileRegistry;

/**
 * Serves as the click listener for the navigation, login, refresh and settings views it binds.
 * onClick dispatches on the view id.
 */
public class FacebookFragment extends Fragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * State codes held in state. None of them is 0, so onCreateView and refreshState treat 0 as
     * "not chosen yet".
     */
    private final int STATE_HELP = 1;
    private final int STATE_WEB = 2;
    private final int STATE_ERROR = 3;

    /**
     * Stays 0 until refreshState resolves it, then holds one of the three codes.
     * onSaveInstanceState stores it so a recreated view returns to the same screen.
     */
    private int state;
    private final int defaultState = STATE_HELP;

    /**
     * These views are looked up lazily, and null means not fetched yet. The show and hide helpers
     * branch on that. onDestroyView clears these fields so a new root view gets fresh lookups.
     */
    private RelativeLayout helpLayout;
    private LinearLayout networkErrorLayout;
    private RelativeLayout webViewLayout;
    private Button loginButton;

    private View rootView;

    /**
     * Handles only what == 1, where obj carries the link. Handling here keeps dialog work off the
     * JavaScript bridge thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case 1:
                    String downloadLink = msg.obj.toString();
                    // An empty link, or a WebView already destroyed when the message arrives,
                    // drops the message. The dialog needs the current page URL and title from the
                    // WebView.
                    if (!TextUtils.isEmpty(downloadLink) && webView != null) {
                        DownloadDialogManager.getInstance().handleDownloadUrl(getActivity(), downloadLink, webView.getUrl(),
                                webView.getTitle());
                        // The first delivered link sets and saves the User flag. On a later fresh
                        // start, refreshState sees the flag and opens straight into the web screen
                        // instead of help.
                        if (!User.getInstance(getContext()).isHasShowFacebookVideoDialog()) {
                            User.getInstance(getContext())
                                    .setHasShowFacebookVideoDialog(true);
                            User.getInstance(getContext()).save(getContext());
                        }
                    }
                    break;

            }
        }

        ;
    };

    /**
     * Creates a fragment with the given index in its arguments.
     */
    public static FacebookFragment newInstance(final int index) {
        FacebookFragment fragment = new FacebookFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment and no action or
        // logout item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        rootView = inflater.inflate(R.layout.fragment_facebook, null);
        // onCreateView runs again each time the view is rebuilt, but unregistering only happens in
        // onDestroy. The guard prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing key reads as 0 from getInt. In that case state is left unchanged and
        // refreshState picks a default.
        if (savedInstanceState != null) {
            int saveState = savedInstanceState.getInt("state");
            if (saveState != 0) {
                state = saveState;
            }
        }
        refreshState();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state", state);
    }

    /**
     * Shows the screen for the current state. If the root view or activity is missing, it passes a
     * reason string to DownloadUtils.rebootApp and does nothing else. A state of 0 is resolved
     * once: STATE_WEB when the User video-dialog flag is set, otherwise STATE_HELP.
     */
    private void refreshState() {
        if (rootView == null || getActivity() == null) {
            DownloadUtils.rebootApp(getActivity(), (rootView == null ? "facebook fragment view=null" :
                    "facebook getActivity = null"));
            return;
        }
        if (state == 0) {
            if (User.getInstance(getContext()).isHasShowFacebookVideoDialog()) {
                state = STATE_WEB;
            } else {
                state = defaultState;
            }
        }
        // Values other than the three codes change nothing on screen.
        switch (state) {
            case STATE_WEB:
                showWebState();
                break;
            case STATE_HELP:
                showHelpState();
                break;
            case STATE_ERROR:
                showNetworkErrorLayout();
                break;
        }
    }

    /**
     * The first call after the view is built inflates the help layout and binds the login button.
     * It also loads the four help images with Glide and formats three titles. Later calls only
     * toggle visibility. The menu is invalidated because the logout item is only added in the web
     * and error states.
     */
    private void showHelpState() {
        if (webViewLayout == null || loginButton == null) {
            // Called before the lookups so the help views exist in rootView when findViewById
            // runs. It is called again below for the case where everything is already built.
            showHelpLayout();
            webViewLayout = rootView.findViewById(R.id.web_view_layout);
            loginButton = rootView.findViewById(R.id.login_facebook);
            loginButton.setOnClickListener(this);
            Glide.with(this).load(R.drawable.facebook_help_1).into((ImageView) rootView.findViewById(R.id.facebook_help_1_image));
            Glide.with(this).load(R.drawable.facebook_help_2).into((ImageView) rootView.findViewById(R.id.facebook_help_2_image));
            Glide.with(this).load(R.drawable.facebook_help_3).into((ImageView) rootView.findViewById(R.id.facebook_help_3_image));
            Glide.with(this).load(R.drawable.facebook_help_4).into((ImageView) rootView.findViewById(R.id.facebook_help_4_image));
            // Title
            setHighlightedTitle((TextView) rootView.findViewById(R.id.facebook_help_1_title), R.string.facebook_help_1, R.string.browser_facebook);
            setHighlightedTitle((TextView) rootView.findViewById(R.id.facebook_help_2_title), R.string.facebook_help_2_new, R.string.facebook_help_2_sub);
            setHighlightedTitle((TextView) rootView.findViewById(R.id.facebook_help_4_title), R.string.facebook_help_4, R.string.nav_download);
        }
        showHelpLayout();
        webViewLayout.setVisibility(View.GONE);
        refreshOptionsMenu();
    }

    /**
     * Formats the content string with the upper-cased sub string as its argument, then colors and
     * bolds the first match of that sub text. Example: with sub "DOWNLOAD" and content "Tap %1$s",
     * the text becomes "Tap DOWNLOAD" and the spans cover characters 4 to 12.
     */
    private void setHighlightedTitle(TextView titleTextView, int content, int subContent) {
        try {
            String sub = getString(subContent).toUpperCase();
            String helpText = getString(content, sub);
            SpannableString spannable = new SpannableString(helpText);
            // The sub text is compiled as a regular expression, so characters such as dots or
            // parentheses in it act as regex syntax. A pattern that fails to compile ends in the
            // catch, which sets the plain formatted text.
            Pattern p = Pattern.compile(sub);
            Matcher m = p.matcher(helpText);
            if (m.find()) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#01579B")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTextView.setText(spannable);
            } else {
                titleTextView.setText(helpText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            titleTextView.setText(getString(content, getString(subContent).toUpperCase()));
        }
    }

    /**
     * Builds the WebView once per root view. It creates the view in code, adds it to the
     * container, configures JavaScript, user agent, cookies and the three client objects, then
     * loads HOME_URL. Later calls only switch visibility. If construction throws, the user's
     * current module is reset to 0 and saved, the problem is reported and the activity is
     * finished.
     */
    private void showWebState() {
        if (webViewLayout == null || webView == null) {
            webViewLayout = rootView.findViewById(R.id.web_view_layout);
            progressBar = rootView.findViewById(R.id.progress_bar);
            RelativeLayout webViewContainer = rootView.findViewById(R.id
                    .web_view_container);
            try {
                // WebView construction is guarded against both Exception and Error. Only the
                // Exception branch logs through Analytics, and only the Error branch reports to
                // CrashReporter.
                webView = new WebView(getContext());
            } catch (Exception e) {
                User.getInstance(getContext()).setCurrentModule(0);
                User.getInstance(getContext()).save(getContext());
                e.printStackTrace();
                Analytics.logError(getContext(), "facebook fragment webView exception", e, false);
                getActivity().finish();
                return;
            } catch (Error e) {
                User.getInstance(getContext()).setCurrentModule(0);
                User.getInstance(getContext()).save(getContext());
                e.printStackTrace();
                getActivity().finish();
                CrashReporter.getInstance().report(getContext(), e);
                return;
            }
            webView.setVerticalScrollBarEnabled(false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);
            // MATCH_PARENT in both directions makes the WebView fill web_view_container.
            webViewContainer.addView(webView);
            try {
                // Software layering is applied only on API 16 exactly. The try keeps a failure
                // here from stopping the rest of the setup.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Settings
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Exposes VideoJsInterface to page scripts as FBDownloader. Its processVideo is the
            // JavaScript route for download links, and it only works while JavaScript is enabled.
            webView.addJavascriptInterface(new VideoJsInterface(), "FBDownloader");
            try {
                // setRenderPriority is deprecated on newer API levels. A failure here is printed
                // and setup continues.
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // The agent is logged before and after replacement so both the default and the chosen
            // value appear in the logs.
            DebugLog.log(getContext(), "really user agent = " + webSettings.getUserAgentString());
            PrettyLogger.log("really user agent = " + webSettings.getUserAgentString());
            // A non-empty user agent from WebConfig takes priority. Otherwise the string from
            // ConfigLoader.getQuaternaryKey is used.
            if (TextUtils.isEmpty(WebConfig.getUserAgent(getContext()))) {
                webSettings.setUserAgentString(ConfigLoader.getQuaternaryKey(getContext()));
            } else {
                webSettings.setUserAgentString(WebConfig.getUserAgent(getContext()));
            }
            DebugLog.log(getContext(), " user agent = " + webSettings.getUserAgentString());
            PrettyLogger.log(" user agent = " + webSettings.getUserAgentString());
            try {
                // CookieSyncManager must be created before its getInstance is used. Third-party
                // cookies can only be set from API 21, hence the Lollipop check.
                CookieSyncManager.createInstance(getContext());
                CookieManager.getInstance().setAcceptCookie(true);
                CookieSyncManager.getInstance().startSync();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // webViewClient
            webView.setWebViewClient(new BrowserWebViewClient());
            // webChromeClient
            webView.setWebChromeClient(new ProgressChromeClient());
            // downloadListener
            webView.setDownloadListener(new DownloadStartListener());
            // Re-enables images and JavaScript in case pauseWebView ran earlier, and calls
            // onResume on the new view.
            resumeWebView();
            webView.loadUrl(HOME_URL);
            webView.loadUrl(HOME_URL);
        }
        // Runs on every call, including when the WebView already existed, so coming from help or
        // error hides those screens.
        hideHelpLayout();
        hideNetworkErrorLayout();
        webViewLayout.setVisibility(View.VISIBLE);
        // Binds the navigation listeners on first use. Icon state is updated separately by
        // updateNavigationIcons.
        initNavigation();
        refreshOptionsMenu();
    }

    /**
     * Set by initNavigation. Null means the navigation bar has not been wired yet.
     */
    private ImageView backButton, forwardButton;

    private void initNavigation() {
        if (backButton == null || forwardButton == null) {
            backButton = rootView.findViewById(R.id.navigation_back);
            forwardButton = rootView.findViewById(R.id.navigation_forward);
            // 初始化OnClickListener
            rootView.findViewById(R.id.nav_back_layout).setOnClickListener(this);
            rootView.findViewById(R.id.nav_forward_layout).setOnClickListener(this);
            rootView.findViewById(R.id.nav_refresh_layout).setOnClickListener(this);
            rootView.findViewById(R.id.nav_home_layout).setOnClickListener(this);
        }
    }

    /**
     * Shows the checked arrow drawable for each direction the WebView can move in, and the plain
     * drawable otherwise. It does nothing until both initNavigation and showWebState have set
     * their views.
     */
    private void updateNavigationIcons() {
        if (backButton == null || forwardButton == null || webView == null) {
            return;
        }
        // backward navigation icon
        if (webView.canGoBack()) {
            backButton.setImageResource(R.drawable
                    .ic_keyboard_arrow_left_black_24dp_checked);
        } else {
            backButton.setImageResource(R.drawable
                    .ic_keyboard_arrow_left_black_24dp);
        }
        // forward navigation icon
        if (webView.canGoForward()) {
            forwardButton.setImageResource(R.drawable
                    .ic_keyboard_arrow_right_black_24dp_checked);
        } else {
            forwardButton.setImageResource(R.drawable
                    .ic_keyboard_arrow_right_black_24dp);
        }
    }

    // false when the fragment was paused before the page finished loading
    private boolean pageLoaded;

    /**
     * Resumes the WebView. If onPause recorded an unfinished load, it reloads the page. pageLoaded
     * is then set true, so one interrupted load causes one reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
        if(pageLoaded ==false && webView !=null){
            webView.reload();
        }
        pageLoaded = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWebView();
        // A visible progress bar below 100 marks the load as interrupted. Example: pausing at 60
        // percent sets pageLoaded false, and the next onResume reloads. A finished page has its
        // bar hidden, so it is not reloaded.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE && progressBar.getProgress() < 100){
            pageLoaded = false;
        }
    }

    /**
     * Unregisters from EventBus, clears Glide's memory cache, destroys the WebView if it still
     * exists and clears WebView internals through clearConfigCallback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Glide.get(getContext()).clearMemory();
        destroyWebView();
        clearConfigCallback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets its own layouts and WebView: refreshState builds them again.
        destroyWebView();
        helpLayout = null;
        networkErrorLayout = null;
        webViewLayout = null;
        loginButton = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_layout:
                Analytics.logEventWithLabel(getContext(), "facebook_web", "click back", "");
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        updateNavigationIcons();
                    }
                }
                break;
            case R.id.nav_forward_layout:
                Analytics.logEventWithLabel(getContext(), "facebook_web", "click forward", "");
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        updateNavigationIcons();
                    }
                }
                break;
            // Refresh and home first force STATE_WEB through refreshState, which builds the
            // WebView if needed, and only then call reload or loadUrl on it. The refresh id
            // belongs to the network error layout, so this is how the error screen returns to the
            // browser.
            case R.id.nav_refresh_layout:
            case R.id.refresh:
                Analytics.logEventWithLabel(getContext(), "facebook_web", "click refresh", "");
                state = STATE_WEB;
                refreshState();
                webView.reload();
                updateNavigationIcons();
                break;
            case R.id.nav_home_layout:
                Analytics.logEventWithLabel(getContext(), "facebook_web", "click home", "");
                state = STATE_WEB;
                refreshState();
                // History is cleared so going back does not lead to pages visited before going
                // home.
                webView.clearHistory();
                webView.loadUrl(HOME_URL);
                updateNavigationIcons();
                break;
            // Login only switches to the web state. On first build, that state loads HOME_URL.
            case R.id.login_facebook:
                state = STATE_WEB;
                refreshState();
                Analytics.logEventWithLabel(getContext(), "facebook_web", "click login facebook", "");
                break;
            // Opens the system Wi-Fi settings from the error screen in a new task. If no activity
            // handles the intent, the exception is caught and only printed.
            case R.id.setting:
                Analytics.logEventWithLabel(getContext(), "facebook_web", "click setting", "");
                try {
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(wifiSettingsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns true for every item, including MENU_ID_ACTION, so the selection is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_ID_LOGOUT:
                try {
                    Analytics.logEventWithLabel(getContext(), "facebook_web", "click menu exit", "");
                    // Asks for confirmation before clearWebData removes cookies and cache.
                    // Failures while building or showing the dialog are reported instead of
                    // crashing.
                    ThemedAlertDialog.ThemedAlertDialogBuilder builder = new
                            ThemedAlertDialog.ThemedAlertDialogBuilder(getContext());
                    builder.setMessage(getString(R.string.log_out_facebook));
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics.logEventWithLabel(getContext(), "facebook_web", "click menu exit ok", "");
                            clearWebData();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.getInstance().report(getContext(), e);
                }
                break;
        }
        return true;
    }

    /**
     * Start page for the web state. Home, logout and empty override URLs also load it.
     */
    private final String HOME_URL = "https://m.facebook.com";

    /**
     * Checks the parsed host rather than a substring: it accepts facebook.com and any subdomain.
     * Example: m.facebook.com passes, notfacebook.com fails, and a URL with no host returns false.
     */
    private static boolean isFacebookUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("facebook.com") || host.endsWith(".facebook.com");
    }

    /**
     * Makes the host call onCreateOptionsMenu again so the logout item matches the current state.
     */
    private void refreshOptionsMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Ids counted from Menu.FIRST: one for the action item and the next for logout.
     */
    private final int MENU_ID_ACTION = Menu.FIRST;
    private final int MENU_ID_LOGOUT = Menu.FIRST + 1;

    /**
     * Runs again on each invalidate. The action item is always shown and set up by
     * DownloadUtils.setupLightHouseMenu. Logout is added only in the web and error states.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isAdded()) {
            return;
        }
        MenuItem actionItem = menu.add(Menu.NONE, MENU_ID_ACTION, Menu.NONE, "");
        MenuItemCompat.setShowAsAction(actionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        DownloadUtils.setupLightHouseMenu(getActivity(), actionItem);
        // Log Out
        if (state == STATE_WEB || state == STATE_ERROR) {
            MenuItem logoutItem = menu.add(Menu.NONE, MENU_ID_LOGOUT, Menu.NONE, R.string.log_out);
            logoutItem.setIcon(R.drawable.ic_exit_to_app_black_24dp);
            MenuItemCompat.setShowAsAction(logoutItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Wraps the link in a what == 1 message for messageHandler. This moves calls from the
     * JavaScript bridge, which arrive on a WebView background thread, onto the handler's thread.
     */
    private void sendDownloadMessage(String downloadLink) {

        // Show download dialog
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = downloadLink;
        messageHandler.sendMessage(msg);
    }

    private class BrowserWebViewClient extends WebViewClient {

        /**
         * Returns true in every branch, so the WebView never navigates by itself. An empty URL
         * loads HOME_URL. A URL is loaded by hand only if it is on a Facebook host and has no
         * "u=http" in it; other URLs are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PrettyLogger.log("ovrride url = " + url);
            if (TextUtils.isEmpty(url)) {
                webView.loadUrl(HOME_URL);
                updateNavigationIcons();
            } else if (url.toLowerCase().contains(".mp4")) {
                String extension = DownloadTools.getUrlExtension(url);
                if (TextUtils.isEmpty(extension)) {
                    // The "u=http" test stops Facebook URLs that carry another http address in a u
                    // parameter from being followed.
                    if(isFacebookUrl(url) && !( url.toLowerCase().contains("u=http"))){
                        view.loadUrl(url);
                        updateNavigationIcons();
                    }
                } else {
                    Analytics.logEventWithParam(getContext(), "facebook_web", "download from should override " +
                            "url loading");
                    sendDownloadMessage(url);
                    PrettyLogger.log(" url = " + url);
                }
            }else if (  isFacebookUrl(url) && !( url.toLowerCase().contains("u=http"))   ) {
                view.loadUrl(url);
                updateNavigationIcons();
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            PrettyLogger.log("onPageFinished onPageLog = " + url);
            progressBar.setVisibility(View.GONE);
            updateNavigationIcons();
            // After a Facebook-host page finishes, the string from ConfigLoader.getPrimaryKey is
            // loaded into the WebView as a URL.
            if (webView != null && isFacebookUrl(webView.getUrl())) {
                webView.loadUrl(ConfigLoader.getPrimaryKey(getContext()));
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // Runs for each resource fetched while the current page is on a Facebook host.
            // Resource URLs containing .mp4 go to the download dialog. The secondary and tertiary
            // ConfigLoader strings are then loaded into the WebView for each such resource,
            // whether or not it is a video.
            if (webView != null && isFacebookUrl(webView.getUrl())) {

                if (!TextUtils.isEmpty(url) && url.contains(".mp4")) {
                    Analytics.logEventWithParam(getContext(), "facebook_web", "download from onLoadResource");
                    PrettyLogger.log("download from onLoadResource url = " + url);
                    sendDownloadMessage(url);
                }
                webView.loadUrl(ConfigLoader.getSecondaryKey(getContext()));
                webView.loadUrl(ConfigLoader.getTertiaryKey(getContext()));
            }
        }

        /**
         * A reported load error switches to STATE_ERROR. refreshState then shows the error layout,
         * whose refresh button leads back to STATE_WEB through onClick.
         */
        @Override
        public void onReceivedError(WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            Analytics.logEventWithParam(getContext(), "facebook_web", "on received error code = " + errorCode);
            state = STATE_ERROR;
            refreshState();
            PrettyLogger.log("no received error errorCode =" + errorCode + " , des = "
                    + description + " , url = " + failingUrl);
        }

    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
                updateNavigationIcons();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            PrettyLogger.log("webView title = " + title);
            updateNavigationIcons();
        }
    }

    /**
     * Page scripts call processVideo through the FBDownloader name. The link goes to
     * sendDownloadMessage, and the id only appears in the log.
     */
    private class VideoJsInterface {

        @JavascriptInterface
        public void processVideo(String downloadLink, String id) {
            sendDownloadMessage(downloadLink);
            Analytics.logEventWithParam(getContext(), "facebook_web", "download from java script");
            PrettyLogger.log("java script downloadLink = " + downloadLink + "...id = " + id);
        }

    }

    private class DownloadStartListener implements DownloadListener {

        /**
         * Only URLs for which getUrlExtension returns an extension get the file dialog. The file
         * type is looked up by that extension.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long size) {
            PrettyLogger.log("url = " + url);
            PrettyLogger.log("userAgent = " + userAgent);
            PrettyLogger.log("contentDisposition = " + contentDisposition);
            PrettyLogger.log("mimetype = " + mimetype);

            PrettyLogger.log("size = " + Formatter.formatFileSize(getContext(), size));
            // A URL without an extension is only logged. Unlike the other routes, this one passes
            // the mimetype and content disposition, and calls showDownloadDialog directly instead
            // of going through messageHandler.
            String extension = DownloadTools.getUrlExtension(url);
            if (!TextUtils.isEmpty(extension)) {
                int fileType = LocalFileRegistry.getInstance().getFileType(extension);
                DownloadDialogManager.getInstance().showDownloadDialog(getActivity(), url, webView.getUrl(),
                        fileType, mimetype, contentDisposition, webView.getTitle());
                Analytics.logEventWithParam(getContext(), "facebook_web", "download from intent listener");
            }
        }
    }

    /**
     * webview暂停
     */
    private void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            // Images and JavaScript are switched off while paused, except JavaScript on API 18,
            // which stays on. resumeWebView reverses both under the same version check.
            webView.getSettings().setLoadsImagesAutomatically(false);
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
        }
    }

    /**
     * webview恢复
     */
    private void resumeWebView() {
        if (webView != null) {
            webView.onResume();
            webView.getSettings().setLoadsImagesAutomatically(true);
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
    }

    /**
     * 销毁webview
     */
    private void destroyWebView() {
        // Detaches the view from its parent, clears cache and history, destroys it and then nulls
        // the field. After that, updateNavigationIcons, handleBackPress and the null checks
        // elsewhere see no WebView. If any step throws, the exception is printed and the field
        // keeps its value.
        if (webView != null) {
            try {
                webView.removeAllViews();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.setTag(null);
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除cookie
     */
    private void clearWebData() {
        // From Lollipop on, cookie removal is asynchronous, so clearing the cache and reloading
        // HOME_URL wait in the callback. Older versions remove cookies synchronously and continue
        // at once, and only when a WebView exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    clearCacheAndReload((Boolean) value);
                }

                public void clearCacheAndReload(Boolean isClear) {
                    if (webView != null) {
                        webView.clearCache(true);
                        webView.clearHistory();
                        webView.loadUrl(HOME_URL);
                        updateNavigationIcons();
                    }
                }
            });
        } else {
            if (webView != null) {
                CookieManager.getInstance().removeAllCookie();
                webView.clearCache(true);
                webView.clearHistory();
                webView.loadUrl(HOME_URL);
                updateNavigationIcons();
            }
        }
    }

    private void showHelpLayout() {
        // On first show, DownloadUtils.showView receives the sub and layout ids, and helpLayout is
        // then looked up by id. Later calls only change visibility.
        if (helpLayout == null) {
            DownloadUtils.showView(rootView, R.id.help_layout_sub, R.id.help_layout);
            helpLayout = rootView.findViewById(R.id.help_layout);
        } else {
            helpLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideHelpLayout() {
        // Before helpLayout has been fetched, hiding goes through DownloadUtils.hideView with the
        // same pair of ids.
        if (helpLayout == null) {
            DownloadUtils.hideView(rootView, R.id.help_layout_sub, R.id.help_layout);
        } else {
            helpLayout.setVisibility(View.GONE);
        }
    }

    private void showNetworkErrorLayout() {
        if (networkErrorLayout == null) {
            DownloadUtils.showView(rootView, R.id.network_error_layout_sub, R
                    .id.network_error_layout);
            networkErrorLayout = rootView.findViewById(R.id
                    .network_error_layout);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        // The listeners are bound each time the error screen is shown, so the views from a newly
        // shown error layout also get them.
        rootView.findViewById(R.id.setting).setOnClickListener(this);
        rootView.findViewById(R.id.refresh).setOnClickListener(this);
    }

    private void hideNetworkErrorLayout() {
        if (networkErrorLayout == null) {
            DownloadUtils.hideView(rootView, R.id.network_error_layout_sub, R
                    .id.network_error_layout);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
        }
    }


    // Nulls the static sConfigCallback field of the WebView internals via reflection
    private void clearConfigCallback() {
        try {
            Field field = null;
            // Below API 16 the static field is reached through the types of mWebViewCore and
            // mBrowserFrame. From API 16 it is looked up on BrowserFrame by class name. Because
            // the field is static, it is set with a null target. Missing classes or fields throw,
            // and these are printed, as are Errors.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } else {
                field = Class.forName("android.webkit.BrowserFrame").getDeclaredField
                        ("sConfigCallback");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops only Glide's in-memory image cache. The WebView is not touched.
        Glide.get(getContext()).clearMemory();
    }


    /**
     * EventBus delivers this on the main thread. A HowToEvent with value 1 switches to the help
     * screen when the view exists. Other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HowToEvent event) {
        if (event.value == 1) {
            if (messageHandler != null && rootView != null) {
                state = STATE_HELP;
                refreshState();
                Analytics.logEventWithParam(getContext(), "facebook_web", "点击查看howtoFacebook");
            }
        }
    }

    /**
     * Lets the host route back presses to the WebView. It returns true after going back in
     * history. It returns false when there is no WebView or no history, so the caller handles the
     * press.
     */
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            DebugLog.log(getContext(), "webView can back");
            webView.goBack();
            updateNavigationIcons();
            return true;
        } else {
            DebugLog.log(getContext(), "webView " + (webView == null ? "is null" : "not null"));
            DebugLog.log(getContext(), "webView not can back");
            return false;
        }

    }
}
