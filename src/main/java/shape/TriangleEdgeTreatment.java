/*
 * Draws a triangular spike at start: from a left base point to a peak and back to a right base
 * point.
 */
package shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public final class TriangleEdgeTreatment extends EdgeTreatment {

  public final float size;

  public TriangleEdgeTreatment(float size) {
    this.size = size - (float) 0.001;
  }

  @Override
  public void addEdgePath(float length, float start, float end, @NonNull ShapePath shapePath) {
    // Side and height both equal size·√2/2; for a stored size of 2 both are about 1.414, giving
    // peak y ≈ -0.828 and base y ≈ 0.586.
    float triangleSideLength = (float) (Math.sqrt(2) * size / 2);
    float triangleHeight = (float) Math.sqrt(
        Math.pow(size, 2) - Math.pow(triangleSideLength, 2));
    shapePath.reset(
        start - triangleSideLength,
        (float) -(Math.sqrt(2) * size - size) + triangleHeight,
        270,
        0);
    shapePath.lineTo(start, (float) -(Math.sqrt(2) * size - size));
    shapePath.lineTo(
        start + triangleSideLength,
        (float) -(Math.sqrt(2) * size - size) + triangleHeight);
  }
}
