/*
 * Four legal document kinds, whose ordinals follow declaration order.
 */
package consent;

public enum LegalDocument {
    Company,
    PrivacyPolicy,
    TermsOfService,
    DataCollectionPrinciples;
}
