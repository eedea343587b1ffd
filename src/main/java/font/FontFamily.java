/*
 * Maps each font style to the resource name of its font file; Default and Regular share one name.
 */
package font;

public enum FontFamily {

    Default("opensans_regular"),

    Light("opensans_light"),

    Regular("opensans_regular"),

    SemiBold("opensans_semibold"),

    Bold("opensans_bold"),

    Icomoon("icomoon");

    private final String mName;

    FontFamily(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
