package app.injection;

/**
 * Abstract and without members. Subclasses supply everything its interfaces declare.
 */
public abstract class FragmentComponentBase implements bc.c_2.b_2, ec.a_2 {
}
