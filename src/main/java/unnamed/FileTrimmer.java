/*
 * Deletes files from a directory until at most maxFiles remain, removing them in the order the
 * comparator sorts them, and returns how many are counted as left.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class FileTrimmer {
    private static final FilenameFilter acceptAll = new FilenameFilter() {
        @Override
        public boolean accept(File directory, String name) {
            return true;
        }
    };

    static int trimFiles(File directory, int maxFiles, Comparator<File> comparator) {
        return trimFilesMatching(directory, acceptAll, maxFiles, comparator);
    }

    static int trimFilesMatching(File directory, FilenameFilter filenameFilter, int maxFiles, Comparator<File> comparator) {
        File[] listFiles = directory.listFiles(filenameFilter);
        // listFiles gives null when the path is not a readable directory, which is reported as
        // zero files.
        if (listFiles == null) {
            return 0;
        }
        int length = listFiles.length;
        Arrays.sort(listFiles, comparator);
        for (File listedFile : listFiles) {
            // For example 7 files with maxFiles 5 deletes the first two in sorted order and
            // returns 5; the count drops even when delete fails, and a negative maxFiles deletes
            // everything.
            if (length <= maxFiles) {
                break;
            }
            listedFile.delete();
            length--;
        }
        return length;
    }
}
