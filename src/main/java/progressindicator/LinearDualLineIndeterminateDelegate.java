package progressindicator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Property;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import callback.DrawableAnimationCallback;
import color.MaterialColors;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;
import com.velnovel.android.mdm.R;

import java.util.Arrays;

/**
 * This class and its related {@link IndeterminateRepeatListener} and {@link IndeterminateEndListener} implements the progress
 * indicator indeterminate mode animation for a linear progress indicator performing
 * a looping animation with two lines.
 */

public final class LinearDualLineIndeterminateDelegate
    extends IndeterminateDrawingDelegate<ObjectAnimator> {
  // Indeterminate animation constants
  private static final int TOTAL_DURATION_IN_MS = 1800;
  // The array to store the durations of the dual indicators.
  public static final int[] LINE_DURATIONS = new int[] {533, 567, 850, 750};
  // The array to store the start offsets of the dual indicators.
  public static final int[] LINE_OFFSETS = new int[] {1267, 1000, 333, 0};

  // Updates the segment fractions and colors from the animation fraction.
  public static final IndeterminateFractionProperty ANIMATION_FRACTION_PROPERTY =
      new IndeterminateFractionProperty();

  public final LinearProgressIndicatorSpec spec;
  public final Interpolator[] interpolators;
  public ObjectAnimator repeatAnimator;
  public ObjectAnimator endAnimator;
  public boolean pendingColorChange;
  /**
   * Starts at 0 while pendingColorChange starts false, so the first cycle keeps spec.c[0] and each
   * repeat then moves on by one color.
   */
  public int colorIndex = 0;

  // These fields are used and updated among different animators.
  public float animationFraction;

  // Callback notified when the end animation finishes.
  public DrawableAnimationCallback animationEndCallback = null;

  public LinearDualLineIndeterminateDelegate(@NonNull Context context, @NonNull LinearProgressIndicatorSpec spec) {
    // There are two lines, and segmentFractions holds a head and a tail for each. They follow the
    // same order as the four interpolators and the LINE_ arrays.
    super(2);
    this.spec = spec;
    interpolators =
        new Interpolator[] {
          AnimationUtils.loadInterpolator(
              context, R.anim.linear_indeterminate_line1_head_interpolator),
          AnimationUtils.loadInterpolator(
              context, R.anim.linear_indeterminate_line1_tail_interpolator),
          AnimationUtils.loadInterpolator(
              context, R.anim.linear_indeterminate_line2_head_interpolator),
          AnimationUtils.loadInterpolator(
              context, R.anim.linear_indeterminate_line2_tail_interpolator)
        };
  }

  // ******************* Overridden methods *******************

  @Override
  public void startAnimator() {
    ensureAnimatorSetUp();
    colorIndex = 0;
    int color = MaterialColors.compositeARGBWithAlpha(spec.c[colorIndex], drawable.alpha);
    colors[0] = color;
    colors[1] = color;
    repeatAnimator.start();
  }

  @Override
  public void resetIndicator() {
    colorIndex = 0;
    int color = MaterialColors.compositeARGBWithAlpha(spec.c[colorIndex], drawable.alpha);
    colors[0] = color;
    colors[1] = color;
  }

  /** Cancels the repeating animator only; the end animator is left alone. */
  @Override
  public void cancel() {
    if (repeatAnimator != null) {
      repeatAnimator.cancel();
    }
  }

  @Override
  public void registerAnimationCallback(@NonNull BaseIndicator.AnimationCallback callback) {
    animationEndCallback = callback;
  }

  @Override
  public void unregisterAnimationCallback() {
    animationEndCallback = null;
  }

  @Override
  public void startEndAnimation() {
    // There is nothing to do before startAnimator has created the animators, or while an end run
    // is already going.
    if (endAnimator == null || endAnimator.isRunning()) {
      return;
    }
    // The repeat animator is stopped first, so only the end animator writes animationFraction.
    cancel();
    // Skip the end animation while the drawable is not visible.
    if (!drawable.isVisible()) {
      return;
    }
    // Run from the current animation fraction to the end.
    endAnimator.setFloatValues(animationFraction, 1);
    // The duration keeps the repeat speed. At a fraction of 0.75, the remaining 0.25 of 1800 ms
    // takes 450 ms.
    endAnimator.setDuration((long) ((1 - animationFraction) * TOTAL_DURATION_IN_MS));
    endAnimator.start();
  }

  // ******************* Animation set up *******************

  private void ensureAnimatorSetUp() {
    if (repeatAnimator == null) {
      repeatAnimator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION_PROPERTY, 0, 1);

      // Must match the TOTAL_DURATION_IN_MS that the property uses to turn the fraction into play
      // time.
      repeatAnimator.setDuration(TOTAL_DURATION_IN_MS);
      repeatAnimator.setInterpolator(null);
      repeatAnimator.setRepeatCount(ValueAnimator.INFINITE);
      repeatAnimator.addListener(new IndeterminateRepeatListener(this));
    }

    if (endAnimator == null) {
      // Only the end value is given here. startEndAnimation sets the start from the current
      // fraction each time it runs.
      endAnimator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION_PROPERTY, 1);

      endAnimator.setDuration(TOTAL_DURATION_IN_MS);
      endAnimator.setInterpolator(null);
      endAnimator.addListener(new IndeterminateEndListener(this));
    }
  }

  // ******************* Animation properties *******************

  private static final class IndeterminateFractionProperty extends Property<LinearDualLineIndeterminateDelegate, Float> {
    IndeterminateFractionProperty() {
      super(Float.class, "animationFraction");
    }

    @Override
    public Float get(LinearDualLineIndeterminateDelegate object) {
      return object.animationFraction;
    }

    @Override
    public void set(LinearDualLineIndeterminateDelegate delegate, Float value) {
      delegate.animationFraction = value;
      final int currentPlayTime = (int) (value * TOTAL_DURATION_IN_MS);

      for (int i = 0; i < 4; i++) {
        // Progress of the line end within its own time span.
        float fraction = (currentPlayTime - LINE_OFFSETS[i]) / (float) LINE_DURATIONS[i];
        // At a value of 0.5 the play time is 900. Line end 2 gets (900-333)/850 = 0.667, while
        // line end 0 gets (900-1267)/533, about -0.69. Inputs outside 0 to 1 therefore reach the
        // interpolators.
        float interpolatedValue = delegate.interpolators[i].getInterpolation(fraction);
        // Clamp to [0, 1] since the interpolators may overshoot.
        delegate.segmentFractions[i] = Math.max(0.0f, Math.min(1.0f, interpolatedValue));
      }

      // Runs on the first frame after a repeat, so both lines take the new color together at the
      // start of a cycle.
      if (delegate.pendingColorChange) {
        // Switch both lines to the next indicator color, composited with the drawable's alpha.
        int color = MaterialColors.compositeARGBWithAlpha(
                delegate.spec.c[delegate.colorIndex],
                delegate.drawable.alpha);
        Arrays.fill(delegate.colors, color);
        // After the color shifts, clear the boolean for waiting for the next shift.
        delegate.pendingColorChange = false;
      }

      delegate.drawable.invalidateSelf();
    }
  }
}
