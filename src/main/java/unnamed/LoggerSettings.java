/*
 * Holds a logger's stack method count, thread-info flag, method offset, level and output adapter.
 * Only the level has a setter, which returns this for chaining, so the other values keep their
 * defaults.
 */
package unnamed;

public final class LoggerSettings {

    private Logger logAdapter;

    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private int methodOffset = 0;
    private LogLevel logLevel = LogLevel.FULL;

    public LoggerSettings setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public int getMethodOffset() {
        return methodOffset;
    }

    /**
     * The adapter is created lazily as a LogcatLogger on first request, so output goes to Logcat
     * unless one was set.
     */
    public Logger getLogAdapter() {
        if (logAdapter == null) {
            logAdapter = new LogcatLogger();
        }
        return logAdapter;
    }

}
