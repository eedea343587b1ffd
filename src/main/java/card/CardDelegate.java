package card;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a card view offers to the code that sizes its background and shadow padding.
 */
public interface CardDelegate {

    Drawable getCardBackground();

    View getCardView();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setShadowPadding(int left, int top, int right, int bottom);
}
