package engine;

import com.velnovel.android.mdm.service.entities.EngineCancellationException;

/**
 * Engine component lifecycle: started with the engine, stopped when the engine stops.
 */
public interface Stoppable {

    void start(EngineContext engineContext) throws EngineCancellationException;

    void stop();
}
