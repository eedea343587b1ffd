package shape;

import androidx.annotation.NonNull;

public class CornerTreatment {

  /**
   * Subclasses must override this, because calling it throws NullPointerException.
   */
  public void addCornerPath(float startAngle, float sweepAngle, @NonNull AuthUtils shapePath) {
    // The base treatment has no path; subclasses provide one.
    throw null;
  }
}
