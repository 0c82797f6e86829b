/*
 * Composites one ARGB color over another and replaces a color's alpha byte. compositeColors first
 * combines the two alphas with the screen formula in screenChannel, then blends each RGB channel
 * in normalChannel, dividing by that combined alpha.
 */
package app.color;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Composite alpha of two layers: 255 - (255 - a1) * (255 - a2) / 255.
     */
    private static int screenChannel(int a1, int a2)
    {
        return 255-((255-a2)*(255-a1) / 255);
    }

    /**
     * Blends one color channel of the composite over the background, weighted by their alphas.
     */
    private static int normalChannel(int c1, int a1, int c2, int a2, int alpha)
    {
        // A zero combined alpha would make the division below divide by zero, so the channel is
        // returned as 0.
        if (alpha == 0) return 0;
        return (c1 * 255 * a1 + c2 * a2 * (255 - a1)) / (alpha * 255);
    }

    public static int compositeColors(int composite, int background)
    {
        int backgroundAlpha = Color.alpha(background);
        final int compositeAlpha = Color.alpha(composite);
        // Example: composite alpha 128 over background alpha 255 gives 255 - (0 * 127) / 255 =
        // 255, so an opaque background keeps the result opaque.
        final int appliedAlpha = screenChannel(compositeAlpha, backgroundAlpha);
        return Color.argb(appliedAlpha,
                normalChannel(Color.red(composite), compositeAlpha, Color.red(background), backgroundAlpha, appliedAlpha),
                normalChannel(Color.green(composite), compositeAlpha, Color.green(background), backgroundAlpha, appliedAlpha),
                normalChannel(Color.blue(composite), compositeAlpha, Color.blue(background), backgroundAlpha, appliedAlpha)
        );
    }


    public static int withAlpha(int color, int alphaVal)
    {
        if (alphaVal < 0 || alphaVal > 255)
        {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // The mask clears the old alpha bits before the new value is shifted into bits 24 to 31.
        return (color & 0x00ffffff) | (alphaVal << 24);
    }
}
