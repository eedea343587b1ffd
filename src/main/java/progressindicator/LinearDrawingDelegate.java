/*
 * Draws a horizontal linear progress indicator. adjustCanvas centres the origin in the bounds, may
 * mirror or flip the canvas, clips it to the track height, and records the width plus the height
 * and corner radius scaled by trackCornerRadiusFraction. fillTrack then draws the rounded track
 * and keeps its path, and fillIndicator draws each segment clipped to that path. adjustCanvas must
 * therefore run before fillTrack, and fillTrack before any fillIndicator, because clipPath is null
 * until fillTrack runs.
 */
package progressindicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import color.MaterialColors;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

public final class LinearDrawingDelegate extends DrawingDelegate<LinearProgressIndicatorSpec> {
  public float indicatorHeight;
  /**
   * Holds 300 only until adjustCanvas replaces it with the bounds width.
   */
  public float canvasWidth = 300.0f;

  public float cornerRadius;
  public Path clipPath;

  public LinearDrawingDelegate(@NonNull LinearProgressIndicatorSpec spec) {
    super(spec);
  }

  // ******************* Overridden methods *******************

  @Override
  public int getPreferredWidth() {
    return LinearLayout.LayoutParams.MATCH_PARENT;
  }

  @Override
  public int getPreferredHeight() {
    return spec.a;
  }

  @Override
  public void adjustCanvas(
      @NonNull Canvas canvas, @NonNull Rect bounds, float trackCornerRadiusFraction) {
    canvasWidth = bounds.width();
    float canvasHeight = spec.a;

    // Centres horizontally and pushes the track down by half of any extra bounds height. With a
    // bounds height of 20 and spec.a of 4, the centre sits at top + 18, so the track spans top +
    // 16 to top + 20 and is flush with the bottom.
    canvas.translate(
        bounds.left + bounds.width() / 2.0f,
        bounds.top + bounds.height() / 2.0f + Math.max(0, (bounds.height() - canvasHeight) / 2));
    // Mirror the canvas horizontally when the spec asks for it.
    if (spec.i) {
      canvas.scale(-1.0f, 1.0f);
    }

    // Flip the canvas vertically for these show and hide modes.
    if ((drawable.isShowing()
        && spec.e == 1)
        || (drawable.isHiding()
        && spec.f == 2)) {
      canvas.scale(1.0f, -1.0f);
    }

    if (drawable.isShowing() || drawable.isHiding()) {
      // During show or hide this shifts the canvas so the shrunken bar rests against one edge of
      // the full track instead of its centre. With spec.a 8 and fraction 0.5, the shift is −2 and
      // the bar of height 4 spans −4 to 0 within the track's −4 to 4.
      canvas.translate(0, (trackCornerRadiusFraction - 1.0f) * spec.a / 2f);
    }

    canvas.clipRect(
        -canvasWidth / 2.0f,
        -canvasHeight / 2.0f,
        canvasWidth / 2.0f,
        canvasHeight / 2.0f);

    indicatorHeight = spec.a * trackCornerRadiusFraction;
    cornerRadius = spec.b * trackCornerRadiusFraction;
  }

  @Override
  public void fillTrack(
      @NonNull Canvas canvas, @NonNull Paint paint) {
    int baseColor =
        MaterialColors.compositeARGBWithAlpha(spec.d, drawable.alpha);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setColor(baseColor);

    // Rebuilt on every call and kept, so fillIndicator can clip segments to the current rounded
    // track.
    clipPath = new Path();

    clipPath.addRoundRect(
        new RectF(
            -canvasWidth / 2.0f,
            -indicatorHeight / 2.0f,
            canvasWidth / 2.0f,
            indicatorHeight / 2.0f),
        cornerRadius,
        cornerRadius,
        Path.Direction.CCW);
    canvas.drawPath(clipPath, paint);
  }

  @Override
  public void fillIndicator(
      @NonNull Canvas canvas,
      @NonNull Paint paint,
      float startFraction,
      float endFraction,
      int color) {
    // Early abort if the two are the same.
    if (startFraction == endFraction) {
      return;
    }

    // The left edge is extended by two corner radii so the segment's own rounded start lies
    // outside the clip. For example, with a width of 300, start fraction 0 and radius 2, the
    // segment begins at −154 while the track begins at −150, so only the track's rounded end
    // shows.
    float start = canvasWidth * startFraction - canvasWidth / 2.0f - cornerRadius * 2.0f;
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setColor(color);
    // save and restore keep the clip to this one segment's drawing.
    canvas.save();
    canvas.clipPath(clipPath);
    canvas.drawRoundRect(
        new RectF(start, -indicatorHeight / 2.0f, canvasWidth * endFraction - canvasWidth / 2.0f, indicatorHeight / 2.0f),
        cornerRadius,
        cornerRadius,
        paint);
    canvas.restore();
  }
}
