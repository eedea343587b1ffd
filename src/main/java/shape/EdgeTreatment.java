/*
 * Default edge is one straight line to (length, 0), ignoring start and end; isTriangle tests for
 * the triangle subclass.
 */
package shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public class EdgeTreatment {

  public boolean isTriangle() {
    return this instanceof TriangleEdgeTreatment;
  }

  public void addEdgePath(float length, float start, float end, @NonNull ShapePath shapePath) {
    shapePath.lineTo(length, 0);
  }
}
