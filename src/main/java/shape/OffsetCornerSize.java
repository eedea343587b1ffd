/*
 * Adds a fixed offset to another corner size's result and clamps the sum at zero.
 */
package shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/** A {@link CornerSize} that is an offset to another base {@link CornerSize}. */
public final class OffsetCornerSize implements CornerSize {
  public final CornerSize base;
  public final float offset;

  public OffsetCornerSize(float offset, @NonNull CornerSize base) {
    // Flattens nested offsets into one base plus a summed offset: an offset of 3 around an offset
    // of 2 around b becomes base b with offset 5, so equals and hashCode compare flattened forms.
    while (base instanceof OffsetCornerSize) {
      offset += ((OffsetCornerSize) base).offset;
      base = ((OffsetCornerSize) base).base;
    }
    this.base = base;
    this.offset = offset;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OffsetCornerSize)) {
      return false;
    }
    OffsetCornerSize that = (OffsetCornerSize) o;
    return base.equals(that.base) && this.offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {base, offset});
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    // Clamped after adding, so base 4 with offset -6 gives 0, not -2.
    return Math.max(0, base.getCornerSize(bounds) + offset);
  }
}
