/*
 * Wraps one report file as a Java crash report, exposing it as a single-file array, a report id
 * taken from its name and a read-only header map; removal deletes the file. An empty file gets the
 * default headers added when constructed.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class JavaReport implements CrashReport {
    private final Map<String, String> customHeaders;
    private final File file;
    private final File[] files;

    public JavaReport(File file) {
        this(file, Collections.emptyMap());
    }

    public JavaReport(File file, Map<String, String> map) {
        this.file = file;
        this.files = new File[]{file};
        this.customHeaders = new HashMap<>(map);
        if (this.file.length() == 0) {
            // putAll runs after the caller's map is copied, so default headers replace caller
            // headers that share a key.
            this.customHeaders.putAll(DefaultMetadata.defaultHeaders);
        }
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public File[] getFiles() {
        return this.files;
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public String getReportId() {
        String fileName = getFileName();
        // Drops the last extension, e.g. "abc.cls" gives "abc"; a name without a dot makes
        // lastIndexOf return -1 and substring throw.
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return Collections.unmodifiableMap(this.customHeaders);
    }

    @Override
    public void remove() {
        Fabric.getLogger().log("CrashlyticsCore", "Removing report at " + this.file.getPath());
        this.file.delete();
    }

    @Override
    public ReportType getReportType() {
        return ReportType.JAVA;
    }
}
