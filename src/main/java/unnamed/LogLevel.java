/*
 * Log level held by LoggerSettings, which starts at FULL.
 */
package unnamed;

public enum LogLevel {
    FULL,
    NONE
}
