package app.keyed;

import transform.Transformer;

/**
 * A lookup that is also a transformer.
 */
public interface KeyedValue<R> extends Lookup<R>, Transformer<R> {
}
