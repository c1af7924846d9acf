/*
 * Reads and writes download-history rows (HistoryVo) through afinal's FinalDb, creating a FinalDb
 * for the given context on each call. A save marks the row as state 2 when its file already
 * exists. Otherwise it marks state 1 and registers the row with UnfinishedTaskTracker. Either way
 * the save sets the user's red-dot flag if it was off and posts the row on the EventBus. Lookups
 * match by URL with duplicate rules, by URL prefix before "?utm_source", by file name or by date,
 * and updates and deletes select rows by their date value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.dralavia.videodownloaderforinstagram.vo.HtmlVo;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryDao {

    /**
     * Created on the first getInstance call.
     */
    private static HistoryDao instance;

    public static HistoryDao getInstance() {
        if (instance == null) {
            instance = new HistoryDao();
        }
        return instance;
    }

    public boolean existsByUrl(Context context, String url) {
        return findByUrl(context, url) != null;
    }

    /**
     * Only rows whose imgUrl is the empty string are searched. Returns the first such row matching
     * the URL, or null.
     */
    public synchronized HistoryVo findByUrl(Context context, String url) {
        //sql中过滤掉不要的image历史记录
        List<HistoryVo> unImageHistorys = FinalDb.create(context).findAllByWhere(HistoryVo.class, "imgUrl = ''");
        // A null or empty query result means no match.
        if (unImageHistorys != null && unImageHistorys.size() != 0) {
            boolean isThere = false;
            HistoryVo vo = null;
            for (Iterator<HistoryVo> it = unImageHistorys.iterator(); it.hasNext(); ) {
                vo = it.next();
                if (vo != null && !TextUtils.isEmpty(vo.getUrl())) {
                    // A row matches on case-insensitive equality or on either UrlComparator
                    // duplicate rule; the first match stops the loop.
                    if (vo.getUrl().equalsIgnoreCase(url) ||
                            UrlComparator.getInstance().isPorntubeDuplicate(context, url, vo.getUrl()) ||
                            UrlComparator.getInstance().isDuplicateLink(context, url, vo.getUrl())) {
                        isThere = true;
                        break;
                    }
                }
            }
            // vo always holds the last row visited, so isThere decides whether that row is a real
            // match.
            return isThere ? vo : null;
        } else {
            return null;
        }
    }

    /**
     * True when findByUrlPrefix returns at least one row, so a URL that differs only after
     * "?utm_source" also counts.
     */
    public synchronized boolean hasDownloadRecord(Context context, String url) {
        //check whether records already exist for this link
        List<HistoryVo> alreadyRecords = findByUrlPrefix(context, url);
        return !(alreadyRecords == null || alreadyRecords.size() == 0);
    }


    /**
     * Compares fileName with the backStr4 column, doubling single quotes so "it's.mp4" becomes
     * 'it''s.mp4'. A null fileName becomes the text "null", and query errors are sent to Analytics
     * and reported as false.
     */
    public boolean existsByFileName(Context context, String fileName) {
        try {
            List<HistoryVo> list = FinalDb.create(context).findAllByWhere(HistoryVo.class,
                    "backStr4 = '" + String.valueOf(fileName).replace("'", "''") + "'");
            if (list == null || list.size() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(context, "DbUtils/existFileName", e, true);
        }
        return false;
    }

    /**
     * The row's date is its save time in milliseconds, and updateRecord, deleteByDate and
     * findByDate use that value to find the row again.
     */
    public void saveFromHtml(Context context, HtmlVo vo) {
        // Save history record
        HistoryVo historyVo = new HistoryVo();
        historyVo.setTitle(vo.title);
        historyVo.setImgUrl(vo.imageUrl);
        historyVo.setVideoUrl(vo.videoUrl);
        historyVo.setDate(System.currentTimeMillis());
        historyVo.setUrl(vo.url);
        historyVo.setResLink(vo.resLink);
        historyVo.setHashTags(vo.hashTag);
        historyVo.setType(vo.getType());

        // State 2 means the downloaded file is already present. State 1 rows are also handed to
        // UnfinishedTaskTracker.
        if (DownloadUtils.isHistoryFileExists(context, historyVo)) {
            historyVo.setDownloadState(2);
        } else {
            historyVo.setDownloadState(1);
            //存储没有完成下载的记录
            UnfinishedTaskTracker.getInstance().addUnfinished(context, historyVo);
        }
        FinalDb.create(context).save(historyVo);

        // The red dot is switched on only when it was off, so RedDotEvent is posted once per
        // false-to-true change.
        if (!User.getInstance(context).isShowRedDot()) {
            User.getInstance(context).setShowRedDot(true);
            User.getInstance(context).save(context);
            org.greenrobot.eventbus.EventBus.getDefault().post(new RedDotEvent(true));
        }


        DebugLog.log(context, "db save url = " + historyVo.getUrl() + "... type = " + historyVo.getType());
        // Posted after the insert, so receivers get a row that is already stored.
        org.greenrobot.eventbus.EventBus.getDefault().post(new HistoryItem(historyVo));

    }

    /**
     * Builds a row from raw download data instead of an HtmlVo, leaving title, image, video and
     * hashtags as empty strings. It then follows the same state, tracker, red-dot and event steps
     * as saveFromHtml.
     */
    public synchronized void saveRecord(Context context, String url, String resLink, int type, String fileName) {
        HistoryVo vo = new HistoryVo();
        vo.setUrl(DownloadUtils.nullToEmpty(url));
        vo.setResLink(DownloadUtils.nullToEmpty(resLink));
        vo.setType(type);
        vo.setDate(System.currentTimeMillis());
        vo.setFileName(fileName);
        vo.setTitle("");
        vo.setImgUrl("");
        vo.setVideoUrl("");
        vo.setHashTags("");
        if (DownloadUtils.isHistoryFileExists(context, vo)) {
            vo.setDownloadState(2);
        } else {
            vo.setDownloadState(1);
            //存储没有完成下载的记录
            UnfinishedTaskTracker.getInstance().addUnfinished(context, vo);
        }
        FinalDb.create(context).save(vo);

        if (!User.getInstance(context).isShowRedDot()) {
            User.getInstance(context).setShowRedDot(true);
            User.getInstance(context).save(context);
            org.greenrobot.eventbus.EventBus.getDefault().post(new RedDotEvent(true));
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new HistoryItem(vo));
    }

    /**
     * Deletes every row whose date equals the given value, including any other row saved in the
     * same millisecond.
     */
    public void deleteByDate(Context context, long date) {
        FinalDb.create(context).deleteByWhere(HistoryVo.class, "date = " + date);
    }

    /**
     * Returns the rows whose backInt1 column equals 1.
     */
    public List<HistoryVo> findPendingRecords(Context context) {
        return FinalDb.create(context).findAllByWhere(HistoryVo.class, "backInt1 = 1");
    }

    public void updateRecord(Context context, HistoryVo vo) {
        // Writes vo over each row sharing its date value.
        FinalDb.create(context).update(vo, "date = " + vo.getDate());
    }

    public List<HistoryVo> findByDate(Context context, long date) {
        return FinalDb.create(context).findAllByWhere(HistoryVo.class, "date = " + date);
    }

    /**
     * offset is a page index, not a row offset: pageSize 20 with offset 2 gives "limit 20 offset
     * 40", newest first.
     */
    public List<HistoryVo> findPage(Context context, int pageSize, int offset) {
        return FinalDb.create(context).findAll(HistoryVo.class, " date desc limit " + pageSize + " offset " + pageSize * offset);
    }

    /**
     * A URL such as ".../p/a_b/?utm_source=x" is cut to ".../p/a_b/". Its LIKE wildcards are
     * escaped (the _ becomes \_), and rows starting with that prefix are returned. URLs without
     * "?utm_source", or any exception, fall through to an exact match.
     */
    public List<HistoryVo> findByUrlPrefix(Context context, String url) {
        try {
            if (!TextUtils.isEmpty(url) && url.contains("?utm_source")) {
                String prefix = url.substring(0, url.indexOf("?utm_source")).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                return FinalDb.create(context).findAllByWhere(HistoryVo.class, "url like '" + DownloadTools.escapeSqlQuote(prefix) + "%' escape '\\'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalDb.create(context).findAllByWhere(HistoryVo.class, "url = '" + DownloadTools.escapeSqlQuote(url) + "'");
    }

}
