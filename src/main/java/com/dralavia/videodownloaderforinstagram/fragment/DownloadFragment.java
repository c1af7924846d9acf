/*
 * Drives the screen where a user pastes or shares a post link, fetches that page over HTTP, parses
 * it into an HtmlVo, shows a preview card and offers download, repost and share actions for the
 * result. The fetch callbacks report back through messageHandler, and the download engine and
 * history store reach this class through EventBus subscribers that run on the main thread, so view
 * changes happen on the UI thread. htmlVo is the shared state: checkUrl stamps its url, parsePage
 * replaces it, and the menu, preview, progress handling and isDownloaded all read its type (0, 1
 * or 8) and its file paths. initData relies on the views found in initViews, and it builds the
 * menu, which also creates the first empty htmlVo that later calls need. Per-file progress comes
 * from DownloadTaskInfo events filtered to the current post, while the count of remaining tasks
 * comes from UnfinishedTaskTracker through sendProgress.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.activity.ImagePreActivity;
import com.dralavia.videodownloaderforinstagram.activity.MultiPreActivity;
import com.dralavia.videodownloaderforinstagram.base.BaseFragment;
import com.dralavia.videodownloaderforinstagram.common.EdittextPaste;
import com.dralavia.videodownloaderforinstagram.myview.FabMenu;
import com.dralavia.videodownloaderforinstagram.service.FloatWindowService;
import com.dralavia.videodownloaderforinstagram.service.LaunchFloatButton;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.dralavia.videodownloaderforinstagram.vo.HtmlVo;
import com.dralavia.videodownloaderforinstagram.vo.Note;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdEvent;
import unnamed.AppPrefs;
import unnamed.BannerAdManager;
import unnamed.ClipboardCheckEvent;
import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.DownloadTaskInfo;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.DrawerClosedEvent;
import unnamed.HideGuideEvent;
import unnamed.HistoryDao;
import unnamed.HistoryItem;
import unnamed.HowToEvent;
import unnamed.HtmlParser;
import unnamed.HttpHelper;
import unnamed.TabSelectEvent;
import unnamed.LongStringHolder;
import unnamed.PageCallback;
import unnamed.PermissionHelper;
import unnamed.PrettyLogger;
import unnamed.ShareUrlEvent;
import unnamed.ClipboardLinkEvent;
import unnamed.ToastUtils;
import unnamed.UnfinishedTaskTracker;
import unnamed.UnsupportedDownloadEvent;
import unnamed.WebConfig;
import unnamed.Analytics;

/**
 * Acts as the single click listener for the views registered in initViews and for the guide card;
 * onClick dispatches on the view id.
 */
public class DownloadFragment extends BaseFragment implements View.OnClickListener {
    private ScrollView scrollView;
    private TextView checkUrlTip, tagText;
    private CardView imageCard, facebookGuideCard, howToCard;
    private LinearLayout adLayout, loadingLayout, fabItemContainer, copyLayout;
    private RelativeLayout videoLayout, progressLayout;
    private ProgressBar progressBar;
    private EdittextPaste urlInput;
    private ImageView previewImage, multiIcon;
    private Button copyHashtagButton, copyAllButton;
    private TextView savedTipText, totalTaskText, progressText;
    private FloatingActionButton downloadFab;

    // 解析html返回的结果，用以下载和保存数据库（类型: 0 图片, 1 视频, 8 多个文件）
    private HtmlVo htmlVo;
    // 分享弹出菜单
    private FabMenu downloadMenu;
    /**
     * Version code that AppPrefs held before initData overwrote it with the current one;
     * MSG_SHOW_RESULT compares it with the current version to decide whether to hide the how-to
     * card.
     */
    private int savedVersion;

    /**
     * Each value is only a switch key in messageHandler; sendProgress always uses MSG_PROGRESS and
     * puts one of the PROGRESS_* kinds in arg2.
     */
    private final int MSG_SHOW_RESULT = 1;
    private final int MSG_SHOW_PAGE_FAIL = 2;
    private final int MSG_SHOW_UNSUPPORTED_URL = 3;
    private final int MSG_SHOW_IMAGE_SAVED_TIP = 4;
    private final int MSG_SHOW_VIDEO_SAVED_TIP = 5;
    private final int MSG_SCROLL_HINT = 8;
    private final int MSG_NETWORK_ERROR = 10;
    private final int MSG_NOT_FOUND = 11;
    private final int MSG_PROGRESS = 12;

    /**
     * Kinds carried in arg2 of a MSG_PROGRESS message: PROGRESS_NONE_LEFT is sent for a new
     * history item, PROGRESS_UPDATE for a LongStringHolder event, and PROGRESS_DONE for an
     * UnsupportedDownloadEvent or a completed download.
     */
    private final int PROGRESS_NONE_LEFT = 1;
    private final int PROGRESS_UPDATE = 2;
    private final int PROGRESS_DONE = 3;

    public DownloadFragment() {

    }

