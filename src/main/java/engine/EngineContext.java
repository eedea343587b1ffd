package engine;

/**
 * The engine that engine components are started with. The engine itself
 * ({@link app.context2.ServiceLocator}) implements it; components cast it back to reach the engine.
 */
public interface EngineContext {
}
