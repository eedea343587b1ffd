/*
 * Immutable bundle of the settings for one HTTP request, later copied field by field into an
 * HttpConnection. Equality is by value across every field, so two configs built from the same
 * arguments compare equal even when they are different objects.
 */
package app.http;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class RequestConfig {
    public final int id;
    public final String name;
    public final String host;
    public final String path;
    public final String token;
    public final String label;
    public final String agent;
    public final String region;
    public final String locale;
    public final String suffix;
    public final int connectTimeout;
    public final int readTimeout;
    public final Map<String, String> headers;

    /**
     * The constructor has no parameter for token or suffix: token is always null and suffix always
     * the empty string for configs built here. The HashMap passed in is stored as given, so later
     * changes made through the caller's reference show through this config.
     */
    public RequestConfig(String name, String host, String path, int id, String label, String agent, String region, String locale, int connectTimeout, int readTimeout, HashMap headers) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.path = path;
        this.token = null;
        this.label = label;
        this.agent = agent;
        this.region = region;
        this.locale = locale;
        this.suffix = "";
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.headers = headers;
    }

    /**
     * Anything that is not a RequestConfig, including null, gives false. The ints are compared
     * with ==, and the strings with Objects.equals, so two null fields count as equal. Headers are
     * compared with Map.equals, which means equal entries, not the same map. For example, two
     * configs that differ only in readTimeout, 5000 against 30000, are not equal.
     */
    @Override
    public final boolean equals(Object other) {
        return other instanceof RequestConfig
                && id == ((RequestConfig) other).id
                && Objects.equals(name, ((RequestConfig) other).name)
                && Objects.equals(host, ((RequestConfig) other).host)
                && Objects.equals(path, ((RequestConfig) other).path)
                && Objects.equals(token, ((RequestConfig) other).token)
                && Objects.equals(label, ((RequestConfig) other).label)
                && Objects.equals(agent, ((RequestConfig) other).agent)
                && Objects.equals(region, ((RequestConfig) other).region)
                && Objects.equals(locale, ((RequestConfig) other).locale)
                && Objects.equals(suffix, ((RequestConfig) other).suffix)
                && connectTimeout == ((RequestConfig) other).connectTimeout
                && readTimeout == ((RequestConfig) other).readTimeout
                && headers.equals(((RequestConfig) other).headers);
    }
}
