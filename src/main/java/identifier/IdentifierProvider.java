package identifier;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * An interface for providing an identifier.
 */
public interface IdentifierProvider {

    /**
     * The identifier associated with this {@link IdentifierProvider}
     */
    String getIdentifier();

    /**
     * The task which will return the identifier.
     */
    @NonNull
    Task<String> getIdentifierTask();

    /**
     * Returns nothing; a new value has to be read again afterwards.
     */
    void resetIdentifier();
}
