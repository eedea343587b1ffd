package listeners;

/**
 * The engine component that the shared-plan REST handlers report to. The handlers cast it to the
 * component they serve.
 */
public interface ScreenListener {
}
