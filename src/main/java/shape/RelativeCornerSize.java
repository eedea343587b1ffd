/*
 * Returns the stored value capped at half the bounds' shorter side, with value equality on that
 * stored value.
 */
package shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/** A {@link CornerSize} that is clamped to half of the shortest side of the bounds. */
public final class RelativeCornerSize implements CornerSize {
  public final float percent;

  public RelativeCornerSize(float percent) {
    this.percent = percent;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    // For bounds 100 by 40 this is 20, so a stored 30 yields 20 and a stored 10 yields 10.
    float halfShortestBounds = Math.min(bounds.width() / 2, bounds.height() / 2);
    return Math.min(percent, halfShortestBounds);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RelativeCornerSize)) {
      return false;
    }
    RelativeCornerSize that = (RelativeCornerSize) o;
    // Float ==, as in the other corner sizes.
    return percent == that.percent;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {percent});
  }
}
