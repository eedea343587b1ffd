/*
 * Runtime instance of the SkipCallbackExecutor annotation, built without reflection. equals
 * accepts any instance of that annotation type and hashCode is 0, matching the Annotation contract
 * for an annotation with no members.
 */
package rest;

import retrofit2.SkipCallbackExecutor;

import java.lang.annotation.Annotation;

public final class SkipCallbackExecutorImpl implements SkipCallbackExecutor {
    public static final SkipCallbackExecutorImpl INSTANCE = new SkipCallbackExecutorImpl();

    @Override
    public final Class<? extends Annotation> annotationType() {
        return SkipCallbackExecutor.class;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof SkipCallbackExecutor;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "@" + SkipCallbackExecutor.class.getName() + "()";
    }
}
