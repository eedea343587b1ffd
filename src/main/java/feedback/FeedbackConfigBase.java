/*
 * Declares an empty abstract base type for the object stored in FeedbackConfig.configBase.
 */
package feedback;

public abstract class FeedbackConfigBase {
}