    /**
     * Passes type through the fragment arguments under the key "index", where it survives
     * recreation of the fragment by the framework.
     */
    public static DownloadFragment newInstance(int type) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt("index", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; the fetch callbacks, the menu and sendProgress post here so the
     * view work runs on that thread. Every message is dropped once the fragment is detached, since
     * getString and the views would no longer be usable.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {

                    case MSG_SHOW_RESULT:
                        if (isAdded()) {
                            // savedVersion keeps the value read before initData stored the current
                            // version, so after an upgrade the two stay unequal for this
                            // fragment's whole life and the how-to card is hidden on every result
                            // shown.
                            final int currentVersion = DownloadTools.getVersionCode(activityRef.get());
                            if (savedVersion != currentVersion) {
                                // 升级之后首次启动
                                hideHowTo();
                            }

                            // The card is reset to a neutral state before the type switch: saved
                            // tip hidden, card shown with a transparent image, and both the video
                            // badge and the multi-item icon hidden, so badges from the previous
                            // post do not carry over.
                            savedTipText.setVisibility(View.GONE);
                            imageCard.setVisibility(View.VISIBLE);

                            previewImage.setImageResource(R.drawable.bg_trans);
                            videoLayout.setVisibility(View.GONE);
                            multiIcon.setVisibility(View.GONE);

                            // Type 0 keeps both badges hidden, type 1 shows the video overlay, and
                            // type 8 shows the multi icon plus the video overlay only when the
                            // first note is a video; for type 8 noteArray must hold at least one
                            // note.
                            switch (htmlVo.getType()){
                                case 0:
                                    break;
                                case 1:
                                    videoLayout.setVisibility(View.VISIBLE);
                                    break;
                                case 8:
                                    multiIcon.setVisibility(View.VISIBLE);
                                    if(htmlVo.noteArray.get(0).isVideo()){
                                        videoLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }

                            // The FAB shows the share icon once isDownloaded finds every file of
                            // the post on disk, and the download icon otherwise.
                            if (isDownloaded()) {
                                downloadFab.setImageResource(R.drawable.ic_share_white_24dp);
                            } else {
                                downloadFab.setImageResource(R.drawable.ic_file_download_white_24dp);
                            }

                            // 缩略图
                            File file = new File(htmlVo.getImagePath(activityRef.get()));
                            // A thumbnail already saved on disk wins over the remote imageUrl; the
                            // remote load shows the transparent drawable both while loading and on
                            // error.
                            if (file.exists()) {
                                Glide.with(getContext()).load(file).into(previewImage);
                            } else {
                                Glide.with(getContext()).load(htmlVo.imageUrl).placeholder(R.drawable.bg_trans).error(R.drawable.bg_trans).into(previewImage);
                            }
                            // The copy row and title are hidden first and shown again only when
                            // there is a title, so an untitled post never shows the previous
                            // post's text; the hashtag button further needs a non-empty hashTag.
                            copyLayout.setVisibility(View.GONE);
                            tagText.setVisibility(View.GONE);
                            if(!TextUtils.isEmpty(htmlVo.title)){
                                copyLayout.setVisibility(View.VISIBLE);
                                tagText.setVisibility(View.VISIBLE);
                                // If building the colored hashtag text throws, the plain title is
                                // shown instead so the card still has text.
                                try {
                                    tagText.setText(DownloadUtils.getColorText(getContext(), htmlVo.title, htmlVo.hashTag));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tagText.setText(htmlVo.title);
                                }
                                copyAllButton.setVisibility(View.VISIBLE);
                                copyHashtagButton.setVisibility(TextUtils.isEmpty(htmlVo.hashTag) ? View.GONE : View.VISIBLE);
                            }

                            // The menu is rebuilt because its item set depends on the new post's
                            // type; then the spinner is hidden and a scroll to the card is queued
                            // 500 ms later by scrollDelayed.
                            setupDownloadMenu();
                            hideLoading();
                            scrollDelayed();

                            // Collapses the title to three lines in case a tap on it expanded it
                            // to 100 for an earlier post.
                            if (tagText != null) {
                                tagText.setMaxLines(3);
                            }
                        }
                        break;
                    // Shows a long snackbar anchored on the check-url tip, with a retry action
                    // that reads the clipboard again through pasteFromClipboard; if building the
                    // snackbar throws, a short toast with the same text is tried, and a second
                    // failure is only logged.
                    case MSG_NETWORK_ERROR:
                        try {
                            Snackbar snackbar = Snackbar
                                    .make(checkUrlTip, getString(R.string.toast_network_error), Snackbar.LENGTH_LONG);
                            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Analytics.logEventWithLabel(getContext(), "下载页面", "点击retry", "");
                                    pasteFromClipboard();
                                }
                            });
                            snackbar.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Analytics.logError(getActivity(), "DownloadFragment/snackBar", e, false);
                            try {
                                ToastUtils.showToast(activityRef.get().getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Analytics.logError(getActivity(), "DownloadFragment/toast network error", e, false);

                            }
                        }
                        break;

                    // Only the spinner and progress row are hidden here; onError and a too-short
                    // response follow this with MSG_NOT_FOUND or MSG_NETWORK_ERROR for the
                    // message, while a parse failure sends this alone.
                    case MSG_SHOW_PAGE_FAIL:
                        hideLoading();
                        progressLayout.setVisibility(View.GONE);
                        break;
                    // The progress row is hidden only for a single-video post; for a type 8 post
                    // it is left to the download progress events, which hide it once every note's
                    // file exists.
                    case MSG_SHOW_VIDEO_SAVED_TIP:
                        hideLoading();
                        if (htmlVo.getType() == 1) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        ToastUtils.showToast(activityRef.get().getApplicationContext(), getString(R.string.toast_video_save_finish), Toast.LENGTH_SHORT);
                        break;
                    // Same as the video case: the row is hidden only for a single-image post, and
                    // the toast is shown for every type.
                    case MSG_SHOW_IMAGE_SAVED_TIP:
                        hideLoading();
                        if (htmlVo.getType() == 0) {
                            progressLayout.setVisibility(View.GONE);
                        }

                        ToastUtils.showToast(activityRef.get().getApplicationContext(), getString(R.string.toast_img_save_finish), Toast.LENGTH_SHORT);
                        break;
                    // Marks the input text red; the paste button sets it back to black before
                    // pasting again.
                    case MSG_SHOW_UNSUPPORTED_URL:
                        hideLoading();

                        progressLayout.setVisibility(View.GONE);
                        urlInput.setTextColor(getResources().getColor(R.color.red));
                        ToastUtils.showToast(activityRef.get().getApplicationContext(), getString(R.string.support_download_from), Toast.LENGTH_SHORT);
                        break;
                    // Delayed target of scrollDelayed: clears focus from the input, then
                    // smooth-scrolls the page to 146 dp from the top, converted to pixels for the
                    // device.
                    case MSG_SCROLL_HINT:
                        urlInput.clearFocus();
                        scrollView.smoothScrollTo(0, DownloadTools.dpToPx(activityRef.get(), 146));
                        break;
                    case MSG_NOT_FOUND:
                        ToastUtils.showToast(activityRef.get().getApplicationContext(), getString(R.string.toast_404), Toast.LENGTH_LONG);
                        break;
                    case MSG_PROGRESS:
                        // arg1 is the unfinished-task count sampled when sendProgress ran, arg2
                        // the PROGRESS_* kind, and obj the post url or an empty string; the null
                        // checks drop a message that arrives before initViews found the views.
                        if (progressLayout == null || progressBar == null || progressText == null || totalTaskText == null) {
                            break;
                        }
                        int count = msg.arg1;
                        switch (msg.arg2){
                            case PROGRESS_NONE_LEFT:
                                // New task: zero unfinished tasks hides the row; otherwise the row
                                // is reset to 0% with the remaining count, but only when the
                                // task's url is the post on screen, so a task for another link
                                // never opens the row here.
                                if (count == 0) {
                                    progressLayout.setVisibility(View.GONE);
                                } else {
                                    if (msg.obj == null || !msg.obj.toString().equals(htmlVo.url)) {
                                        break;
                                    }

                                    progressLayout.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(0);
                                    progressText.setText("0%");
                                    totalTaskText.setText(getString(R.string.number_of_left, count));
                                }
                                break;
                            case PROGRESS_UPDATE:
                                // A LongStringHolder whose text matches the shown post hides the
                                // row and puts back the download icon. Separately, the count line
                                // follows the tracker: with 2 unfinished tasks the number_of_left
                                // text gets 2, and with 0 the row is hidden.
                                if (msg.obj != null && msg.obj.toString().equals(htmlVo.url)) {
                                    progressLayout.setVisibility(View.GONE);
                                    downloadFab.setImageResource(R.drawable.ic_file_download_white_24dp);
                                }

                                if (count == 0) {
                                    progressLayout.setVisibility(View.GONE);
                                } else {
                                    totalTaskText.setText(getString(R.string.number_of_left, count));
                                }
                                break;
                            case PROGRESS_DONE:
                                // Only the count matters here, since this class always sends
                                // PROGRESS_DONE with an empty url.
                                if (count == 0) {
                                    progressLayout.setVisibility(View.GONE);
                                } else {
                                    totalTaskText.setText(getString(R.string.number_of_left, count));
                                }
                                break;
                        }
                        break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu and onOptionsItemSelected add and handle this fragment's
        // toolbar items.
        setHasOptionsMenu(true);
    }

