/*
 * Injection entry point for ConsentFragment, reached by casting a component to it.
 */
package consent;

public interface ScreenComponent {
    void inject(ConsentFragment fragment);
}
