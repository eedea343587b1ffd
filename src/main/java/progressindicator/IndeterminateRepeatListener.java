package progressindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The repeat listener to manage the repeat of the animation for {@link LinearDualLineIndeterminateDelegate}. */
public final class IndeterminateRepeatListener extends AnimatorListenerAdapter {

  public final LinearDualLineIndeterminateDelegate owner;

  public IndeterminateRepeatListener(LinearDualLineIndeterminateDelegate owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
    super.onAnimationRepeat(animation);
    // Moves to the next indicator color on every repeat and wraps to 0. spec.c must not be empty,
    // or the modulo throws.
    owner.colorIndex = (owner.colorIndex + 1) % owner.spec.c.length;
    owner.pendingColorChange = true;
  }
}
