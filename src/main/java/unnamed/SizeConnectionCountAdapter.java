/*
 * Picks download connections by file size: below 1 MiB (1048576 bytes) one, otherwise two; a 500
 * KB file gets 1.
 */
package unnamed;

public class SizeConnectionCountAdapter implements com.liulishuo.filedownloader.util.FileDownloadHelper.ConnectionCountAdapter {

    @Override
    public int determineConnectionCount(int level, String tag, String msg, long fileSize) {
        return fileSize < 1024 * 1024 ? 1 : 2;
    }
}
