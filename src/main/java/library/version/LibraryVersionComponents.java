/*
 * Builds dependency-injection component definitions that publish a library name and version as an
 * AppContext. The version comes either from fixed strings or from a value extracted from the
 * Context when the component is created.
 */
package library.version;

import android.content.Context;

import inject.ComponentDefinition;
import inject.ComponentFactoryWrapper;
import inject.Dependency;

public final class LibraryVersionComponents {

    public interface VersionExtractor<T> {
        String extractVersion(Context context);
    }

    public static ComponentDefinition<?> createComponent(String libraryName, String version) {
        // Built right away, so a null name or version fails here rather than when the component is
        // resolved.
        LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        ComponentDefinition.Builder builder = ComponentDefinition.builder(AppContext.class);
        builder.type = 1;
        builder.factory = new ComponentFactoryWrapper(0, libraryVersion);
        return builder.build();
    }

    public static ComponentDefinition<?> createComponentWithContext(String libraryName, VersionExtractor<Context> versionProvider) {
        ComponentDefinition.Builder builder = ComponentDefinition.builder(AppContext.class);
        builder.type = 1;
        // Declaring Context as required lets the container pass it to
        // LibraryVersionProvider.create.
        builder.add(Dependency.required(Context.class));
        builder.factory = new LibraryVersionProvider(libraryName, versionProvider);
        return builder.build();
    }
}
