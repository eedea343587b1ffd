/*
 * Injection entry point for IntelligenceConsentFragment, reached by casting a component to it.
 */
package consent;

public interface ConsentScreenComponent {
    void inject(IntelligenceConsentFragment fragment);
}
