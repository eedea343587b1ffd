package engine;

/**
 * Engine component that follows plan changes; the engine keeps components of this type.
 */
public interface PlanListener {
}
