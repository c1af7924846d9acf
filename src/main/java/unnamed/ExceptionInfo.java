/*
 * Captures a Throwable as an immutable snapshot of type name, localized message and trimmed stack
 * trace, and builds the same snapshot for its cause chain recursively, so every level passes
 * through the same trimmer.
 */
package unnamed;

class ExceptionInfo {
    public final ExceptionInfo cause;
    public final String message;
    public final StackTraceElement[] stackTrace;
    public final String typeName;

    public ExceptionInfo(Throwable throwable, StackTraceTrimmer stackTraceTrimmer) {
        this.message = throwable.getLocalizedMessage();
        this.typeName = throwable.getClass().getName();
        this.stackTrace = stackTraceTrimmer.trimStackTrace(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.cause = cause != null ? new ExceptionInfo(cause, stackTraceTrimmer) : null;
    }
}
