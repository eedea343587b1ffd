/*
 * Produces a space-separated "name/version" string from a fixed set captured at construction, plus
 * whatever the registry holds at each call.
 */
package library.version;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionHeader implements MobileSubscriberCreateTask {
    public final ComponentRegistry registry;
    public final String versionString;

    public LibraryVersionHeader(Set<AppContext> versions, ComponentRegistry registry) {
        this.versionString = joinVersions(versions);
        this.registry = registry;
    }

    /**
     * Follows the set's iteration order: {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
     */
    public static String joinVersions(Set<AppContext> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<AppContext> iter = versions.iterator();
        while (iter.hasNext()) {
            AppContext version = iter.next();
            builder.append(version.getLibraryName());
            builder.append('/');
            builder.append(version.getVersion());
            if (iter.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public final String getVersionString() {
        Set<AppContext> components = this.registry.getComponents();
        if (components.isEmpty()) {
            return this.versionString;
        }
        // With versionString "a/1" and registry contents {c/3} the result is "a/1 c/3", recomputed
        // on every call.
        return this.versionString + ' ' + joinVersions(this.registry.getComponents());
    }
}
