/*
 * Backs the download-history list, drawing each FileInfo row either as a native ad slot (type
 * 1000) or as a file entry. A file entry's thumbnail, overlay icons, progress ring and popup menu
 * depend on its file type, whether its file is on disk and its download state. getView asks the
 * download library for a row's status and hands it to bindDownloadStatus, and
 * updateDownloadProgress pushes live progress into only the visible row that owns a given path.
 * Tapping repost on a missing file goes through confirmDeleteAt to openOrDownloadAt, which opens
 * the file or starts or pauses its download and flags the history record through markDownloading.
 * Two AsyncTasks load audio titles and APK icons off the main thread into per-path caches,
 * checking a view tag so a recycled row is not overwritten.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.common.RoundProgressBar;
import com.dralavia.videodownloaderforinstagram.fragment.HistoryFragment;
import com.dralavia.videodownloaderforinstagram.myview.MenuPopupWindow;
import com.dralavia.videodownloaderforinstagram.myview.MyImageView;
import com.dralavia.videodownloaderforinstagram.vo.AudioInfo;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.dralavia.videodownloaderforinstagram.vo.Note;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private Context context;
    private PackageManager packageManager;
    /**
     * List passed in by the fragment and read by position; getCount treats null as empty, but
     * getView and the download methods index into it directly.
     */
    private ArrayList<FileInfo> fileInfos;
    /**
     * Selection list shared with the fragment: the select button toggles entries, delete removes
     * them, and contains relies on FileInfo equality to decide the checkbox state.
     */
    private ArrayList<FileInfo> selectedFiles;
    private LayoutInflater inflater;
    /**
     * Keyed by APK file path; weak references let the icons be collected, and a cleared or missing
     * entry makes getView start a new ApkIconLoader.
     */
    private HashMap<String, WeakReference<Drawable>> apkIconCache = new HashMap<>();
    /**
     * Keyed by audio file path and held strongly; entries are added only by AudioNameLoader after
     * a successful bind, so a miss shows the file name until the query returns.
     */
    private HashMap<String, AudioInfo> audioInfoCache = new HashMap<>();
    /**
     * Supplies the activity for permissions and ads, and its currentMode field decides whether
     * rows show the menu button or a checkbox.
     */
    private HistoryFragment fragment;

    /**
     * The context is the fragment's activity, so the fragment must be attached when the adapter is
     * built; getPackageManager is called on it right away.
     */
    public FileListAdapter(HistoryFragment fragment, ArrayList<FileInfo> fileInfos, ArrayList<FileInfo> selectedFiles) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        packageManager = context.getPackageManager();
        this.fileInfos = fileInfos;
        this.selectedFiles = selectedFiles;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getView in that case.
        return fileInfos == null ? 0 : fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final FileInfo fileInfo = fileInfos.get(position);
        ViewHolder holder;
        // A recycled view without a holder tag is treated like a missing one and inflated fresh,
        // so the cast in the else branch only ever sees a ViewHolder.
        if (contentView == null || contentView.getTag() == null) {
            contentView = inflater.inflate(R.layout.item_finish_file_list, null);
            holder = new ViewHolder();
            holder.adLayout = contentView.findViewById(R.id.native_ad_layout);
            holder.itemLayout = contentView.findViewById(R.id.item_layout);
            holder.thumb = contentView.findViewById(R.id.thumb);
            holder.apkThumb = contentView.findViewById(R.id.thumb_apk);
            holder.flagBackground = contentView.findViewById(R.id.flag_backg);
            holder.roundProgress = contentView.findViewById(R.id.round_progress);
            holder.progressText = contentView.findViewById(R.id.progress);
            holder.stateIcon = contentView.findViewById(R.id.state);
            holder.multiIcon = contentView.findViewById(R.id.multi_icon);
            holder.multiNumber = contentView.findViewById(R.id.multi_number);
            holder.title = contentView.findViewById(com.obrobex.vk.R.id.title);
            holder.repostButton = contentView.findViewById(R.id.repost);
            holder.deleteButton = contentView.findViewById(R.id.delete);
            holder.speedText = contentView.findViewById(R.id.speed);
            holder.actionButton = contentView.findViewById(R.id.action);
            holder.selectButton = contentView.findViewById(R.id.select);

            // One listener per menu entry is created with the holder and rebound to the current
            // file on every bind, so popup clicks act on the row's present file, not the one it
            // first showed.
            holder.copyUrlListener = new HistoryMenuClickListener();
            holder.copyTagsListener = new HistoryMenuClickListener();
            holder.shareListener = new HistoryMenuClickListener();
            holder.copyAllListener = new HistoryMenuClickListener();
            holder.editListener = new HistoryMenuClickListener();
            // The popup is built once per row view and anchored to the action button; its items
            // are shown or hidden per file further down.
            holder.popupMenu = new MenuPopupWindow(context, holder.actionButton,
                    R.layout.popwindow_history_menu);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        final ViewHolder viewHolder = holder;
        // Both layouts start hidden so a recycled row that last showed an ad, or last showed a
        // file, ends up with only the layout that matches this entry.
        viewHolder.itemLayout.setVisibility(View.GONE);
        viewHolder.adLayout.setVisibility(View.GONE);

        // type 1000 rows are native ad slots
        if (fileInfo.getFileType() == 1000) {
            // Any exception from the ad managers is printed and swallowed, so a failing ad leaves
            // an empty slot instead of breaking the list.
            try {
                viewHolder.adLayout.setVisibility(View.VISIBLE);
                // Even and odd positions swap which manager is tried first; position 6 asks the
                // slot manager first, position 7 the other one. If neither has a view, the slot
                // stays visible but empty.
                switch (position % 2) {
                    case 0:
                        if (NativeAdSlotManager.getInstance().hasAdView()) {
                            NativeAdSlotManager.getInstance().show(fragment.getActivity(), viewHolder.adLayout);
                        } else if (NativeAdManager.getInstance().hasAdView()) {
                            NativeAdManager.getInstance().show(fragment.getActivity(), viewHolder.adLayout);
                        }
                        break;
                    case 1:
                        if (NativeAdManager.getInstance().hasAdView()) {
                            NativeAdManager.getInstance().show(fragment.getActivity(), viewHolder.adLayout);
                        } else if (NativeAdSlotManager.getInstance().hasAdView()) {
                            NativeAdSlotManager.getInstance().show(fragment.getActivity(), viewHolder.adLayout);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
            // With no title the file name is shown; otherwise the formatted title is used, and any
            // Exception or Error while formatting falls back to the raw title.
            if (TextUtils.isEmpty(fileInfo.getTitle())) {
                viewHolder.title.setText(fileInfo.getFileName());
            } else {
                try {
                    viewHolder.title.setText(TitleFormatter.format(fileInfo.getTitle()));
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.title.setText(fileInfo.getTitle());
                } catch (Error e) {
                    e.printStackTrace();
                    viewHolder.title.setText(fileInfo.getTitle());
                }
            }
            // These overlays may be left visible from an earlier bind of this view; each branch
            // below turns back on only what its case needs.
            viewHolder.apkThumb.setVisibility(View.GONE);
            viewHolder.flagBackground.setVisibility(View.GONE);
            viewHolder.roundProgress.setVisibility(View.GONE);
            viewHolder.stateIcon.setVisibility(View.GONE);
            viewHolder.repostButton.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.speedText.setVisibility(View.GONE);
            viewHolder.multiIcon.setVisibility(View.GONE);
            viewHolder.multiNumber.setVisibility(View.GONE);

            // type 8 is a post made of several notes
            if (fileInfo.getFileType() == 8) {
                // The thumbnail comes from a copy saved under a path derived from the image link
                // when it exists, otherwise Glide fetches the link itself.
                File localFile = new File(DownloadTools.getImageSavePath(context, fileInfo.getImageLink()));
                if (localFile.exists()) {
                    Glide.with(context).load(localFile)
                            .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                } else {
                    Glide.with(context).load(fileInfo.getImageLink())
                            .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                }
                // Number of notes whose file is not on disk; zero means the whole post is
                // downloaded.
                int unFinishNum = countMissingNotes(fileInfo);

                // Three cases: all notes present shows the multi icon and repost; state 1
                // (downloading) shows done/total, for example 5 notes with 2 missing gives "3/5",
                // plus the progress of one missing note; any other state shows just the multi
                // icon. A play icon is added when the first note is a video.
                if (unFinishNum == 0) {
                    viewHolder.multiIcon.setVisibility(View.VISIBLE);
                    viewHolder.repostButton.setVisibility(View.VISIBLE);
                    if (fileInfo.noteArray.get(0).isVideo()) {
                        viewHolder.flagBackground.setVisibility(View.VISIBLE);
                        viewHolder.stateIcon.setVisibility(View.VISIBLE);
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    }
                } else if (fileInfo.getDownloadState() == 1) {
                    viewHolder.multiNumber.setVisibility(View.VISIBLE);
                    viewHolder.multiNumber.setText((fileInfo.noteArray.size() - unFinishNum) + "/" + fileInfo.noteArray.size());
                    String urlStr = "";
                    String path = "";
                    // The loop stops at the first note whose file is missing, so urlStr and path
                    // name that note; since this branch requires at least one missing note, such a
                    // note always exists.
                    for (Note vo : fileInfo.noteArray) {
                        if (vo.isVideo()) {
                            urlStr = vo.getVideoUrl();
                            path = vo.getVideoPath(context);
                        } else {
                            urlStr = vo.getImageUrl();
                            path = vo.getImagePath(context);
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            break;
                        }
                    }
                    // The id is built from the same url and path pair that openOrDownloadAt uses
                    // to start the task, so the status and byte counts refer to that note's
                    // download.
                    int downloadId = FileDownloadUtils.generateId(urlStr, path);
                    byte status = FileDownloader.getImpl().getStatus(urlStr, path);
                    long total = FileDownloader.getImpl().getTotal(downloadId);
                    long current = FileDownloader.getImpl().getSoFar(downloadId);
                    bindDownloadStatus(viewHolder, status, current, total, 0);
                } else {
                    viewHolder.multiIcon.setVisibility(View.VISIBLE);
                    if (fileInfo.noteArray.get(0).isVideo()) {
                        viewHolder.flagBackground.setVisibility(View.VISIBLE);
                        viewHolder.stateIcon.setVisibility(View.VISIBLE);
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    }
                }

            } else {
                // The file exists. Types 0 and 3 load the file itself and always allow repost;
                // types 1 and 2 get a play overlay and allow repost only if LocalFileRegistry
                // reports it; type 1 prefers its saved thumbnail image.
                if (new File(fileInfo.getFilePath()).exists()) {
                    switch (fileInfo.getFileType()) {
                        case 0:
                        case 3:
                            viewHolder.repostButton.setVisibility(View.VISIBLE);
                            Glide.with(context).load(fileInfo.getFilePath())
                                    .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            break;
                        case 1:
                        case 2:
                            viewHolder.flagBackground.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            boolean hasUploaded = LocalFileRegistry.getInstance().canRepost(fileInfo.getFilePath());
                            if (hasUploaded) {
                                viewHolder.repostButton.setVisibility(View.VISIBLE);
                            }
                            if (fileInfo.getFileType() == 1) {
                                File localFile = new File(DownloadTools.getImageSavePath(context, fileInfo.getImageLink()));
                                if (localFile.exists()) {
                                    Glide.with(context).load(localFile)
                                            .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                                } else {
                                    Glide.with(context).load(fileInfo.getFilePath())
                                            .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                                }
                            } else
                                Glide.with(context).load(fileInfo.getFilePath())
                                        .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            break;
                        case 4:
                            viewHolder.flagBackground.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setImageResource(R.drawable.ic_audiotrack_black_24dp);

                            // On a cache miss the row shows the file name and default art, and the
                            // title's tag is set to the path so the loader can tell whether this
                            // row still shows this file when it finishes.
                            AudioInfo audioInfo = audioInfoCache.get(fileInfo.getFilePath());
                            if (audioInfo == null) {
                                viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                                viewHolder.title.setText(fileInfo.getFileName());
                                viewHolder.title.setTag(fileInfo.getFilePath());
                                new AudioNameLoader(viewHolder.thumb, viewHolder.title, fileInfo.getFilePath()).execute();
                            } else {
                                if (TextUtils.isEmpty(audioInfo.getAudioName())) {
                                    viewHolder.title.setText(fileInfo.getFileName());
                                } else {
                                    viewHolder.title.setText(audioInfo.getAudioName());
                                }
                                Glide.with(context).load(audioInfo.getAlbumUriById())
                                        .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            }

                            break;
                        case 5:
                            // A cache miss, or a reference the garbage collector has cleared,
                            // shows a generic icon and starts an async load; the path tag on
                            // apkThumb lets the loader reject a recycled row.
                            Drawable apkIcon = null;
                            WeakReference<Drawable> reference = apkIconCache.get(fileInfo.getFilePath());
                            if (reference != null) {
                                apkIcon = reference.get();
                            }
                            if (apkIcon == null) {
                                viewHolder.apkThumb.setVisibility(View.VISIBLE);
                                viewHolder.apkThumb.setImageResource(R.drawable.ic_android_black_24dp);
                                viewHolder.thumb.setImageResource(R.drawable.thumb_default);

                                viewHolder.apkThumb.setTag(fileInfo.getFilePath());
                                new ApkIconLoader(viewHolder.thumb, viewHolder.apkThumb, fileInfo.getFilePath()).execute();
                            } else {
                                viewHolder.thumb.setImageResource(R.drawable.white);
                                viewHolder.apkThumb.setVisibility(View.VISIBLE);
                                viewHolder.apkThumb.setImageDrawable(apkIcon);
                            }
                            break;
                        // Types 7, 6 and 100 have no per-file preview and just show a fixed icon
                        // over the default thumbnail.
                        case 7:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_description_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                        case 6:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_archive_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                        case 100:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_help_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                    }
                } else {
                    // The file is not on disk yet, so previews come from links instead. Type 2
                    // loads the downloader's temp file for the target path, and types 1 and 2 show
                    // the play overlay only when no download is running, because
                    // bindDownloadStatus below fills it in when one is.
                    switch (fileInfo.getFileType()) {
                        case 0:
                            Glide.with(context).load(fileInfo.getImageLink())
                                    .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            break;
                        case 1:
                            File localFile = new File(DownloadTools.getImageSavePath(context, fileInfo.getImageLink()));
                            if (localFile.exists()) {
                                Glide.with(context).load(localFile)
                                        .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            } else {
                                Glide.with(context).load(fileInfo.getImageLink())
                                        .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            }
                            if (fileInfo.getDownloadState() != 1) {
                                viewHolder.flagBackground.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            }
                            break;
                        case 2:
                            localFile = new File(FileDownloadUtils.getTempPath(fileInfo.getFilePath()));
                            Glide.with(context).load(localFile)
                                    .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            if (fileInfo.getDownloadState() != 1) {
                                viewHolder.flagBackground.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            }
                            break;
                        case 3:
                            Glide.with(context).load(fileInfo.getDownloadLink())
                                    .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(viewHolder.thumb);
                            break;
                        case 4:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                        case 5:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_android_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                        case 6:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_archive_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                        case 7:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_description_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                        case 100:
                            viewHolder.apkThumb.setVisibility(View.VISIBLE);
                            viewHolder.apkThumb.setImageResource(R.drawable.ic_help_black_24dp);
                            viewHolder.thumb.setImageResource(R.drawable.thumb_default);
                            break;
                    }
                    // State 1 is what markDownloading sets; the status is looked up by the link
                    // DownloadUtils.getLinkForType picks for this type plus the target path, the
                    // same pair used when the task was started.
                    if (fileInfo.getDownloadState() == 1) {
                        int downloadId = FileDownloadUtils.generateId(DownloadUtils.getLinkForType(fileInfo), fileInfo.getFilePath());
                        byte status = FileDownloader.getImpl().getStatus(DownloadUtils.getLinkForType(fileInfo), fileInfo.getFilePath());
                        long current = FileDownloader.getImpl().getSoFar(downloadId);
                        long total = FileDownloader.getImpl().getTotal(downloadId);
                        bindDownloadStatus(viewHolder, status, current, total, 0);
                        DebugLog.log(context, "position = " + position + " , status = " + status + " , url = " + fileInfo.getDownloadLink());
                    }
                }
            }

            // mode 0 shows the menu button, any other mode shows the selection box
            if (fragment.currentMode == 0) {
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.selectButton.setVisibility(View.GONE);
            } else {
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.selectButton.setVisibility(View.VISIBLE);
                if (selectedFiles.contains(fileInfo)) {
                    viewHolder.selectButton.setImageResource(R.drawable.ic_check_box_48px);
                } else {
                    viewHolder.selectButton.setImageResource(R.drawable.ic_check_box_outline_blank_48px);
                }
            }

            // The listener captures this bind's fileInfo and position. If the file (for type 8,
            // the first note's file) is gone, the tap goes to confirmDeleteAt, which opens,
            // resumes or pauses the download.
            viewHolder.repostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileInfo.getFileType() == 8) {
                        Note firstItem = fileInfo.noteArray.get(0);
                        File file = new File(firstItem.isVideo() ? firstItem.getVideoPath(context) : firstItem.getImagePath(context));
                        if (file.exists()) {
                            DownloadTools.showRepostDialog(context, file.getAbsolutePath(), firstItem.isVideo(), fileInfo.getTitle());
                        } else {
                            confirmDeleteAt(position);
                        }
                    } else {
                        if (new File(fileInfo.getFilePath()).exists()) {
                            // Types 1 and 2 are handed to the repost dialog as video and every
                            // other type as not video.
                            DownloadTools.showRepostDialog(context, fileInfo.getFilePath(), fileInfo.getFileType() == 1 || fileInfo.getFileType() == 2, fileInfo.getTitle());
                        } else {
                            confirmDeleteAt(position);
                        }
                    }
                }
            });

            // runs at once when permission is already granted, otherwise from the callback
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when the fragment is detached. Otherwise deletion runs right
                    // away when requestStoragePermission returns true, or later from onGranted.
                    if (fragment != null && fragment.getActivity() != null && PermissionHelper.requestStoragePermission(fragment.getActivity(), new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            deleteFile(fileInfo);
                            // Dropping the entry from the selection keeps a deleted file out of
                            // any later batch action on selectedFiles.
                            selectedFiles.remove(fileInfo);
                        }
                    })) {
                        deleteFile(fileInfo);
                        selectedFiles.remove(fileInfo);
                    }
                }
            });
            // Rebinding points the reused listeners at this row's file and popup before they are
            // attached to the menu items below.
            viewHolder.copyUrlListener.bind(fileInfo, viewHolder.popupMenu);
            viewHolder.copyTagsListener.bind(fileInfo, viewHolder.popupMenu);
            viewHolder.shareListener.bind(fileInfo, viewHolder.popupMenu);
            viewHolder.copyAllListener.bind(fileInfo, viewHolder.popupMenu);
            viewHolder.editListener.bind(fileInfo, viewHolder.popupMenu);
            viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_url)
                    .setOnClickListener(viewHolder.copyUrlListener);
            viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_tags)
                    .setOnClickListener(viewHolder.copyTagsListener);
            viewHolder.popupMenu.getView().findViewById(R.id.tv_share)
                    .setOnClickListener(viewHolder.shareListener);
            viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_all)
                    .setOnClickListener(viewHolder.copyAllListener);
            viewHolder.popupMenu.getView().findViewById(R.id.tv_edit)
                    .setOnClickListener(viewHolder.editListener);

            // For type 8 the first note's file stands for the whole post; Share is offered only
            // when that file is on disk.
            File file;
            if (fileInfo.getFileType() == 8) {
                Note firstItem = fileInfo.noteArray.get(0);
                file = new File(firstItem.isVideo() ? firstItem.getVideoPath(context) : firstItem.getImagePath(context));
            } else {
                file = new File(fileInfo.getFilePath());
            }
            if (file.exists()) {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
            } else {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_share).setVisibility(View.GONE);
            }
            // Copy-tags and copy-all are hidden when there is nothing to copy; the listener checks
            // the same conditions again and just dismisses.
            if (TextUtils.isEmpty(fileInfo.getHashTag())) {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_tags).setVisibility(View.GONE);
            } else {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_tags).setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(fileInfo.getTitle())) {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_all).setVisibility(View.GONE);
            } else {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_copy_all).setVisibility(View.VISIBLE);
            }
            // Edit is offered only for files on disk of types 0, 1, 2, 3 and 8, which are the
            // types the edit branch of HistoryMenuClickListener handles.
            if (file.exists()) {
                if (fileInfo.getFileType() != 1 && fileInfo.getFileType() != 0
                        && fileInfo.getFileType() != 2
                        && fileInfo.getFileType() != 3
                        && fileInfo.getFileType() != 8) {
                    viewHolder.popupMenu.getView().findViewById(R.id.tv_edit).setVisibility(View.GONE);
                } else {
                    viewHolder.popupMenu.getView().findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.popupMenu.getView().findViewById(R.id.tv_edit).setVisibility(View.GONE);
            }

            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offsets move the dropdown 50dp left and up by the button's height plus
                    // 8dp, so the menu opens over the button instead of below it.
                    viewHolder.popupMenu.showAsDropDown(viewHolder.actionButton, -DownloadTools.dpToPx(context, 50f), -viewHolder.actionButton.getMeasuredHeight() - DownloadTools.dpToPx(context, 8f));
                }
            });

            // Toggles membership in the shared selection, then redraws the list so this row's
            // checkbox image follows.
            viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedFiles.contains(fileInfo)) {
                        selectedFiles.remove(fileInfo);
                    } else {
                        selectedFiles.add(fileInfo);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return contentView;
    }


    /**
     * Caches the row's views and its popup with its five bound listeners; getView keeps it in the
     * row view's tag.
     */
    private class ViewHolder {
        LinearLayout adLayout;
        LinearLayout itemLayout;
        MyImageView thumb;
        MyImageView apkThumb;
        ImageView flagBackground;
        RoundProgressBar roundProgress;
        TextView progressText;
        ImageView stateIcon;
        ImageView multiIcon;
        TextView multiNumber;
        TextView title;
        Button repostButton;
        Button deleteButton;
        TextView speedText;
        ImageView actionButton;
        ImageView selectButton;
        MenuPopupWindow popupMenu;
        HistoryMenuClickListener copyUrlListener;
        HistoryMenuClickListener copyTagsListener;
        HistoryMenuClickListener shareListener;
        HistoryMenuClickListener copyAllListener;
        HistoryMenuClickListener editListener;
    }

    /**
     * Called with live task info. It finds the row whose file path, or for type 8 any note's path,
     * equals info.path, marks the entry finished on completion, and redraws only that row if it is
     * on screen.
     */
    public void updateDownloadProgress(DownloadTaskInfo info, ListView listView) {
        // A completed task triggers a full rebind so the row switches from progress to its
        // finished look.
        if (info.status == FileDownloadStatus.completed) {
            notifyDataSetChanged();
        }
        String path = info.path;
        // Without a path no row can be matched, so only the completion refresh above can happen.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int index = -1;
        for (int i = 0; i < fileInfos.size(); i++) {
            FileInfo fileInfo = fileInfos.get(i);
            if (fileInfo.getFileType() == 8) {
                for (Note vo : fileInfo.noteArray) {
                    String p = vo.isVideo() ? vo.getVideoPath(context) : vo.getImagePath(context);
                    if (path.equals(p)) {
                        index = i;
                        break;
                    }
                }
            } else if (fileInfo.getFilePath().equals(path)) {
                index = i;
                if (info.status == FileDownloadStatus.completed) {
                    // Completing a single-file row sets state 2 right away; type 8 rows are
                    // handled by the check below.
                    fileInfo.setDownloadState(2);
                }
                break;
            }
            // Only a type 8 match reaches this point, since a single-file match breaks out first.
            // On completion the post is marked finished only if no note file is still missing, for
            // example 3 of 3 present.
            if (index != -1) {
                if (info.status == FileDownloadStatus.completed) {
                    int unFinishNum = countMissingNotes(fileInfo);
                    if (unFinishNum == 0) {
                        fileInfo.setDownloadState(2);
                    }
                }
                break;
            }
        }
        // Only visible rows are touched; child views are counted from the first visible position,
        // so with first = 10 and index = 12 the row is child 2. With no match, index stays -1 and
        // nothing is drawn.
        if (index >= first && index <= last) {
            View view = listView.getChildAt(index - first);
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                bindDownloadStatus(holder, info.status, info.soFarBytes, info.totalBytes, info.speed);
            }
        }
    }

    /**
     * Resets the overlay to a bare state icon, then sets the icon, or the ring with percent and
     * speed, for the status; getView passes 0 as speed and updateDownloadProgress passes the live
     * value.
     */
    private void bindDownloadStatus(ViewHolder holder, byte status, long soFarBytes, long totalBytes, int speed) {
        holder.flagBackground.setVisibility(View.VISIBLE);
        holder.stateIcon.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.GONE);
        holder.roundProgress.setVisibility(View.GONE);
        holder.speedText.setVisibility(View.GONE);
        switch (status) {
            case FileDownloadStatus.warn:
                break;
            case FileDownloadStatus.paused:
            case FileDownloadStatus.INVALID_STATUS:
                holder.stateIcon.setImageResource(R.drawable.ic_file_download_white_24dp);
                break;
            case FileDownloadStatus.completed:
                notifyDataSetChanged();
                break;
            case FileDownloadStatus.error:
                holder.stateIcon.setImageResource(R.drawable.ic_error_white_24dp);
                break;
            case FileDownloadStatus.progress:
            case FileDownloadStatus.blockComplete:
                // Percent is truncated; 3,000,000 of 12,000,000 bytes gives 25, and an unknown
                // total of zero or less, or zero bytes so far, stays at 0 so there is no division
                // by zero.
                int progress = 0;
                if (totalBytes > 0 && soFarBytes > 0) {
                    progress = (int) (soFarBytes * 100.00 / totalBytes);
                }
                holder.roundProgress.setVisibility(View.VISIBLE);
                holder.roundProgress.setProgress(progress);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText(progress + "%");
                holder.speedText.setVisibility(View.VISIBLE);
                // The speed is formatted as a file size per second, for example "1.2 MB/S"; in
                // calls from getView it reads as zero.
                holder.speedText.setText(Formatter.formatFileSize(context, speed) + "/S");
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.retry:
            case FileDownloadStatus.started:
                holder.stateIcon.setImageResource(R.drawable.ic_watch_later_white_24dp);
                break;
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                holder.stateIcon.setImageResource(R.drawable.ic_file_download_white_24dp);
                break;
            default:
                holder.stateIcon.setImageResource(R.drawable.ic_file_download_white_24dp);
                break;
        }
    }


    /**
     * Runs openOrDownloadAt now when storage permission is already granted, or from onGranted once
     * it is; nothing happens if the fragment is detached.
     */
    public void confirmDeleteAt(final int position) {
        if (fragment != null && fragment.getActivity() != null && PermissionHelper.requestStoragePermission(fragment.getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                openOrDownloadAt(position);
            }
        })) {
            openOrDownloadAt(position);
        }
    }

    /**
     * Opens the file at this position, or starts or pauses its download. The position was captured
     * at bind time, so it is checked against the current list size first.
     */
    private void openOrDownloadAt(int position) {
        if (position < 0 || position >= fileInfos.size()) {
            return;
        }
        FileInfo fileInfo = fileInfos.get(position);
        // A type 8 post with every note on disk is opened; otherwise it is flagged as downloading
        // and its missing notes are either started or paused together.
        if (fileInfo.getFileType() == 8) {
            int unFinishNum = countMissingNotes(fileInfo);
            if (unFinishNum != 0) {
                markDownloading(fileInfo);

                // start new downloads if any missing note is idle, paused or failed; otherwise pause the running ones
                boolean startNew = false;
                for (Note vo : fileInfo.noteArray) {
                    byte status;
                    File file;
                    if (vo.isVideo()) {
                        file = new File(vo.getVideoPath(context));
                        status = FileDownloader.getImpl().getStatus(vo.getVideoUrl(), file.getAbsolutePath());
                    } else {
                        file = new File(vo.getImagePath(context));
                        status = FileDownloader.getImpl().getStatus(vo.getImageUrl(), file.getAbsolutePath());
                    }
                    if (!file.exists() &&
                            (status == FileDownloadStatus.INVALID_STATUS
                                    || status == FileDownloadStatus.paused
                                    || status == FileDownloadStatus.error)) {
                        startNew = true;
                        break;
                    }
                }
                // The second pass applies that decision to every missing note; notes already on
                // disk are skipped, and the type code passed is 1 for a video note and 0 for an
                // image note.
                for (Note vo : fileInfo.noteArray) {
                    if (vo.isVideo()) {
                        File file = new File(vo.getVideoPath(context));
                        if (!file.exists()) {
                            if (startNew) {
                                DownloadTaskManager.getInstance().startDownload(vo.getVideoUrl(), vo.getVideoPath(context), 1, true);
                            } else {
                                FileDownloader.getImpl().pause(FileDownloadUtils.generateId(vo.getVideoUrl(), vo.getVideoPath(context)));
                            }
                        }
                    } else {
                        File file = new File(vo.getImagePath(context));
                        if (!file.exists()) {
                            if (startNew) {
                                DownloadTaskManager.getInstance().startDownload(vo.getImageUrl(), vo.getImagePath(context), 0, true);
                            } else {
                                FileDownloader.getImpl().pause(FileDownloadUtils.generateId(vo.getImageUrl(), vo.getImagePath(context)));
                            }
                        }
                    }
                }
            } else {
                DownloadUtils.openFile(context, fileInfo);
            }
        } else {
            File file = new File(fileInfo.getFilePath());
            if (file.exists()) {
                DownloadUtils.openFile(context, fileInfo);
            } else {
                // For a single file that is missing, running statuses pause the task; idle,
                // paused, failed or queued statuses either restart it or, for types 0, 1 and 8
                // with no image link, hand the link back instead of downloading.
                byte status = FileDownloader.getImpl().getStatus(DownloadUtils.getLinkForType(fileInfo), fileInfo.getFilePath());
                switch (status) {
                    case FileDownloadStatus.pending:
                    case FileDownloadStatus.connected:
                    case FileDownloadStatus.progress:
                    case FileDownloadStatus.retry:
                    case FileDownloadStatus.started:
                        FileDownloader.getImpl().pause(
                                FileDownloadUtils.generateId(DownloadUtils.getLinkForType(fileInfo), fileInfo.getFilePath()));
                        notifyDataSetChanged();
                        break;
                    case FileDownloadStatus.paused:
                    case FileDownloadStatus.error:
                    case FileDownloadStatus.INVALID_STATUS:
                    case FileDownloadStatus.toLaunchPool:
                    case FileDownloadStatus.toFileDownloadService:
                        if (TextUtils.isEmpty(fileInfo.getImageLink()) && (fileInfo.getFileType() == 0
                                || fileInfo.getFileType() == 1 || fileInfo.getFileType() == 8)) {
                            // This path removes the entry, posts an event selecting tab 0, copies
                            // the download link to the clipboard and posts it in a
                            // ClipboardLinkEvent.
                            deleteFile(fileInfo);
                            EventBus.getDefault().post(new TabSelectEvent(0));
                            DownloadTools.copyToClipboard(context, "url", fileInfo.getDownloadLink());
                            EventBus.getDefault().post(new ClipboardLinkEvent(fileInfo.getDownloadLink()));
                        } else {
                            markDownloading(fileInfo);
                            DownloadTaskManager.getInstance().startDownload(DownloadUtils.getLinkForType(fileInfo), fileInfo.getFilePath(), fileInfo.getFileType(), true);
                            notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Counts the notes whose video or image file is missing; with 4 notes and 1 absent it returns
     * 1. An empty note list returns 0, which callers take to mean the post is complete.
     */
    private int countMissingNotes(FileInfo fileInfo) {
        int unFinishNum = 0;
        for (Note vo : fileInfo.noteArray) {
            String p = vo.isVideo() ? vo.getVideoPath(context) : vo.getImagePath(context);
            File lFile = new File(p);
            if (!lFile.exists()) {
                unFinishNum++;
            }
        }
        return unFinishNum;
    }


    /**
     * Sets state 1 only if it is not set yet, so repeated taps do not repeat the database writes.
     * The history record is looked up by the entry's date, and only the first match is updated,
     * added to the unfinished tracker, saved and announced with a HistoryChangedEvent.
     */
    private void markDownloading(FileInfo fileInfo) {
        if (fileInfo.getDownloadState() != 1) {
            fileInfo.setDownloadState(1);
            notifyDataSetChanged();
            List<HistoryVo> vos = HistoryDao.getInstance().findByDate(context, fileInfo.getDate());
            if (vos != null && vos.size() > 0) {
                HistoryVo vo = vos.get(0);
                if (vo != null) {
                    vo.setDownloadState(1);
                    UnfinishedTaskTracker.getInstance().addUnfinished(context, vo);
                    HistoryDao.getInstance().updateRecord(context, vo);
                    EventBus.getDefault().post(new HistoryChangedEvent());
                }
            }
        }
    }

    /**
     * Deletes through DownloadUtils and logs an analytics event; callers handle removing the entry
     * from the selection.
     */
    public void deleteFile(FileInfo fileInfo) {
        DownloadUtils.deleteFile(context, fileInfo);
        Analytics.logEventWithParam(context, "历史页面", "删除按钮");
    }

    /**
     * Looks up an audio file's title and album id in MediaStore off the main thread, then shows
     * them on the row if it still shows that file.
     */
    private class AudioNameLoader extends AsyncTask<String, Object, AudioInfo> {

        private ImageView imageView;
        private TextView textView;
        private String audioPath;

        public AudioNameLoader(ImageView imageView, TextView textView, String audioPath) {
            this.imageView = imageView;
            this.textView = textView;
            this.audioPath = audioPath;
        }

        @Override
        protected AudioInfo doInBackground(String... params) {
            AudioInfo audioInfo = new AudioInfo();
            String[] mediaColumns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID};
            Cursor cursor = null;
            try {
                // Matches on the DATA column, which holds the file path, with the path as a bound
                // argument; only the first row is read.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, MediaStore.Audio.Media.DATA + "= ?", new String[]{audioPath}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        audioInfo.setAudioName(cursor.getString(index));
                        index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                        audioInfo.setAlbumId(cursor.getLong(index));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally whether the query worked or threw, and a failing
                // close is only printed.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns an empty AudioInfo when no row matches or the query fails, so onPostExecute
            // keeps the file name already shown.
            return audioInfo;
        }

        @Override
        protected void onPostExecute(AudioInfo audioInfo) {
            // Skips the update if the adapter has lost its fragment or context, or if no path was
            // given.
            if (fragment == null || context == null || TextUtils.isEmpty(audioPath)) {
                return;
            }
            // the row may have been recycled for another file meanwhile
            if (textView.getTag() != null && textView.getTag().toString().equals(audioPath)) {
                if (!TextUtils.isEmpty(audioInfo.getAudioName())) {
                    textView.setText(audioInfo.getAudioName());
                }
                try {
                    Glide.with(context).load(audioInfo.getAlbumUriById())
                            .placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).into(imageView);
                    // The result is cached only when the row still shows this path; a result for a
                    // recycled row is dropped, and the file is queried again on its next bind.
                    audioInfoCache.put(audioPath, audioInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.getInstance().report(context, e);
                }
            }
        }
    }

    /**
     * Loads an APK's icon off the main thread; the fully qualified call in doInBackground is
     * needed because this inner class hides the top-level class of the same simple name.
     */
    private class ApkIconLoader extends AsyncTask<String, Object, Drawable> {

        private ImageView thumbView;
        private ImageView iconView;
        private String apkPath;

        public ApkIconLoader(ImageView thumbView, ImageView iconView, String apkPath) {
            this.thumbView = thumbView;
            this.iconView = iconView;
            this.apkPath = apkPath;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return unnamed.ApkIconLoader.loadApkIcon(context, packageManager, apkPath);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A null icon leaves the generic placeholder and caches nothing, so the next bind of
            // this file tries again.
            if (drawable == null || TextUtils.isEmpty(apkPath)) {
                return;
            }
            // the row may have been recycled for another file meanwhile
            if (iconView.getTag() != null && iconView.getTag().toString().equals(apkPath)) {
                // Only icons still wanted by their row are cached; they are held weakly and may
                // need reloading after collection.
                apkIconCache.put(apkPath, new WeakReference<>(drawable));
                thumbView.setImageResource(R.drawable.white);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * One instance per popup item per holder; bind must run before a click, and onClick dispatches
     * on the clicked item's id against the file bound last.
     */
    private class HistoryMenuClickListener implements View.OnClickListener {
        private FileInfo fileInfo;
        private MenuPopupWindow popupMenu;

        public HistoryMenuClickListener() {
        }

        public void bind(FileInfo fileInfo, MenuPopupWindow popupMenu) {
            this.fileInfo = fileInfo;
            this.popupMenu = popupMenu;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_copy_url:
                    DownloadTools.copyToClipboard(context, "url", fileInfo.getDownloadLink());
                    ToastUtils.showToast(context, context.getString(R.string.toast_has_copy_url), Toast.LENGTH_SHORT);
                    Analytics.logEventWithLabel(context, "历史页面", "copyurl按钮", "");
                    break;
                case R.id.tv_copy_tags:
                    // The item is normally hidden when there are no hashtags; this check covers a
                    // stale menu and just shows a toast and dismisses.
                    if (TextUtils.isEmpty(fileInfo.getHashTag())) {
                        ToastUtils.showToast(context, context.getString(R.string.toast_no_hashtags), Toast.LENGTH_SHORT);
                        popupMenu.dismiss();
                        return;
                    }
                    // The copied text is built by reorderTags from the link, title and hashtags,
                    // not from the raw hashtag field alone.
                    String tag = DownloadUtils.reorderTags(context, fileInfo.getDownloadLink(), fileInfo.getTitle(), fileInfo.getHashTag());
                    DownloadTools.copyToClipboard(context, "hashtags", tag);
                    ToastUtils.showToast(context, context.getString(R.string.toast_has_copy_hashtags), Toast.LENGTH_SHORT);
                    Analytics.logEventWithLabel(context, "历史页面", "copytags按钮", "");
                    break;
                case R.id.tv_share:
                    DownloadTools.shareFileInfo(context, fileInfo);
                    Analytics.logEventWithLabel(context, "历史页面", "分享时文件不存在", "");
                    break;
                case R.id.tv_copy_all:
                    if (TextUtils.isEmpty(fileInfo.getTitle())) {
                        popupMenu.dismiss();
                        return;
                    }
                    DownloadTools.copyToClipboard(context, "title", fileInfo.getTitle());
                    ToastUtils.showToast(context, context.getString(R.string.toast_has_copy_content), Toast.LENGTH_SHORT);
                    Analytics.logEventWithLabel(context, "历史页面", "copyAll按钮", "");
                    break;
                // Type 2 is a video, and type 1 sets isVideo then falls through to share the file
                // path with types 0 and 3. Type 8 uses its first note, and any other type
                // dismisses without opening the editor.
                case R.id.tv_edit:
                    File file;
                    boolean isVideo = false;
                    switch (fileInfo.getFileType()) {
                        case 2:
                            isVideo = true;
                            file = new File(fileInfo.getFilePath());
                            break;
                        case 1:
                            isVideo = true;
                        case 0:
                        case 3:
                            file = new File(fileInfo.getFilePath());
                            break;
                        case 8:
                            Note firstItem = fileInfo.noteArray.get(0);
                            if (firstItem.isVideo()) {
                                isVideo = true;
                                file = new File(firstItem.getVideoPath(context));
                            } else {
                                file = new File(firstItem.getImagePath(context));
                            }
                            break;
                        default:
                            popupMenu.dismiss();
                            return;
                    }
                    DownloadTools.shareToEditor(context, file.getAbsolutePath(), isVideo);
                    break;
                default:
                    break;
            }
            // Every handled item, and any unknown id, ends by closing the popup; the early returns
            // above dismiss it themselves.
            popupMenu.dismiss();
        }
    }

}
