/*
 * Output sink for tagged log messages, one method per Android Log priority; LogcatLogger
 * implements it.
 */
package unnamed;

public interface Logger {

    void debug(String tag, String message);

    void error(String tag, String message);

    void warn(String tag, String message);

    void info(String tag, String message);

    void verbose(String tag, String message);

    void wtf(String tag, String message);

}
