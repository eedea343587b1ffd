package engine;

/**
 * Engine component that keeps the shared-plan device of this install.
 */
public interface DeviceHolder {
}
