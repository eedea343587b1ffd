package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Enapsulates pre-overlay colors and provides methods to calculate elevation overlay color.
 */
public final class ElevationOverlayProvider {

    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final int accentColor;
    public final float density;

    /**
     * Returns the given color with the elevation overlay applied, if the overlay is enabled and the color
     * (ignoring its alpha) is the surface color.
     *
     * This means that:
     * <ul>
     *     <li>if the <code>elevationOverlayEnabled</code> boolean is <code>false</code> the color won't change and will be returned.</li>
     *     <li>the alpha channel of the color won't be taken into account for the overlay calculations and is restored on the result.</li>
     *     <li>the elevation overlay will be calculated based on elevation and the color and alpha of <code>elevationOverlayColor</code> attribute (if not specified set as transparent - correspond to no overlay applied).</li>
     *     <li>if the <code>elevationOverlayAccentColor</code> attribute is not set, no accent color will be composited over the result.</li>
     * </ul>
     *
     * @param color the color to apply the overlay to.
     * @param elevation the elevation value in pixels.
     * @return the updated overlay color, if the overlay is not applied, it returns the given color.
     */
    public int applyOverlay(int color, float elevation) {
        // Only colors equal to the surface color get the overlay; the alpha argument of 255
        // follows the documented rule that alpha is ignored for this test.
        if (!enabled || ColorUtils.setAlphaComponent(color, 255) != surfaceColor) {
            return color;
        }
        // Overlay fraction grows with the log of elevation in dp and is capped at 1. Example:
        // density 2, elevation 8 px gives log1p(4) ≈ 1.609, then (1.609 * 4.5 + 2) / 100 ≈ 0.092.
        // Zero or negative density or elevation gives 0.
        float elevationAbsolute =
                (density <= 0 || elevation <= 0)
                        ? 0
                        : Math.min(((float) Math.log1p(elevation / density) * 4.5F + 2.0F) / 100.0F, 1.0F);
        int backgroundAlpha = Color.alpha(color);
        int backgroundColor = ColorUtils.setAlphaComponent(color, 255);
        int compositeBackgroundColor = MaterialColors.layer(backgroundColor, overlayColor, elevationAbsolute);
        // Accent is composited only when some overlay applies and an accent color is set.
        if (elevationAbsolute > 0 && accentColor != Color.TRANSPARENT) {
            // defaultShadowDp is 5 here.
            int accentColor = ColorUtils.setAlphaComponent(this.accentColor, defaultShadowDp);
            compositeBackgroundColor = ColorUtils.compositeColors(accentColor, compositeBackgroundColor);
        }
        // The caller's original alpha is put back on the result.
        return ColorUtils.setAlphaComponent(compositeBackgroundColor, backgroundAlpha);
    }

    /**
     * Theme values are read once here; missing colors fall back to transparent and the overlay
     * stays disabled unless the attribute enables it.
     */
    public ElevationOverlayProvider(@NonNull Context context) {
        boolean elevationEnabled =
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT);
        int surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT);
        int accentColor = MaterialColors.getColor(context, com.velnovel.android.mdm.R.attr.elevationOverlayAccentColor, Color.TRANSPARENT);
        float density = context.getResources().getDisplayMetrics().density;

        enabled = elevationEnabled;
        this.overlayColor = overlayColor;
        this.surfaceColor = surfaceColor;
        this.accentColor = accentColor;
        this.density = density;
    }

    /**
     * Math.round(5.1) gives 5.
     */
    public static final int defaultShadowDp = (int) Math.round(5.1d);
}
