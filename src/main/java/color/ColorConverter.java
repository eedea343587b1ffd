package color;

/**
 * Colour conversions from CIE XYZ to sRGB.
 */
public final class ColorConverter {

    /** Inverse of the sRGB-to-XYZ matrix (D65). */
    private static final double[][] XYZ_TO_SRGB = {
        {3.2413774792388685, -1.5376652402851851, -0.49885366846268053},
        {-0.9691452513005321, 1.8758853451067872, 0.04156585616912061},
        {0.05562093689691305, -0.20395524564742123, 1.0571799111220335},
    };

    private ColorConverter() {
    }

    /** Converts XYZ on a 0..100 scale to an opaque ARGB colour. */
    public static int argbFromXyz(double x, double y, double z) {
        double[][] m = XYZ_TO_SRGB;
        double linearR = m[0][0] * x + m[0][1] * y + m[0][2] * z;
        double linearG = m[1][0] * x + m[1][1] * y + m[1][2] * z;
        double linearB = m[2][0] * x + m[2][1] * y + m[2][2] * z;
        int r = delinearized(linearR);
        int g = delinearized(linearG);
        int b = delinearized(linearB);
        return (255 << 24) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
    }

    /** Applies the sRGB transfer curve to a linear channel on a 0..100 scale, giving 0..255. */
    private static int delinearized(double rgbComponent) {
        double normalized = rgbComponent / 100.0;
        double delinearized;
        if (normalized <= 0.0031308) {
            delinearized = normalized * 12.92;
        } else {
            delinearized = 1.055 * Math.pow(normalized, 1.0 / 2.4) - 0.055;
        }
        return Math.max(0, Math.min(255, (int) Math.round(delinearized * 255.0)));
    }
}
