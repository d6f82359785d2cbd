package unnamed;

/**
 * Enumeration of the available backpressure modes
 */
public enum BackpressureStrategy {
    /**
     * Ordinals follow declaration order, so MISSING is 0; reordering changes every ordinal.
     */
    MISSING,
    ERROR,
    BUFFER,
    DROP,
    LATEST
}
