/*
 * Animates three coloured segments along a single line in indeterminate mode. One animator repeats
 * forever over 333 ms and drives a fraction property whose setter writes six segment boundaries
 * and invalidates the drawable. On each repeat, LinearRepeatListener advances colorIndex and sets
 * pendingColorChange. The next set then shifts the colours one slot toward the end and brings
 * spec.c[colorIndex] into slot 0. This delegate ignores end-animation and callback requests, so it
 * never reports an end.
 */
package progressindicator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;

import androidx.annotation.NonNull;

import anim.EaseInterpolator;
import color.MaterialColors;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import java.util.Arrays;

/**
 * This class and its related {@link LinearRepeatListener} implement the progress indicator
 * indeterminate mode animation for a linear progress indicator whose three colored segments
 * follow one another on a single line.
 */
public final class LinearSingleLineIndeterminateDelegate
    extends IndeterminateDrawingDelegate<ObjectAnimator> {
  // Updates the segment fractions and colors from the animation fraction.
  public static final Property<LinearSingleLineIndeterminateDelegate, Float>
      animationFractionProperty =
      new AnimationFractionProperty();

  public final LinearProgressIndicatorSpec spec;
  public final EaseInterpolator interpolator;

  public ObjectAnimator animator;
  public boolean pendingColorChange;
  /**
   * Starts at 1 because startAnimator and resetIndicator already fill every slot with spec.c[0].
   */
  public int colorIndex = 1;

  public LinearSingleLineIndeterminateDelegate(@NonNull LinearProgressIndicatorSpec spec) {
    // Three segments, whose six boundaries occupy indices 0 to 5 in the property setter.
    super(3);
    this.spec = spec;
    interpolator = new EaseInterpolator();
  }

  // ******************* Overridden methods *******************

  @Override
  public void startAnimator() {
    ensureAnimatorSetUp();
    // Forces a colour shift on the first frame, so spec.c[1] enters slot 0 right away.
    pendingColorChange = true;
    colorIndex = 1;
    int color = MaterialColors.compositeARGBWithAlpha(spec.c[0], drawable.alpha);
    Arrays.fill(colors, color);
    animator.start();
  }

  @Override
  public void resetIndicator() {
    pendingColorChange = true;
    colorIndex = 1;
    int color = MaterialColors.compositeARGBWithAlpha(spec.c[0], drawable.alpha);
    Arrays.fill(colors, color);
  }

  @Override
  public void cancel() {
    if (animator != null) {
      animator.cancel();
    }
  }

  @Override
  public void registerAnimationCallback(@NonNull BaseIndicator.AnimationCallback callback) {
    // Do nothing
  }

  @Override
  public void startEndAnimation() {
    // Do nothing
  }

  @Override
  public void unregisterAnimationCallback() {
    // do nothing
  }

  // ******************* Animation set up *******************

  private void ensureAnimatorSetUp() {
    if (animator == null) {

      animator = ObjectAnimator.ofFloat(this, animationFractionProperty, 0, 1);
      animator.setDuration(333L);
      // A null interpolator makes the animator linear, so value maps directly to play time.
      animator.setInterpolator(null);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.addListener(new LinearRepeatListener(this));
    }
  }

  // ******************* Animation properties *******************

  private static final class AnimationFractionProperty extends Property<LinearSingleLineIndeterminateDelegate, Float> {
    AnimationFractionProperty() {
      super(Float.class, "animationFraction");
    }

    @Override
    public Float get(LinearSingleLineIndeterminateDelegate object) {
      return object.animationFraction;
    }

    @Override
    public void set(LinearSingleLineIndeterminateDelegate delegate, Float value) {
      delegate.animationFraction = value;
      final int currentPlayTime = (int) (value * 333.0f);

      delegate.segmentFractions[0] = 0.0f;

      // Dividing play time by 667 moves out from 0 to about 0.499 in one cycle. out2 runs 0.49925
      // ahead, close to 333/667, so it covers about 0.499 to 0.998. At a cycle's end, in therefore
      // equals in2 at the next cycle's start, and the boundaries loop without a jump.
      float out =
          (currentPlayTime - 0)
              / (float) 667;
      float in = delegate.interpolator.getInterpolation(out);

      delegate.segmentFractions[1] = in;
      delegate.segmentFractions[2] = in;

      float out2 = out + 0.49925038f;
      float in2 = delegate.interpolator.getInterpolation(out2);

      // Boundaries 1/2 and 3/4 are paired, so segment 0 spans 0 to in, segment 1 spans in to in2,
      // and segment 2 spans in2 to 1.
      delegate.segmentFractions[4] = in2;
      delegate.segmentFractions[3] = in2;

      delegate.segmentFractions[5] = 1.0f;

      // The shift happens only while in2 is below 1. It moves each colour one slot toward the end
      // and clears the flag, so colours rotate once per repeat.
      if (delegate.pendingColorChange && 1.0f > in2) {
        delegate.colors[2] = delegate.colors[1];
        delegate.colors[1] = delegate.colors[0];
        // Bring in the next indicator color, composited with the drawable's alpha.
        delegate.colors[0] =
            MaterialColors.compositeARGBWithAlpha(
                delegate.spec.c[delegate.colorIndex],
                delegate.drawable.alpha);
        // Shift the colors only once per cycle.
        delegate.pendingColorChange = false;
      }

      delegate.drawable.invalidateSelf();
    }
  }

  // ******************* Animation related properties *******************

  public float animationFraction;
}
