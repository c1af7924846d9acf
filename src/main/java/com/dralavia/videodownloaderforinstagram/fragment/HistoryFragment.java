/*
 * Lists finished downloads from HistoryDao page by page, mixes ad placeholder rows into the same
 * list, and offers multi-select deletion from the toolbar. fileList and selectedList are shared
 * with FileListAdapter, so every change to either is followed by notifyDataSetChanged. Each change
 * to the rows is also followed by insertAdPlaceholders, which rebuilds the ad rows around the new
 * content. EventBus posts keep the list current: a new history item goes first, a deleted date
 * drops its row, progress goes to the adapter and an ad event rebuilds ad rows. currentMode
 * chooses which toolbar items onCreateOptionsMenu adds, and invalidateMenu forces that rebuild
 * after each mode switch.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdEvent;
import unnamed.Analytics;
import unnamed.PermissionHelper;
import unnamed.ProgressDialogHelper;
import unnamed.ToastUtils;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.FileListAdapter;
import unnamed.NativeAdManager;
import unnamed.NativeAdSlotManager;
import unnamed.HistoryDao;
import unnamed.HistoryItem;
import unnamed.LongStringHolder;
import unnamed.DownloadTaskInfo;

/**
 * 已完成下载列表Fragment
 */
public class HistoryFragment extends Fragment {
    /**
     * Page passed to findPage; starts at 0 and only grows, by one for each idle stop at the bottom
     * of the list.
     */
    private int pageIndex;// 已加载到的页码
    private ListView listView; // fragment里面的ListView
    /**
     * Rows shown by the adapter: history entries plus placeholder rows with file type 1000, which
     * insertAdPlaceholders removes and re-adds.
     */
    private ArrayList<FileInfo> fileList = new ArrayList<>();
    /**
     * Also handed to the adapter; select-all fills it here, and deleteSelected empties it once its
     * deletions finish.
     */
    private ArrayList<FileInfo> selectedList = new ArrayList<>();//多选删除的列表
    public final int modeNormal = 0;
    public final int modeSelect = 1;
    public int currentMode = modeNormal;
    /**
     * Set the first time scrolling reaches page 1, so the native ad preload runs at most once per
     * fragment instance.
     */
    private boolean adShown = false;
    private FileListAdapter adapter;

    /**
     * Records per findPage call, used both for the first load and for each later page.
     */
    private final int pageSize = 8;
    /**
     * Written by onScroll and read by onScrollStateChanged; it is true while the last row is
     * visible.
     */
    private boolean atBottom = false;
    private final int firstPage = 1;

