package progressindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The repeat listener to manage the repeat of the animation for {@link LinearSingleLineIndeterminateDelegate}. */
public final class LinearRepeatListener extends AnimatorListenerAdapter {

  public final LinearSingleLineIndeterminateDelegate owner;

  public LinearRepeatListener(LinearSingleLineIndeterminateDelegate owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
    super.onAnimationRepeat(animation);
    // Moves to the next indicator color once per cycle and wraps back to 0. spec.c must not be
    // empty, or the modulo throws.
    owner.colorIndex = (owner.colorIndex + 1) % owner.spec.c.length;
    owner.pendingColorChange = true;
  }
}
