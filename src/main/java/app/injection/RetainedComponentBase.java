package app.injection;

/**
 * Base type for RetainedComponent. Its interface list sets which calls a retained component must
 * answer.
 */
public abstract class RetainedComponentBase implements yb.a_2, dagger.hilt.android.internal.managers.a_2.a_3,
        dagger.hilt.android.internal.managers.c_2.c_3, ec.a_2 {
}
