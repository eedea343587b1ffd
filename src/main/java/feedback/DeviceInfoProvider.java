package feedback;

/**
 * Supplies the device details sent with a feedback ticket; FeedbackConfig.listener holds one
 * (app.utils.FeedbackClickListener, which carries the launch params they are read from).
 */
public interface DeviceInfoProvider {
}
