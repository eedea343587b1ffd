/*
 * A fixed corner size that ignores the bounds it is given, with value equality on the stored size.
 */
package shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/** A {@link CornerSize} that represents an absolute number of pixels. */
public final class AbsoluteCornerSize implements CornerSize {
  public final float size;

  public AbsoluteCornerSize(float size) {
    this.size = size;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AbsoluteCornerSize)) {
      return false;
    }
    AbsoluteCornerSize that = (AbsoluteCornerSize) o;
    // Float ==, so two NaN sizes are unequal here.
    return size == that.size;
  }

  @Override
  public int hashCode() {
    // Boxes size into a one-element array, so equal sizes hash alike.
    return Arrays.hashCode(new Object[] {size});
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    return size;
  }
}
