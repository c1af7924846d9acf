/*
 * Reports the available space on the data partition in megabytes, computed from StatFs block
 * counts. It returns 100 if any exception or error is thrown, or if the result is not positive.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class MemoryInfo {

    // Free space of the data partition in MB; 100 when it cannot be determined
    public float getFreeSpaceMb() {
        float totalSize = 100;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The product is divided by 1024 as a long before conversion to float, so the kilobyte
            // value is truncated. For example, 1000 blocks × 4096 bytes = 4096000, which gives
            // 4000 KB and then 3.90625 MB.
            float freeSpace = availableBlocks * blockSize / 1024;
            float freeSpaceMb = freeSpace / 1024;
            Log.e("free size：", freeSpaceMb + "M");
            totalSize = freeSpaceMb > 0 ? freeSpaceMb : 100;
        } catch (VerifyError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return totalSize;
    }
}
