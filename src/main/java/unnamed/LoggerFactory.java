/*
 * Creates settings for a tagged logger and logs formatted messages with an optional throwable;
 * PrettyLogger delegates to it.
 */
package unnamed;

public interface LoggerFactory {

    LoggerSettings createLogger(String globalTag);

    void log(Throwable throwable, String message, Object... args);

}
