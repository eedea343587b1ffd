package progressindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The end listener to manage the ending of the animation for {@link LinearDualLineIndeterminateDelegate}. */
public final class IndeterminateEndListener extends AnimatorListenerAdapter {

  public final LinearDualLineIndeterminateDelegate owner;

  public IndeterminateEndListener(LinearDualLineIndeterminateDelegate owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    // Stops the repeat animator before notifying the callback, so the repeat animator no longer
    // writes the animation fraction while the callback runs.
    owner.cancel();
    if (owner.animationEndCallback != null) {
      owner.animationEndCallback.onAnimationEnd(owner.drawable);
    }
  }
}
