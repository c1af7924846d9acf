package unnamed;

public final class PrettyLogger {

    private static LoggerFactory loggerImpl = new DefaultLoggerFactory();

    private PrettyLogger() {
    }

    /**
     * @return the settings of a logger with the default tag
     */
    public static LoggerSettings getDefault() {
        return init("PRETTYLOGGER");
    }

    /**
     * Replaces the current logger with a new one for the given tag.
     *
     * @return its settings, to use directly or modify as needed.
     */
    public static LoggerSettings init(String tag) {
        loggerImpl = new DefaultLoggerFactory();

        return loggerImpl.createLogger(tag);
    }

    public static void log(String message, Object... args) {
        loggerImpl.log(null, message, args);
    }


}
