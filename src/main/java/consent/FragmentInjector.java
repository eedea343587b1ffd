/*
 * Injection entry point for ConsentHostFragment, reached by casting a component to it.
 */
package consent;

public interface FragmentInjector {
    void inject(ConsentHostFragment fragment);
}
