/*
 * Declares int-code resolvers in five parallel groups: plain, alternate, fallback, default and
 * extra. Each group resolves from a subject with args, from a Throwable, or from both together.
 * Alongside them sit describeCode, the isEnabled and isActive flags, setLevel, getName and
 * getPriority. Only signatures are declared here.
 */
package unnamed;

public interface ErrorCodes {
    int resolveCode(Object subject, Object... args);

    int resolveThrowableCode(Throwable error);

    /**
     * Unlike the other ThrowableCodeWith variants, args here is a plain Object[], not varargs, so
     * callers must pass an array.
     */
    int resolveThrowableCodeWith(Throwable error, Object subject, Object[] args);

    String describeCode(int code);

    boolean isEnabled();

    int resolveAlternateCode(Object subject, Object... args);

    int resolveAlternateThrowableCode(Throwable error);

    int resolveAlternateThrowableCodeWith(Throwable error, Object subject, Object... args);

    void setLevel(int level);

    boolean isActive();

    int resolveFallbackCode(Object subject, Object... args);

    int resolveFallbackThrowableCode(Throwable error);

    int resolveFallbackThrowableCodeWith(Throwable error, Object subject, Object... args);

    String getName();

    int getPriority();

    int resolveDefaultCode(Object subject, Object... args);

    int resolveDefaultThrowableCode(Throwable error);

    int resolveDefaultThrowableCodeWith(Throwable error, Object subject, Object... args);

    int resolveExtraCode(Object subject, Object... args);

    int resolveExtraThrowableCode(Throwable error);

    int resolveExtraThrowableCodeWith(Throwable error, Object subject, Object... args);
}
