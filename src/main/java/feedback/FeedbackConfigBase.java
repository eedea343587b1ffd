package feedback;

import androidx.compose.runtime.internal.StabilityInferred;

/**
 * Holds no state; it serves only as the declared type of FeedbackConfig.configBase.
 */
@StabilityInferred(parameters = 0)
public abstract class FeedbackConfigBase {
}
