/*
 * Draws a corner as one straight line, scaled by startAngle times sweepAngle.
 */
package shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public final class RoundedCornerTreatment extends CornerTreatment {

  public final float size;

  public RoundedCornerTreatment() {
    this.size = (float) -1.0;
  }

  @Override
  public void addCornerPath(float startAngle, float sweepAngle, @NonNull ShapePath shapePath) {
    shapePath.reset(0, sweepAngle * startAngle, 180, 90);
    // From (0, d) set by reset to (d, 0), d being that product; sin 90° is 1 and sin 0° is 0.
    shapePath.lineTo(
        (float) (Math.sin(Math.toRadians(90)) * sweepAngle * startAngle),
        (float) (Math.sin(Math.toRadians(0)) * sweepAngle * startAngle));
  }
}