    /**
     * Message 1 is sent from the deletion thread, so this moves the follow-up work onto the main
     * thread. There the progress dialog is closed and the rows and ad rows are refreshed, unless
     * the fragment has lost its adapter or activity.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressDialogHelper.dismissProgress(getContext());
                    if(adapter != null && getActivity() != null){
                        reloadItems();
                        insertAdPlaceholders();
                    }
                    break;
            }
        }
    };

    public HistoryFragment() {
    }

    public static HistoryFragment newInstance(int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("index", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View finishFragmentView = inflater.inflate(R.layout.fragment_finish_file_list, null);
        // Without a view or a host activity nothing below can run, so the app is restarted through
        // DownloadUtils with a reason string and the view is returned as is.
        if (finishFragmentView == null || getActivity() == null) {
            DownloadUtils.rebootApp(getActivity(), finishFragmentView == null ? "finished fragment view=null" : "finished getActivity = null");
            return finishFragmentView;
        }
        // Missing arguments also take the restart path.
        if (getArguments() == null) {
            DownloadUtils.rebootApp(getActivity(), "finished fragment getArguments = null");
            return finishFragmentView;
        }
        // Loads only the page at index pageIndex (0 on first creation). Later pages are appended
        // by reloadItems when the list is scrolled to the bottom. A new view of this fragment keeps
        // the rows it already has.
        final List<HistoryVo> pageRecords = HistoryDao.getInstance().findPage(getActivity(), pageSize,pageIndex);
        if (pageRecords != null && fileList.isEmpty()) {
            for (HistoryVo historyVo : pageRecords) {
                if (historyVo == null) {
                    continue;
                }
                // Converts each non-null record to a row in DAO order; no date check is needed
                // because the list is empty at this point.
                FileInfo fileInfo = DownloadUtils.buildFileInfo(getActivity(), historyVo);
                fileList.add(fileInfo);
            }
        }
        // A new view always starts outside select mode, even if the fragment was in select mode
        // before.
        currentMode = modeNormal;

        TextView tvEmpty = finishFragmentView.findViewById(R.id.tv_empty);

        listView = finishFragmentView.findViewById(R.id.list_view);
        listView.setEmptyView(tvEmpty);
        // The adapter works on these two list instances directly, so they must be changed in place
        // and never replaced.
        adapter = new FileListAdapter(HistoryFragment.this, fileList, selectedList);
        listView.setAdapter(adapter);

        // Ad rows are added only if an ad manager already holds a view; otherwise the list shows
        // records alone.
        insertAdPlaceholders();
        // 每次加载列表，先开启eventBus接收
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the adapter row index, so it counts ad placeholder rows as well.
                adapter.confirmDeleteAt(position);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row visible.
                // Example: with 10 rows and rows 4 to 9 on screen, 4 + 6 == 10, so page 1 is
                // requested.
                if (atBottom == true && scrollState == SCROLL_STATE_IDLE) {
                    pageIndex += 1;
                    reloadItems();
                    if (pageIndex == 1 && !adShown) {
                        adShown = true;
                        NativeAdManager.getInstance().preload(MainTabActivity.getActiveActivity(getActivity()));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list gives 0 + 0 == 0, so it counts as being at the bottom too.
                atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        return finishFragmentView;
    }

    /**
     * Appends the page at pageIndex to fileList. The date acts as the record identity: entries
     * whose date is already listed are skipped, so reloading a page never duplicates rows. A null
     * or empty page leaves the list, adapter and ad rows untouched.
     */
    private void reloadItems() {
        final List<HistoryVo> pageRecords = HistoryDao.getInstance().findPage(getActivity(), pageSize,pageIndex);

        if (pageRecords != null && pageRecords.size() > 0) {
            // Dates are collected before anything is added, so records added in this call are not
            // checked against each other.
            ArrayList<Long> listedDates = new ArrayList<>();
            for (FileInfo info : fileList) {
                listedDates.add(info.getDate());
            }
            for (HistoryVo historyVo : pageRecords) {
                if (historyVo == null) {
                    continue;
                }
                if (!listedDates.contains(historyVo.getDate())) {
                    FileInfo fileInfo = DownloadUtils.buildFileInfo(getActivity(), historyVo);
                    fileList.add(fileInfo);
                }
            }
            // The adapter is refreshed here, and insertAdPlaceholders refreshes it again once the
            // ad rows have moved.
            adapter.notifyDataSetChanged();
            insertAdPlaceholders();

            // Drops Glide's in-memory image cache after each page that added rows.
            Glide.get(getContext()).clearMemory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If onCreateView returned early, the adapter is null and the whole resume step, ad
        // managers included, is skipped.
        if (fileList == null || adapter == null) {
            // 或许需要整个重新载入？
            return;
        }

        adapter.notifyDataSetChanged();

        // Ad managers are resumed only when a list exists, but onPause pauses them
        // unconditionally.
        NativeAdSlotManager.getInstance().onResume();
        NativeAdManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        NativeAdSlotManager.getInstance().onPause();
        NativeAdManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this, no EventBus post reaches this
        // instance.
        EventBus.getDefault().unregister(this);

        Glide.get(getContext()).clearMemory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongStringHolder longStringHolder) {
        // A timestamp of zero is ignored, as are posts that arrive without an activity or adapter.
        long deleteDate = longStringHolder.timestamp;

        if (getActivity() == null || deleteDate == 0 || fileList == null || adapter == null) {
            return;
        }

        FileInfo targetInfo = null;
        // Only the first row with a matching date is removed; other rows with the same date stay.
        for (FileInfo info : fileList) {
            if (info.getDate() == deleteDate) {
                targetInfo = info;
                break;
            }
        }

        if (targetInfo != null) {
            fileList.remove(targetInfo);
            adapter.notifyDataSetChanged();
            insertAdPlaceholders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskInfo eventInfo) {
        String path = eventInfo.path;

        // Events with an empty path are ignored; the adapter locates and updates the matching row
        // itself, using the ListView.
        if (getActivity() == null || TextUtils.isEmpty(path) || fileList == null || adapter == null || listView == null) {
            return;
        }

        adapter.updateDownloadProgress(eventInfo, listView);
    }

    /**
     * 通知已完成列表更新
     *
     * @param notify 事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HistoryItem notify) {
        if (getActivity() != null && fileList != null && adapter != null && notify.history != null) {
            // New entries go to index 0 so the newest download appears first; every row shifts
            // down before the ad rows are rebuilt.
            FileInfo fileInfo = DownloadUtils.buildFileInfo(getActivity(), notify.history);
            fileList.add(0, fileInfo);
            adapter.notifyDataSetChanged();
            insertAdPlaceholders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent adEvent) {
        // Only value 0 triggers a rebuild; this fragment ignores other values.
        if (adEvent.value == 0) {
            insertAdPlaceholders();
        }
    }

    /**
     * Rebuilds all ad placeholder rows from scratch, and does nothing unless one of the two ad
     * managers has a view ready.
     */
    private void insertAdPlaceholders() {
        if (getActivity() == null || fileList == null || adapter == null) {
            return;
        }

        if (!NativeAdManager.getInstance().hasAdView() && !NativeAdSlotManager.getInstance().hasAdView()) {
            return;
        }

        // 删除原有的占位广告
        for (int i = 0; i < fileList.size(); i++) {
            if (i < 0) {
                continue;
            }

            if (fileList.get(i).getFileType() == 1000) {
                fileList.remove(i);
                i = -1;
            }
        }

        // Counts content rows only, now that the ad rows are gone.
        int itemCount = fileList.size();

        // With at most 2 rows, one ad row goes at the end; with 3 to 5 rows, it goes at index 2,
        // after the first two rows.
        if (itemCount <= 2) {
            FileInfo adInfo = new FileInfo();
            adInfo.setFileType(1000);
            fileList.add(adInfo);
        } else if (itemCount < 6) {
            FileInfo adInfo = new FileInfo();
            adInfo.setFileType(1000);
            fileList.add(2, adInfo);
        } else {
            FileInfo adInfo = new FileInfo();
            adInfo.setFileType(1000);
            fileList.add(2, adInfo);

            // offset counts the ad rows already inserted, turning an original index into its
            // current one. Example with 12 rows: an ad goes at 2, i = 6 inserts at 7 and i = 10
            // inserts at 12. An ad row therefore precedes original rows 2, 6 and 10: one ad after
            // every four rows past the first two.
            int offset = 1;
            for (int i = 0; i < itemCount; i++) {
                if (i > 2 && (i - 2) % 4 == 0) {
                    adInfo = new FileInfo();
                    adInfo.setFileType(1000);
                    fileList.add(i + offset, adInfo);
                    offset += 1;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 以下是顶部工具栏的事件
     */
    private final int menuIdDelete = Menu.FIRST;//删除按钮
    /**
     * These ids are compile-time constants, which the switch cases in onOptionsItemSelected
     * require; each must stay distinct, including from menuIdDelete, which is Menu.FIRST.
     */
    private final int menuIdSelectDelete = Menu.FIRST + 4;//多选删除--删除按钮
    private final int menuIdCancel = Menu.FIRST + 5;//多选删除--取消按钮
    private final int menuIdInstagram = Menu.FIRST + 1;//instagram按钮
    private final int menuIdBlank = Menu.FIRST + 2;// 空白
    private final int menuIdSelectAll = Menu.FIRST + 3;// 全选按钮

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles items from both toolbar layouts; returns true for every id, including ids not
        // listed.
        switch (item.getItemId()) {
            case menuIdDelete:
                // Entering select mode starts with an empty selection and rebuilds the toolbar for
                // that mode.
                currentMode = modeSelect;
                selectedList.clear();
                Analytics.logEventWithLabel(getActivity(), "Finished Fragment", "Multi delete icon", "");
                adapter.notifyDataSetChanged();
                invalidateMenu();
                break;
            case menuIdSelectDelete:
                if (getActivity() == null) {
                    return true;
                }
                // If the storage request returns false, the deletion is left to onGranted;
                // otherwise it runs right away.
                if (!PermissionHelper.requestStoragePermission(getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        deleteSelected();
                    }
                })) {
                    return true;
                }
                deleteSelected();
                break;
            case menuIdCancel:
                currentMode = modeNormal;
                selectedList.clear();
                Analytics.logEventWithLabel(getActivity(), "Finished Fragment", "Multi delete back", "");
                adapter.notifyDataSetChanged();
                invalidateMenu();
                break;
            case android.R.id.home:
                getActivity().finish();
                break;
            case menuIdInstagram:
                // When the overlay permission is missing, the app is launched from the onDenied
                // callback, and onAllowed does nothing. The analytics event below is logged on
                // every path.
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
            case menuIdBlank:
                break;
            case menuIdSelectAll:
                Analytics.logEventWithLabel(getActivity(), "Finished Fragment", "Select All", "");
                // Counts non-ad rows to decide whether everything is already selected. Example: 5
                // records with 5 selected clears the selection; with 3 selected, the other 2 are
                // added.
                int itemCount = 0;
                for (FileInfo fileInfo : fileList) {
                    if (fileInfo.getFileType() != 1000) {
                        itemCount += 1;
                    }
                }
                if (selectedList.size() == itemCount) {
                    selectedList.clear();
                } else {
                    for (FileInfo fileInfo : fileList) {
                        if (fileInfo.getFileType() == 1000) {
                            continue;
                        }
                        if (!selectedList.contains(fileInfo)) {
                            selectedList.add(fileInfo);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    /**
     * Leaves select mode and redraws the toolbar first, even when nothing was selected.
     */
    private void deleteSelected() {
        Analytics.logEventWithLabel(getActivity(), "Finished Fragment", "Multi Select Delete", "");
        currentMode = modeNormal;
        adapter.notifyDataSetChanged();
        invalidateMenu();
        if (selectedList.size() != 0) {
            ProgressDialogHelper.showProgress(getContext(), getString(R.string.delete_first_up).toLowerCase() + "...", false);
            // Deletes on a worker thread. An exception stops the remaining deletions, but the
            // finally block always sends message 1 to uiHandler and empties the selection.
            new Thread() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < selectedList.size(); i++) {
                            adapter.deleteFile(selectedList.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(1);
                        }
                        selectedList.clear();
                    }
                }
            }.start();
        }
    }

    /**
     * Makes the host activity call onCreateOptionsMenu again, which then reads currentMode.
     */
    private void invalidateMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Skips building the menu while the fragment isn't attached, since getString and
        // getActivity need a host.
        if (!isAdded()) {
            return;
        }
        // 菜单
        MenuItem item, actionItem;
        if (currentMode == modeNormal) {
            item = menu.add(0, menuIdDelete, 0, getString(R.string.delete_first_up).toLowerCase());
            item.setIcon(R.drawable.ic_delete_sweep_white_24dp);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            actionItem = menu.add(0, menuIdBlank, 0, "");
            MenuItemCompat.setShowAsAction(actionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            // This item has no title and is set up by DownloadUtils; onOptionsItemSelected does
            // nothing when it is selected.
            DownloadUtils.setupLightHouseMenu(getActivity(), actionItem);



            item = menu.add(0, menuIdInstagram, 0, R.string.instagram);
            item.setIcon(R.drawable.ic_icon_instagram);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        } else {
            // Select mode shows cancel, select all and delete, using the ids handled in
            // onOptionsItemSelected.
            item = menu.add(0, menuIdCancel, 0, getString(R.string.cancel).toLowerCase());
            item.setIcon(R.drawable.ic_undo_white_24dp);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(0, menuIdSelectAll, 0, getString(R.string.select_all).toLowerCase());
            item.setIcon(R.drawable.ic_select_all_white_24dp);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(0, menuIdSelectDelete, 0, getString(R.string.delete_first_up).toLowerCase());
            item.setIcon(R.drawable.ic_delete_white_24dp);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
