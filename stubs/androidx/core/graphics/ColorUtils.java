// Stand-in for androidx's ColorUtils (an Android library that can't be had here): colorToHSL gives a
// colour's hue in degrees (0..360), and its saturation and lightness (0..1).
package androidx.core.graphics;

public class ColorUtils {
    public static void colorToHSL(int color, float[] outHsl) {
        float r = (color >> 16 & 0xff) / 255f, g = (color >> 8 & 0xff) / 255f, b = (color & 0xff) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float delta = max - min, lightness = (max + min) / 2f, hue = 0, saturation = 0;
        if (delta > 0) {
            hue = max == r ? (g - b) / delta : max == g ? (b - r) / delta + 2 : (r - g) / delta + 4;
            saturation = delta / (1 - Math.abs(2 * lightness - 1));
        }
        outHsl[0] = (hue * 60 + 360) % 360;
        outHsl[1] = saturation;
        outHsl[2] = lightness;
    }
}