    @Override
    public void initViews() {
        DebugLog.log(getContext(), "download fragment findView");
        // FloatWindowService.paused is raised while this screen exists; onResume raises it again
        // and only onDestroy lowers it.
        FloatWindowService.paused = true;

        scrollView = (ScrollView) findView(R.id.scroll);
        urlInput = (EdittextPaste) findView(R.id.url);
        checkUrlTip = (TextView) findView(R.id.tv_check_url);
        imageCard = (CardView) findView(R.id.ly_img);
        previewImage = (ImageView) findView(R.id.image);
        videoLayout = (RelativeLayout) findView(R.id.ly_video);
        multiIcon = (ImageView) findView(R.id.multi_icon);
        downloadFab = (FloatingActionButton) findView(R.id.fab_download);
        tagText = (TextView) findView(R.id.tag);
        copyLayout = (LinearLayout) findView(R.id.ly_copy);
        copyHashtagButton = (Button) findView(R.id.tv_copy_hashtag);
        copyAllButton = (Button) findView(R.id.tv_copy_all);
        fabItemContainer = (LinearLayout) findView(R.id.ly_fab_item);
        loadingLayout = (LinearLayout) findView(R.id.ly_loading);
        progressLayout = (RelativeLayout) findView(R.id.ly_progress);
        progressBar = (ProgressBar) findView(R.id.progress_download);
        progressText = (TextView) findView(R.id.tv_progress);
        totalTaskText = (TextView) findView(R.id.tv_total_task);
        adLayout = (LinearLayout) findView(R.id.ly_ad);

        // The guide card is inflated from its stub only when the user's guide flag is set; it is
        // hidden later through HideGuideEvent.
        if (User.getInstance(getContext()).isGuideFacebook()) {
            showFacebookGuide();
        }

        savedTipText = (TextView) findView(R.id.tv_tip_saved);
        // With a download directory set, every occurrence of "download" in the saved tip text is
        // replaced by that directory; otherwise the resource text is used unchanged.
        if (!TextUtils.isEmpty(User.getInstance(getContext()).getDownloadDir())) {
            String text = getString(R.string.tip_file_saved).replace("download", User.getInstance(getContext()).getDownloadDir());
            savedTipText.setText(text);
        }

        // All of these listeners are this fragment, so each id below needs a matching case in
        // onClick to do anything.
        findView(R.id.paste).setOnClickListener(this);
        findView(R.id.check).setOnClickListener(this);
        tagText.setOnClickListener(this);
        downloadFab.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        copyHashtagButton.setOnClickListener(this);
        copyAllButton.setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (isAdded()) {
            // The isRegistered check lets initData run more than once without a second
            // registration, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            DeviceInfo.clearCache(activityRef.get());

            // Building the menu here also creates the empty htmlVo that checkUrl and the
            // ClipboardLinkEvent and ShareUrlEvent subscribers dereference before any page has
            // been parsed.
            setupDownloadMenu();


            urlInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    // An empty box turns the check button into a how-to button, which onClick
                    // recognises by comparing this tip text; a supported link turns it back into
                    // check. Any other text leaves the tip as it was.
                    if (TextUtils.isEmpty(text)) {
                        checkUrlTip.setText(getString(R.string.how_to_up));
                    } else if (DownloadTools.isAppAvailable(activityRef.get(), text)) {
                        checkUrlTip.setText(getString(R.string.check_url));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    // The IME done key checks the typed text unless it is the literal string
                    // "null"; the key is reported as handled either way, while other actions
                    // return false.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String text = urlInput.getText().toString();
                        if (text == null || text.equals("null")) {
                        } else {
                            checkUrl(text);
                        }
                        result = true;
                    }
                    return result;
                }
            });

            AppPrefs prefs = new AppPrefs(activityRef.get());
            savedVersion = prefs.getVersion();
            final int current = DownloadTools.getVersionCode(activityRef.get());

            // The first launch after an install or a version change shows the how-to card and
            // stores the new version instead of looking at the clipboard; later launches inspect
            // the clipboard right away.
            if (savedVersion != current) {
                showHowTo();
                prefs.setVersion(current);
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "显示howto卡片", "");
            } else {
                String text = DownloadTools.getClipboardText(activityRef.get());
                // A supported link on the clipboard is fetched fresh only when the history lookup
                // by that text finds nothing; otherwise the first match is rebuilt into htmlVo
                // without any network request.
                if (!TextUtils.isEmpty(text) && DownloadTools.isAppAvailable(activityRef.get(), text)){
                    List<HistoryVo> matches = HistoryDao.getInstance().findByUrlPrefix(getContext(), text);
                    if(matches == null || matches.size() == 0) {
                        pasteFromClipboard();
                        Analytics.logEventWithLabel(activityRef.get(), "下载页面", "打开app第一次检测剪切板", "");
                    } else {
                        HistoryVo sourceVo = matches.get(0);
                        // Only the three known types are restored; for type 8 the notes come from
                        // the FileInfo built from the history row, because the result card and
                        // menu read noteArray.
                        if (sourceVo != null && (sourceVo.getType() == 0
                                || sourceVo.getType() == 1
                                || sourceVo.getType() == 8)) {
                            htmlVo = new HtmlVo();

                            htmlVo.url = sourceVo.getUrl();
                            htmlVo.hashTag = sourceVo.getHashTags();
                            htmlVo.resLink = sourceVo.getResLink();
                            htmlVo.title = sourceVo.getTitle();
                            htmlVo.imageUrl = sourceVo.getImgUrl();
                            switch (sourceVo.getType()){
                                case 0:
                                    break;
                                case 1:
                                    htmlVo.videoUrl = sourceVo.getVideoUrl();
                                    break;
                                case 8:
                                    FileInfo multiMedia = DownloadUtils.buildFileInfo(getContext(), sourceVo);
                                    htmlVo.videoUrl = sourceVo.getVideoUrl();
                                    htmlVo.noteArray = multiMedia.noteArray;
                                    break;
                            }

                            // When the stored files are gone the download restarts, and the posted
                            // UnsupportedDownloadEvent reaches this fragment's own subscriber,
                            // which sends PROGRESS_DONE so the remaining-task count is refreshed.
                            if(!DownloadUtils.isHistoryFileExists(getContext(), sourceVo)){
                                DownloadUtils.autoDownload(getContext(), htmlVo);
                                EventBus.getDefault().post(new UnsupportedDownloadEvent());
                            }

                            // The restored post goes through the same handler message as a fresh
                            // parse, so it is displayed by the same code path.
                            messageHandler.sendEmptyMessage(MSG_SHOW_RESULT);
                        }
                    }
                }
            }
        }
    }

    private void updateAd() {
        // Skipped until the activity and the ad container exist; runs from onResume and again when
        // an AdEvent with value 2 arrives.
        if (activityRef == null || activityRef.get() == null || adLayout == null) {
            return;
        }
        BannerAdManager.getInstance().show(MainTabActivity.getActiveActivity(getActivity()), adLayout);
    }

    @Override
    public void onResume() {
        super.onResume();

        FloatWindowService.paused = true;
        BannerAdManager.getInstance().onResume();
        updateAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        urlInput.clearFocus();
        BannerAdManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache and stops event delivery; paused is lowered only here, so
        // the flag stays raised across onPause and onResume.
        Glide.get(getContext()).clearMemory();
        EventBus.getDefault().unregister(this);

        FloatWindowService.paused = false;
        DebugLog.log(getContext(), "download fragment onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
            case R.id.ly_video:
                // openDownloadedFile runs either right away when requestStoragePermission returns
                // true or later from onGranted, so the preview opens in both paths.
                if (PermissionHelper.requestStoragePermission(activityRef.get(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openDownloadedFile();
                    }
                })) {
                    openDownloadedFile();
                }

                break;

            case R.id.check:
                // 隐藏软键盘
                DownloadUtils.hideKeyboard(getContext(), urlInput);
                imageCard.setVisibility(View.GONE);
                // While the tip shows the how-to text the button posts HowToEvent(0) instead of
                // checking; this fragment's own subscriber then shows the how-to card and scrolls
                // to it.
                if (TextUtils.equals(checkUrlTip.getText(), getString(R.string.how_to_up))) {
                    EventBus.getDefault().post(new HowToEvent(0));
                    Analytics.logEventWithLabel(activityRef.get(), "下载页面", "how to按钮", "");
                    break;
                }
                CharSequence text = urlInput.getText();
                // Null, the literal "null" and an empty string are not checked, but the click is
                // logged in every case.
                if (text != null && !TextUtils.equals(text, "null") && !TextUtils.equals(text, "")) {
                    checkUrl(text.toString());
                }
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "checkurl按钮", "");
                break;

            case R.id.paste:
                imageCard.setVisibility(View.GONE);
                // Resets the red color left by an unsupported link before the clipboard text is
                // pasted.
                urlInput.setTextColor(getResources().getColor(R.color.black));
                pasteFromClipboard();
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "粘贴按钮", "");
                DownloadUtils.hideKeyboard(getContext(), urlInput);
                break;

            case R.id.tv_cancel:
                // Pauses every task in the download engine, not just this post's, and hides the
                // progress row at once instead of waiting for pause events.
                FileDownloader.getImpl().pauseAll();
                progressLayout.setVisibility(View.GONE);

                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击取消下载", "");
                break;

            case R.id.fab_download:
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击分享按钮", "");
                // The FAB opens or closes the action menu built by setupDownloadMenu, behind the
                // same storage-permission pattern as the preview click; the null checks cover a
                // click before the menu exists.
                if (PermissionHelper.requestStoragePermission(activityRef.get(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if(downloadMenu != null){
                            downloadMenu.toggle();
                        }
                    }
                })) {
                    if(downloadMenu != null){
                        downloadMenu.toggle();
                    }
                }
                break;

            case R.id.tag:
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击标题", "");
                if (tagText != null) {
                    // Expands the title to as many as 100 lines; the next MSG_SHOW_RESULT
                    // collapses it back to three.
                    tagText.setMaxLines(100);
                }
                break;
            case R.id.tv_copy_hashtag:
                // Copies the hashtags as arranged by reorderTags from the post's url, title and
                // hashTag, under the clip label "hashtags"; htmlVo must be non-null here.
                DownloadTools.copyToClipboard(getActivity(), "hashtags", DownloadUtils.reorderTags(getContext(),htmlVo.url, htmlVo.title, htmlVo.hashTag));
                if (isAdded()) {
                    ToastUtils.showToast(activityRef.get(), getString(R.string.toast_has_copy_hashtags), Toast.LENGTH_SHORT);
                }
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "copyHashtag按钮", "");
                break;
            case R.id.tv_copy_all:
                DownloadTools.copyToClipboard(getActivity(), "content", htmlVo.title);
                if (isAdded()) {
                    ToastUtils.showToast(activityRef.get(), getString(R.string.toast_has_copy_content), Toast.LENGTH_SHORT);
                }
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "copyall按钮", "");
                break;
            case R.id.guide_facebook_layout:
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击Facebook function 按钮", "");
                // Opens or installs the package named by WebConfig, then clears the guide flag
                // once, saves it, and posts HideGuideEvent so subscribers, this fragment included,
                // hide the card.
                DownloadTools.launchOrInstall(getContext(), WebConfig.getFbPackageName(getContext()));
                if (User.getInstance(getContext()).isGuideFacebook()) {
                    User.getInstance(getContext()).setGuideFacebook(false);
                    User.getInstance(getContext()).save(getContext());
                    EventBus.getDefault().post(new HideGuideEvent());
                }
                break;
        }
    }

    private void openDownloadedFile(){
        // Records the post in history first, so it is listed even when its file is missing and a
        // download starts instead of a preview.
        if (!HistoryDao.getInstance().hasDownloadRecord(activityRef.get(), htmlVo.url)) {
            HistoryDao.getInstance().saveFromHtml(activityRef.get(), htmlVo);
        }
        // Each type opens its own preview when its file exists: type 0 an image preview, type 1
        // through openPreview, and type 8 a multi-item preview only when isDownloaded finds every
        // note's file; a missing file starts autoDownload instead.
        switch (htmlVo.getType()){
            case 0:
                File file = new File(htmlVo.getImagePath(activityRef.get()));
                if(file.exists()){
                    Intent intent = new Intent(activityRef.get(), ImagePreActivity.class);
                    intent.putExtra("fileInfo", DownloadUtils.buildFileInfo(getActivity(), toHistoryVo(htmlVo)));
                    activityRef.get().startActivity(intent);
                } else {
                    DownloadUtils.autoDownload(getContext(), htmlVo);
                }
                break;
            case 1:
                File vFile = new File(htmlVo.getVideoPath(activityRef.get()));
                if(vFile.exists()){
                    DownloadTools.openPreview(activityRef.get(), DownloadUtils.buildFileInfo(getActivity(), toHistoryVo(htmlVo)));
                } else {
                    DownloadUtils.autoDownload(getContext(), htmlVo);
                }
                break;
            case 8:
                if(isDownloaded()){
                    Intent intent = new Intent(activityRef.get(), MultiPreActivity.class);
                    intent.putExtra("fileInfo", DownloadUtils.buildFileInfo(getActivity(), toHistoryVo(htmlVo)));
                    startActivity(intent);
                } else {
                    DownloadUtils.autoDownload(getContext(), htmlVo);
                }
                break;
        }
    }

    private void pasteFromClipboard() {
        if (isAdded()) {
            String text;
            try {
                text = DownloadTools.getClipboardText(getActivity());
                // A null clipboard text and the literal "null" are skipped; any other text fills
                // the input in black and goes to checkUrl. Any exception is logged and swallowed,
                // so a clipboard failure never reaches the caller.
                if (text == null || text.equals("null")) {
                } else {
                    urlInput.setText(text);
                    urlInput.setTextColor(getResources().getColor(R.color.black));
                    checkUrl(text);
                }
            } catch (Exception e) {
                Analytics.logError(activityRef.get(), "tools-getStringFromClipboard", e, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * htmlVo.url is set before fetching so that the ClipboardLinkEvent and ShareUrlEvent subscribers can
     * skip a link that is already shown. htmlVo must be non-null here.
     */
    private synchronized void checkUrl(String rawUrl) {
        if (isAdded()) {
            // The how-to card and the previous result are hidden before anything else, so a failed
            // or unsupported link leaves no stale post on screen.
            hideHowTo();
            imageCard.setVisibility(View.GONE);
            htmlVo.url = rawUrl;

            InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed with the input's window token whether or not the link is
            // supported.
            imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);

            // A supported link is written back into the input, since a ShareUrlEvent hands over
            // text the input does not hold yet, and then fetched; any other text is rejected
            // through MSG_SHOW_UNSUPPORTED_URL.
            if (DownloadTools.isAppAvailable(activityRef.get(), rawUrl)) {
                try {
                    urlInput.setText(rawUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 开始抓取页面
                fetchPage(rawUrl);
            } else {
                // 返回并提示不支持除Instagram 之外的网址
                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "用户提供的URL格式不正确:" + rawUrl, "");
                messageHandler.sendEmptyMessage(MSG_SHOW_UNSUPPORTED_URL);
            }
        }
    }

    /**
     * A link already in history is never fetched again; the toast and a TabSelectEvent(1) event are
     * the only effect.
     */
    private void fetchPage(final String itemUrl) {
        // The history check runs before showLoading, so the spinner never appears for a link that
        // is already recorded.
        if (HistoryDao.getInstance().hasDownloadRecord(getContext(), itemUrl)) {
            ToastUtils.showToast(getContext(), getString(R.string.lib_have_download), Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new TabSelectEvent(1));
            return;
        }
        // Launch the floating window button
        if (DownloadUtils.isOreoOrLater() && !MainActivity.isFloatServiceRunning && PermissionHelper.hasOverlayPermission(activityRef.get())){
            try {
                LaunchFloatButton launchFloatButton = new LaunchFloatButton();
                launchFloatButton.show(activityRef.get());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        showLoading();

        // The fetch is asynchronous: parseResponse delegates to convertResponse, and onResponse or
        // onError then reports back only through messageHandler messages.
        HttpHelper.getInstance().url(itemUrl).build().execute(new PageCallback() {
            @Override
            public Object parseResponse(Response response, int id) {
                return convertResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A detached fragment only logs the failure; nothing is posted, since the handler
                // would drop it.
                if (!isAdded()) {
                    Analytics.logEventWithParam(activityRef.get(), "下载页面-okhttp", "获取页面数据失败-onFailure");
                    return;
                }
                messageHandler.sendEmptyMessage(MSG_SHOW_PAGE_FAIL);

                Analytics.logEventWithParam(activityRef.get(), "下载页面-okhttp", "获取页面数据失败-onFailure");
                // A 404 is recognised only by the exception message containing "404"; every other
                // error is treated as a network error and gets the retry snackbar.
                if (e != null && e.getMessage() != null && e.getMessage().contains("404")) {
                    messageHandler.sendEmptyMessage(MSG_NOT_FOUND);
                    Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "404 主题已经不存在", "");
                } else {
                    messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isAdded()) {
                    Analytics.logEventWithParam(activityRef.get(), "下载页面-okhttp", "获取页面数据成功-onFailure");
                    return;
                }
                // convertResponse turns a non-200 reply into its status code as text, so three
                // characters or fewer means a code or an empty body. For example, a 404 reply
                // arrives as "404" and shows the not-found toast, while "500" or "" shows the
                // network error.
                if (response == null || response.length() <= 3) {
                    // 页面数据不对
                    messageHandler.sendEmptyMessage(MSG_SHOW_PAGE_FAIL);

                    if (TextUtils.equals(response, "404")) {
                        messageHandler.sendEmptyMessage(MSG_NOT_FOUND);
                        Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "404 主题已经不存在", "");
                    } else {
                        messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        Analytics.logEventWithParam(activityRef.get(), "下载页面-okhttp", "获取页面数据失败");
                    }
                } else {
                    Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "获取页面数据成功", "");
                    Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "下载任务添加完毕，开始解析网页数据", "");
                    // parsePage replaces htmlVo, so the url stamped by checkUrl survives only if
                    // the parser sets it again.
                    boolean result = parsePage(itemUrl, response);
                    Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "网页数据解析完毕", "");

                    if (result) {
                        messageHandler.sendEmptyMessage(MSG_SHOW_RESULT);
                        Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "解析数据成功", "");
                    } else {
                        messageHandler.sendEmptyMessage(MSG_SHOW_PAGE_FAIL);
                        Analytics.logEventWithLabel(activityRef.get(), "下载页面-okhttp", "解析数据失败", "");
                    }
                }
            }

            @Override
            public String convertResponse(Response response, int id) {
                // A null response becomes an empty string and a non-200 reply its code, e.g. a 403
                // becomes "403"; only a 200 body goes through the base conversion.
                if (response == null) {
                    return "";
                }
                if (response.code() == 200) {
                    return super.convertResponse(response, id);
                } else {
                    return "" + response.code();
                }
            }
        });
    }

    /**
     * Synchronized on this fragment like checkUrl and sendProgress, so htmlVo is not replaced
     * while checkUrl writes its url. A parse counts as a success only when it yields a result with
     * a non-empty imageUrl, which the preview card loads.
     */
    private synchronized boolean parsePage(String url, String response) {
        if (!isAdded()) {
            return false;
        }
        HtmlParser htmlParser = new HtmlParser(activityRef.get(), url, response);
        htmlVo = htmlParser.getHtmlVo();
        return !(htmlVo == null || TextUtils.isEmpty(htmlVo.imageUrl));
    }

    private void setupDownloadMenu() {
        if (isAdded()) {
            // Creates an empty HtmlVo when none exists, which is why initData calls this before
            // any link is checked.
            if (htmlVo == null) {
                htmlVo = new HtmlVo();
            }
            // Menu type 1 is chosen for a video post or a multi-item post whose first note is a
            // video; every other case gets type 0.
            int type = 0;
            switch (htmlVo.getType()){
                case 0:
                    break;
                case 1:
                    type = 1;
                    break;
                case 8:
                    if(htmlVo.noteArray.get(0).isVideo()){
                        type = 1;
                    }
                    break;
            }
            // The old items are removed first, because a new FabMenu is built into the same
            // container after every result.
            fabItemContainer.removeAllViews();
            downloadMenu = new FabMenu(activityRef.get(), fabItemContainer, type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every action first records the post in history when it is missing, then acts
                    // on the existing file or starts a download; the menu is toggled after any
                    // click while the fragment is attached.
                    if (isAdded()) {
                        switch (v.getId()) {
                            case R.id.download_img:
                                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击下载图片按钮", "");
                                if (!HistoryDao.getInstance().hasDownloadRecord(activityRef.get(), htmlVo.url)) {
                                    HistoryDao.getInstance().saveFromHtml(activityRef.get(), htmlVo);
                                }
                                switch (htmlVo.getType()){
                                    case 0:
                                        if (new File(htmlVo.getImagePath(activityRef.get())).exists()) {
                                            messageHandler.sendEmptyMessage(MSG_SHOW_IMAGE_SAVED_TIP);
                                            Analytics.logEventWithLabel(activityRef.get(), "下载页面", "下载图片成功（图片已存在）", "");
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                    case 1:
                                        // For a video post the image action checks the thumbnail
                                        // path, and when it is missing it calls autoDownloadHtml
                                        // with true rather than the plain autoDownload used for
                                        // the video itself.
                                        if (new File(htmlVo.getImagePath(activityRef.get())).exists()) {
                                            messageHandler.sendEmptyMessage(MSG_SHOW_IMAGE_SAVED_TIP);
                                            Analytics.logEventWithLabel(activityRef.get(), "下载页面", "下载图片成功（图片已存在）", "");
                                        } else {
                                            DownloadUtils.autoDownloadHtml(getContext(), htmlVo, true);
                                        }
                                        break;
                                    case 8:
                                        Note note = htmlVo.noteArray.get(0);
                                        // imageSaved is true when the first note's image already exists.
                                        // Net effect: autoDownload runs unless that image and
                                        // every note's file exist. When the image is missing,
                                        // autoDownloadHtml also runs before it.
                                        boolean imageSaved = false;
                                        if (new File(note.getImagePath(activityRef.get())).exists()) {
                                            messageHandler.sendEmptyMessage(MSG_SHOW_IMAGE_SAVED_TIP);
                                            Analytics.logEventWithLabel(activityRef.get(), "下载页面", "下载图片成功（图片已存在）", "");
                                            imageSaved = true;
                                        } else {
                                            DownloadUtils.autoDownloadHtml(getContext(), htmlVo, true);
                                        }
                                        if(imageSaved && !isDownloaded()){
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        } else if(!imageSaved){
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                }
                                break;
                            case R.id.download_video:
                                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "下载视频按钮", "");
                                if (!HistoryDao.getInstance().hasDownloadRecord(activityRef.get(), htmlVo.url)) {
                                    HistoryDao.getInstance().saveFromHtml(activityRef.get(), htmlVo);
                                }
                                // Only types 1 and 8 have a case here, so for an image post this
                                // click only records the history entry.
                                switch (htmlVo.getType()){
                                    case 1:
                                        if (new File(htmlVo.getVideoPath(activityRef.get())).exists()) {
                                            messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO_SAVED_TIP);
                                            Analytics.logEventWithLabel(activityRef.get(), "下载页面", "下载视频成功（视频已存在）", "");
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                    case 8:
                                        Note note = htmlVo.noteArray.get(0);
                                        boolean videoSaved = false;
                                        if (new File(note.getVideoPath(activityRef.get())).exists()) {
                                            messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO_SAVED_TIP);
                                            Analytics.logEventWithLabel(activityRef.get(), "下载页面", "下载视频成功（视频已存在）", "");
                                            videoSaved = true;
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        if(videoSaved && !isDownloaded()){
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        } else if(!videoSaved){
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                }
                                break;
                            case R.id.download_repost:
                                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击repost按钮", "");
                                if (!HistoryDao.getInstance().hasDownloadRecord(activityRef.get(), htmlVo.url)) {
                                    HistoryDao.getInstance().saveFromHtml(activityRef.get(), htmlVo);
                                }
                                File repostFile;
                                // Repost needs one concrete file: the image or video of a single
                                // post, and for type 8 only the first note's file, chosen by
                                // whether that note is a video; the boolean passed to
                                // showRepostDialog is true for a video.
                                switch (htmlVo.getType()){
                                    case 0:
                                        repostFile = new File(htmlVo.getImagePath(activityRef.get()));
                                        if (repostFile.exists()) {
                                            DownloadTools.showRepostDialog(activityRef.get(), repostFile.getAbsolutePath(), false, htmlVo.title);
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                    case 1:
                                        repostFile = new File(htmlVo.getVideoPath(activityRef.get()));
                                        if (repostFile.exists()) {
                                            DownloadTools.showRepostDialog(activityRef.get(), repostFile.getAbsolutePath(), true, htmlVo.title);
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                    case 8:
                                        Note note = htmlVo.noteArray.get(0);
                                        if(note.isVideo()){
                                            repostFile = new File(note.getVideoPath(activityRef.get()));
                                            if (repostFile.exists()) {
                                                DownloadTools.showRepostDialog(activityRef.get(), repostFile.getAbsolutePath(), true, htmlVo.title);
                                            } else {
                                                DownloadUtils.autoDownload(getContext(), htmlVo);
                                            }
                                        } else {
                                            repostFile = new File(note.getImagePath(activityRef.get()));
                                            if (repostFile.exists()) {
                                                DownloadTools.showRepostDialog(activityRef.get(), repostFile.getAbsolutePath(), false, htmlVo.title);
                                            } else {
                                                DownloadUtils.autoDownload(getContext(), htmlVo);
                                            }
                                        }
                                        break;
                                }
                                break;
                            case R.id.download_share:
                                Analytics.logEventWithLabel(activityRef.get(), "下载页面", "点击share按钮", "");
                                if (!HistoryDao.getInstance().hasDownloadRecord(activityRef.get(), htmlVo.url)) {
                                    HistoryDao.getInstance().saveFromHtml(activityRef.get(), htmlVo);
                                }
                                // A single post is shared as soon as its one file exists; a
                                // multi-item post is shared only after isDownloaded finds every
                                // note's file.
                                switch (htmlVo.getType()){
                                    case 0:
                                        if (new File(htmlVo.getImagePath(activityRef.get())).exists()) {
                                            DownloadTools.shareFileInfo(getContext(), DownloadUtils.buildFileInfo(getActivity(), toHistoryVo(htmlVo)));
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                    case 1:
                                        if (new File(htmlVo.getVideoPath(activityRef.get())).exists()) {
                                            DownloadTools.shareFileInfo(getContext(), DownloadUtils.buildFileInfo(getActivity(), toHistoryVo(htmlVo)));
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                    case 8:
                                        if(isDownloaded()){
                                            DownloadTools.shareFileInfo(getContext(), DownloadUtils.buildFileInfo(getActivity(), toHistoryVo(htmlVo)));
                                        } else {
                                            DownloadUtils.autoDownload(getContext(), htmlVo);
                                        }
                                        break;
                                }
                                break;
                        }
                        downloadMenu.toggle();
                    }
                }
            });
        }
    }

    /**
     * Copies the HtmlVo fields into a HistoryVo so buildFileInfo can work from a result that may
     * not be saved yet; noteArray is not among the copied fields.
     */
    private HistoryVo toHistoryVo(HtmlVo vo){
        HistoryVo historyVo = new HistoryVo();
        historyVo.setUrl(vo.url);
        historyVo.setImgUrl(vo.imageUrl);
        historyVo.setVideoUrl(vo.videoUrl);
        historyVo.setTitle(vo.title);
        historyVo.setHashTags(vo.hashTag);
        historyVo.setResLink(vo.resLink);
        historyVo.setType(vo.getType());
        return historyVo;
    }

    private void scrollDelayed() {
        // Queues MSG_SCROLL_HINT 500 ms later only while the result card is visible; several calls
        // in a row each queue their own scroll.
        if (imageCard != null && imageCard.getVisibility() == View.VISIBLE && messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(MSG_SCROLL_HINT, 500);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Guarded by isAdded because handler messages and callbacks can call it after detach;
     * showLoading is called only from fetchPage and has no guard.
     */
    private void hideLoading() {
        if (isAdded()) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void showHowTo() {
        // The card lives in a stub that is inflated on first use and cached in howToCard; later
        // calls only change its visibility. Both images are loaded through Glide again on every
        // show.
        if (howToCard == null) {
            DownloadUtils.showView(getView(), R.id.ly_howto_stub, R.id.ly_howto);
            howToCard = (CardView) findView(R.id.ly_howto);
        } else {
            howToCard.setVisibility(View.VISIBLE);
        }
        ImageView howToImage1 = (ImageView) findView(R.id.iv_howto1_1);
        ImageView howToImage2 = (ImageView) findView(R.id.iv_howto2);

        if (howToImage1 != null) {
            Glide.with(getContext()).load(R.drawable.howto1).into(howToImage1);
        }
        if (howToImage2 != null) {
            Glide.with(getContext()).load(R.drawable.howto2_2).into(howToImage2);
        }
    }

    private void hideHowTo() {
        // Until showHowTo has cached the card, hiding goes through DownloadUtils.hideView with the
        // stub and layout ids.
        if (howToCard == null) {
            DownloadUtils.hideView(getView(), R.id.ly_howto_stub, R.id.ly_howto);
        } else {
            howToCard.setVisibility(View.GONE);
        }
    }

    private void showFacebookGuide() {
        // The card is inflated from its stub on first use and cached; this fragment then becomes
        // its click listener, whose guide_facebook_layout case opens the app and clears the guide
        // flag.
        if (facebookGuideCard == null) {
            DownloadUtils.showView(getView(), R.id.guide_facebook_stub, R.id.guide_facebook_layout);
            facebookGuideCard = (CardView) findView(R.id.guide_facebook_layout);
        } else {
            facebookGuideCard.setVisibility(View.VISIBLE);
        }
        if(facebookGuideCard != null){
            facebookGuideCard.setOnClickListener(this);
        }
    }

    private void hideFacebookGuide() {
        if (facebookGuideCard == null) {
            DownloadUtils.hideView(getView(), R.id.guide_facebook_stub, R.id.guide_facebook_layout);
        } else {
            facebookGuideCard.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ClipboardLinkEvent event) {
        // 粘贴到下载页面
        if (!TextUtils.equals(event.text, htmlVo.url)) {
            pasteFromClipboard();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HowToEvent event) {
        // 显示howto卡片
        if (event.value == 0) {
            if (messageHandler != null) {
                imageCard.setVisibility(View.GONE);
                showHowTo();
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (savedTipText.getVisibility() == View.VISIBLE) {
                            scrollView.smoothScrollTo(0, DownloadTools.dpToPx(activityRef.get(), 180));
                        } else {
                            scrollView.smoothScrollTo(0, DownloadTools.dpToPx(activityRef.get(), 130));
                        }
                    }
                }, 1000);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClipboardCheckEvent event) {
        // 显示剪切板中的URL
        pasteFromClipboard();
    }

    /**
     * Like the ClipboardLinkEvent case, but the shared text is checked directly instead of going through
     * the clipboard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ShareUrlEvent event) {
        // 粘贴到下载页面
        if (!TextUtils.equals(event.text, htmlVo.url)) {
            checkUrl(event.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final HistoryItem historyItem) {
        // Ignores the item until the activity and views exist, and when it carries no history row.
        if (activityRef == null || activityRef.get() == null || totalTaskText == null || progressLayout == null) {
            return;
        }
        if(historyItem.history == null){
            return;
        }
        final FileInfo info = DownloadUtils.buildFileInfo(getContext(), historyItem.history);
        // The engine's status for the item's link and file decides: while the task is still headed
        // to the download service or the launch pool nothing is sent; any other status sends
        // PROGRESS_NONE_LEFT with the item's url.
        final byte status = FileDownloader.getImpl().getStatus(info.getDownloadLink(), info.getFilePath());
        PrettyLogger.log("add download event", "url = " + historyItem.history.getUrl(), "status = " + status);
        if (status == FileDownloadStatus.toFileDownloadService || status == FileDownloadStatus.toLaunchPool) {
            return;
        }

        sendProgress(PROGRESS_NONE_LEFT, historyItem.history.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UnsupportedDownloadEvent event) {
        if (activityRef == null || activityRef.get() == null || totalTaskText == null || progressLayout == null) {
            return;
        }
        // Sends PROGRESS_DONE with an empty url, so only the remaining-task count line is
        // refreshed.
        sendProgress(PROGRESS_DONE, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongStringHolder event) {
        if (activityRef == null || activityRef.get() == null || totalTaskText == null || progressLayout == null) {
            return;
        }
        // event.text is compared with the shown post's url when MSG_PROGRESS is handled.
        sendProgress(PROGRESS_UPDATE, event.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskInfo event) {
        final String downloadPath = event.path;
        // Drops events with no path, events before any htmlVo exists, and events that arrive
        // before the views are found.
        if(TextUtils.isEmpty(downloadPath)){
            return;
        }
        if(htmlVo == null){
            return;
        }
        int status = event.status;

        if (activityRef == null || activityRef.get() == null || progressLayout == null) {
            return;
        }
        // A completion refreshes the remaining count even for files of other posts, because it
        // runs before the path filter below.
        if (status == FileDownloadStatus.completed){
            sendProgress(PROGRESS_DONE, "");
        }
        // Keeps only events for a file of the shown post: the image path for type 0, the video
        // path for type 1, and for type 8 any note's video or image path according to that note's
        // kind. Other types pass through unfiltered.
        switch (htmlVo.getType()){
            case 0:
                if(!downloadPath.equals(htmlVo.getImagePath(activityRef.get()))){
                    return;
                }
                break;
            case 1:
                if(!downloadPath.equals(htmlVo.getVideoPath(activityRef.get()))){
                    return;
                }
                break;
            case 8:
                boolean result = false;
                for(Note note : htmlVo.noteArray){
                    if (note.isVideo()) {
                        if (downloadPath.equals(note.getVideoPath(activityRef.get()))) {
                            result = true;
                            break;
                        }
                    } else {
                        if (downloadPath.equals(note.getImagePath(activityRef.get()))) {
                            result = true;
                            break;
                        }
                    }
                }
                if (!result) {
                    return;
                }
                break;
        }

        // 按下载状态更新进度
        switch (status) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.retry:
            case FileDownloadStatus.started:
                // Early states only act while the row is hidden: they show it and seed it with the
                // current percentage, e.g. 1500 of 6000 bytes gives 25; while it is visible they
                // change nothing.
                if ((progressLayout.getVisibility() == View.GONE) || (progressLayout.getVisibility() == View.INVISIBLE)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    int progress = 0;
                    if (event.totalBytes > 0 && event.soFarBytes > 0) {
                        progress = (int) ((event.soFarBytes * 100.0) / event.totalBytes);
                    }
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    scrollDelayed();
                }
                break;
            case FileDownloadStatus.progress:
            case FileDownloadStatus.blockComplete: {
                int progress = 0;
                // The percentage is computed in double and truncated, e.g. 999 of 1000 bytes gives
                // 99; a zero or unknown total or zero bytes so far gives 0.
                if (event.totalBytes > 0 && event.soFarBytes > 0) {
                    progress = (int) ((event.soFarBytes * 100.0) / event.totalBytes);
                }
                if ((progressLayout.getVisibility() == View.GONE) || (progressLayout.getVisibility() == View.INVISIBLE)) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                switch (htmlVo.getType()){
                    case 0:
                    case 1:
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                        break;
                    case 8:
                        // 只显示当前正在下载的文件的进度
                        String path = "";
                        // The loop stops at the first note whose file is missing and treats it as
                        // the file now downloading; the bar moves only when this event is for that
                        // path. If every file exists, path ends as the last note's file.
                        for(Note note : htmlVo.noteArray){
                            if(note.isVideo()){
                                path = note.getVideoPath(getContext());
                            } else {
                                path = note.getImagePath(getContext());
                            }
                            if(!new File(path).exists()){
                                break;
                            }
                        }
                        if (path.equals(event.path)) {
                            progressBar.setProgress(progress);
                            progressText.setText(progress + "%");
                        }
                        break;
                }
                break;
            }
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.INVALID_STATUS:
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                // Any pause, error, invalid state or requeue hides the row; the remaining count is
                // not refreshed by this case.
                progressLayout.setVisibility(View.GONE);
                break;
            case FileDownloadStatus.completed:
                switch (htmlVo.getType()){
                    // For a single post the completed file ends the post: the row hides, the FAB
                    // switches to share, the saved toast is queued and the thumbnail is reloaded
                    // from disk.
                    case 0:
                        progressLayout.setVisibility(View.GONE);
                        downloadFab.setImageResource(R.drawable.ic_share_white_24dp);
                        messageHandler.sendEmptyMessage(MSG_SHOW_IMAGE_SAVED_TIP);
                        // 缩略图
                        Glide.with(getContext()).load(htmlVo.getImagePath(activityRef.get())).into(previewImage);
                        scrollDelayed();
                        break;
                    case 1:
                        progressLayout.setVisibility(View.GONE);
                        downloadFab.setImageResource(R.drawable.ic_share_white_24dp);
                        messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO_SAVED_TIP);
                        // A video post prefers its saved thumbnail file and otherwise gives Glide
                        // the video path for the preview.
                        File imageFile = new File(htmlVo.getImagePath(activityRef.get()));
                        if(imageFile.exists()){
                            Glide.with(getContext()).load(imageFile).into(previewImage);
                        } else {
                            Glide.with(getContext()).load(htmlVo.getVideoPath(activityRef.get())).into(previewImage);
                        }
                        scrollDelayed();
                        break;
                    case 8:
                        // 缩略图
                        File file = new File(htmlVo.getImagePath(activityRef.get()));
                        if (file.exists()) {
                            Glide.with(getContext()).load(file).into(previewImage);
                        } else {
                            Glide.with(getContext()).load(htmlVo.imageUrl).into(previewImage);
                        }
                        String path;
                        boolean isDownloaded = true;
                        boolean hasVideo = false, hasImage = false;
                        // A multi-item post counts as finished only when every note's file exists,
                        // checked up to the first missing one. Then both toasts can be queued,
                        // e.g. a post with two images and one video gets the video toast and the
                        // image toast.
                        for(Note note : htmlVo.noteArray){
                            if(note.isVideo()){
                                path = note.getVideoPath(activityRef.get());
                                hasVideo = true;
                            } else {
                                path = note.getImagePath(activityRef.get());
                                hasImage = true;
                            }
                            file = new File(path);
                            if(!file.exists()){
                                isDownloaded = false;
                                break;
                            }
                        }
                        if(isDownloaded){
                            progressLayout.setVisibility(View.GONE);
                            downloadFab.setImageResource(R.drawable.ic_share_white_24dp);
                            if(hasVideo){
                                messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO_SAVED_TIP);
                            }
                            if(hasImage){
                                messageHandler.sendEmptyMessage(MSG_SHOW_IMAGE_SAVED_TIP);
                            }
                            scrollDelayed();
                        }
                        break;
                }

                break;
            default:
                break;

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent event) {
        // Only value 2 reloads the banner, and a scroll to the result card is then queued if the
        // card is visible.
        if (event.value == 2) {
            updateAd();
            scrollDelayed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrawerClosedEvent event) {
        // 抽屉关闭
        if (urlInput != null) {
            // The null check covers a drawer event that arrives before initViews has found the
            // input.
            urlInput.clearFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideGuideEvent event) {
        if(getContext() != null){
            hideFacebookGuide();
        }
    }

    private synchronized void sendProgress(int what, String url){
        Message message = Message.obtain();
        // The count is sampled from UnfinishedTaskTracker when the message is built, not when the
        // handler runs; synchronized on this fragment like checkUrl and parsePage.
        message.arg1 = UnfinishedTaskTracker.getInstance().size();
        message.arg2 = what;
        message.obj = url;
        message.what = MSG_PROGRESS;
        messageHandler.sendMessage(message);
    }

    private boolean isDownloaded(){
        boolean isDownloaded = true;
        File file;
        // Types 0 and 1 check their single file; type 8 needs every note's video or image file and
        // stops at the first missing one. Any other type returns true, as does a type 8 post with
        // no notes.
        switch (htmlVo.getType()) {
            case 0:
                file = new File(htmlVo.getImagePath(activityRef.get()));
                if (!file.exists()) {
                    isDownloaded = false;
                }
                break;
            case 1:
                String path = htmlVo.getVideoPath(activityRef.get());
                file = new File(path);
                if (!file.exists()) {
                    isDownloaded = false;
                }
                break;
            case 8:
                for (Note note : htmlVo.noteArray) {
                    if (note.isVideo()) {
                        path = note.getVideoPath(getContext());
                    } else {
                        path = note.getImagePath(getContext());
                    }
                    file = new File(path);
                    if (!file.exists()) {
                        isDownloaded = false;
                        break;
                    }
                }
                break;
        }
        return isDownloaded;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Item 1 acts only when the package in the string is installed: with overlay
                // permission it is launched at once, otherwise requestOverlayPermission runs and
                // onDenied launches it; a missing app shows a toast. The method returns true for
                // every item.
                if (DownloadTools.isPackageInstalled(getContext(), "com.instagram.android")) {
                    if (PermissionHelper.hasOverlayPermission(getContext())) {
                        DownloadTools.launchApp(getContext(), "com.instagram.android");
                    } else {
                        PermissionHelper.requestOverlayPermission(getContext(), new PermissionHelper.OverlayPermissionCallback() {
                            @Override
                            public void onAllowed() {

                            }

                            @Override
                            public void onDenied() {
                                DownloadTools.launchApp(getContext(), "com.instagram.android");
                            }
                        });
                    }

                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.not_install_instagram_tip), Toast.LENGTH_SHORT);
                }
                Analytics.logEventWithLabel(getActivity(), "首页", "点击顶部instagram", "");
                break;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item 2 is added before item 1 and both are always shown as actions; setupLightHouseMenu
        // sets up item 2, and item 1 gets its label and icon here.
        MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, "");
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        DownloadUtils.setupLightHouseMenu(getActivity(), item);

        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.instagram);
        menuItem.setIcon(R.drawable.ic_icon_instagram);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
