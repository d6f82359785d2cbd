/*
 * Enum of three overflow choices: ERROR, DROP_OLDEST, DROP_LATEST.
 */
package unnamed;

public enum OverflowStrategy {
    ERROR,
    DROP_OLDEST,
    DROP_LATEST;

}
