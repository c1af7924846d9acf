package unnamed;

/**
 * Maps a stack trace to the trimmed one ExceptionInfo stores at each cause level.
 */
interface StackTraceTrimmer {
    StackTraceElement[] trimStackTrace(StackTraceElement[] stackTrace);
}
