package config;

import androidx.annotation.NonNull;

import configurator.Configurator;

/**
 * A thing which can be configured.
 *
 * @param <T> the type of the instance which is being configured
 */
public interface Configurable<T extends Configurable<T>> {

  /**
   * configure the thing.
   *
   * @param configuratorClass the type handled by the configurator
   * @param configurator the configurator for that type
   * @return the thing which was configured.
   */
  @NonNull
  <U> T configure(@NonNull Class<U> configuratorClass, @NonNull Configurator<? super U> configurator);
}
