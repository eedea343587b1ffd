/*
 * Immutable value that pairs a library name with a version string. Equality and hashing use both
 * fields, so equal pairs collapse into one entry in sets.
 */
package library.version;

public final class LibraryVersion extends AppContext {
    public final String libraryName;
    public final String version;

    @Override
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public final String getVersion() {
        return this.version;
    }

    public LibraryVersion(String libraryName, String version) {
        // Both fields are required: null for either throws NullPointerException naming the missing
        // field, before the object exists.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality accepts any AppContext, not only a LibraryVersion, and compares through its
        // getters.
        if (obj instanceof AppContext) {
            AppContext appContext = (AppContext) obj;
            return this.libraryName.equals(appContext.getLibraryName()) && this.version.equals(appContext.getVersion());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.libraryName.hashCode();
        // Mixes the two field hashes with the constant 1000003, so equal name and version always
        // give equal hashes, which matches equals.
        return ((hashCode ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        return com.caverock.androidsvg.f_2.f(builder, this.version, "}");
    }
}
