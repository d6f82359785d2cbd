/*
 * Selects which of HttpRequestThread's two request paths runs.
 */
package unnamed;

public enum HttpMethod {
    POST,
    GET;
}
