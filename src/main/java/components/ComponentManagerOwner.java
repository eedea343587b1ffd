package components;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * An Android entry point (activity, fragment, service) that owns the manager of its generated
 * component; generatedComponent() returns that component.
 */
public interface ComponentManagerOwner extends GeneratedComponentManager<Object> {
}
