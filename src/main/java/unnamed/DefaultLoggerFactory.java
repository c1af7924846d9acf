package unnamed;

/**
 * PrettyLogger's printer: one tag and its settings. A message is formatted with its arguments,
 * headed by the thread and the calling methods as the settings ask, and given to the settings'
 * log adapter; nothing is printed at LogLevel.NONE.
 */
class DefaultLoggerFactory implements LoggerFactory {

    private String tag = "PRETTYLOGGER";
    private final LoggerSettings settings = new LoggerSettings();

    @Override
    public LoggerSettings createLogger(String globalTag) {
        if (!StringUtils.isEmpty(globalTag)) {
            tag = globalTag;
        }
        return settings;
    }

    @Override
    public synchronized void log(Throwable throwable, String message, Object... args) {
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        String text = StringUtils.isEmpty(message) ? "Empty/NULL log message"
                : (args == null || args.length == 0 ? message : String.format(message, args));
        if (throwable != null) {
            text += " : " + StringUtils.getStackTraceString(throwable);
        }

        StringBuilder sb = new StringBuilder();
        if (settings.isShowThreadInfo()) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int start = callerIndex(trace) + settings.getMethodOffset();
        for (int i = start; i < start + settings.getMethodCount() && i < trace.length; i++) {
            StackTraceElement element = trace[i];
            sb.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':').append(element.getLineNumber()).append(")\n");
        }
        sb.append(text);
        settings.getLogAdapter().debug(tag, sb.toString());
    }

    // the first frame after this printer and PrettyLogger
    private static int callerIndex(StackTraceElement[] trace) {
        int index = 0;
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (name.equals(DefaultLoggerFactory.class.getName()) || name.equals(PrettyLogger.class.getName())) {
                index = i + 1;
            }
        }
        return index;
    }
}
