package shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public class CornerTreatment {

  /**
   * Subclasses must override this, because calling it throws NullPointerException.
   */
  public void addCornerPath(float startAngle, float sweepAngle, @NonNull ShapePath shapePath) {
    // The base treatment has no path; subclasses provide one.
    throw null;
  }
}
