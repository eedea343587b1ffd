/*
 * Factory that builds a LibraryVersion on demand from a fixed name and a version read from the
 * container's Context.
 */
package library.version;

import android.content.Context;

import inject.ComponentContainer;
import inject.ComponentFactory;

public final class LibraryVersionProvider implements ComponentFactory {
    public final String libraryName;
    public final LibraryVersionComponents.VersionExtractor extractor;

    @Override
    public final Object create(ComponentContainer container) {
        // A null from the extractor makes the LibraryVersion constructor throw
        // NullPointerException.
        String version = this.extractor.extractVersion(container.get(Context.class));
        return new LibraryVersion(this.libraryName, version);
    }

    public LibraryVersionProvider(String libraryName, LibraryVersionComponents.VersionExtractor extractor) {
        this.libraryName = libraryName;
        this.extractor = extractor;
    }
}
