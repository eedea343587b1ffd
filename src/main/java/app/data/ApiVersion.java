/*
 * Lists ten API version constants, each holding its numeric code, and keeps the array of all of
 * them in ALL.
 */
package app.data;

public enum ApiVersion {
    V6000(6000),
    V6010(6010),
    V6030(6030),
    V6031(6031),
    V6080(6080),
    V6082(6082),
    V7000(7000),
    V7010(7010),
    V7020(7020),
    V7022(7022);

    public static final ApiVersion[] ALL;
    public final int code;

    static
    {
        ALL = ApiVersion.values();
    }

    ApiVersion(int code) {
        this.code = code;
    }
}
