package card;

/**
 * Padding maths for a rounded-rectangle card shadow.
 */
public final class RoundRectShadow {

    /** 1 - cornerRatio of the radius is the part of a corner that lies outside its inner square. */
    public static final double cornerRatio = Math.cos(Math.toRadians(45));

    /** The shadow reaches further below the card than to its sides by this factor. */
    public static final float shadowMultiplier = 1.5f;

    private RoundRectShadow() {
    }

    public static float horizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - cornerRatio) * cornerRadius);
        }
        return maxShadowSize;
    }

    public static float verticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * shadowMultiplier + (1 - cornerRatio) * cornerRadius);
        }
        return maxShadowSize * shadowMultiplier;
    }
}
