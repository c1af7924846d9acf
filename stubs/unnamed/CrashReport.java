// Stand-in for a Crashlytics internal (a crash report on disk), as the orphan JavaReport implements it.
package unnamed;

import java.io.File;
import java.util.Map;

interface CrashReport {
    File getFile();

    File[] getFiles();

    String getFileName();

    String getReportId();

    Map<String, String> getCustomHeaders();

    void remove();

    ReportType getReportType();
}
