/*
 * Process-wide holder of version components, handed out as a read-only view.
 */
package library.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ComponentRegistry {
    public static volatile ComponentRegistry instance;
    public final HashSet components = new HashSet();

    public final Set<AppContext> getComponents() {
        synchronized (this.components) {
            // The returned view is live, so components added later show through it.
            return Collections.unmodifiableSet(this.components);
        }
    }
}
