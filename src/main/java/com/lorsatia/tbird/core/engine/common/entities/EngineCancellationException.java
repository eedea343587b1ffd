/*
 * Checked exception that carries only a detail message and adds no fields.
 */
package com.lorsatia.tbird.core.engine.common.entities;

public class EngineCancellationException extends Exception {
    public EngineCancellationException(String detailMessage) {
        super(detailMessage);
    }
}
