// Stand-in for a Crashlytics internal (the report file loader), whose reader the orphan FileContentReader implements.
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

final class FileLoader {
    interface ContentReader {
        String readContents(File file) throws FileNotFoundException;
    }
}
