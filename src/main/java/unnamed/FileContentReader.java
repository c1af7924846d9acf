/*
 * Reads a whole file as a string for FileLoader's ContentReader contract, opening a buffered
 * stream on the file's path and closing it in a finally block whether the read succeeds or throws;
 * a missing file surfaces as FileNotFoundException.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import unnamed.FileLoader.ContentReader;

class FileContentReader implements ContentReader {
    @Override
    public String readContents(File file) throws FileNotFoundException {
        return readStringFromPath(file.getPath());
    }

    private static String readStringFromPath(String path) throws FileNotFoundException {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
            return CommonUtils.streamToString(bufferedInputStream);
        } finally {
            CommonUtils.closeQuietly(bufferedInputStream);
        }
    }
}
