package listener;

import card.CardDelegate;

/**
 * Keeps a card's background drawable and its shadow padding in step with the card's settings.
 */
public interface ChangeListener {

    /** Sets the shadow padding of the card's background, then refreshes the card's padding. */
    void setCardRadius(CardDelegate cardDelegate, float padding);

    void updateCardPadding(CardDelegate cardDelegate);
}
