/*
 * Computes a corner size in pixels from a shape's bounding rectangle.
 */
package shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public interface CornerSize {
    float getCornerSize(@NonNull RectF bounds);
}
