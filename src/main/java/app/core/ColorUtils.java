/*
 * Colour and size helpers: darken scales each RGB channel down by a percentage and keeps alpha,
 * and dpToPx converts density-independent pixels to physical pixels.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;

public class ColorUtils
{
    // - creates a darker version of the passed in colour
    public static int darken(int color, double percent)
    {
        int alpha = Math.round(Color.alpha(color));
        int red = Math.round(Color.red(color));
        int green = Math.round(Color.green(color));
        int blue = Math.round(Color.blue(color));

        // With percent 20, red 200 becomes round(200 * 0.8) = 160.
        red = (int) Math.round(red * ((100 - percent) / 100));
        green = (int) Math.round(green * ((100 - percent) / 100));
        blue = (int) Math.round(blue * ((100 - percent) / 100));

        return Color.argb(alpha, red, green, blue);
    }

    // Converts from density pixels to pixels
    public static int dpToPx(Context context, int dip)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 15dp at density 1.5 gives
        // 22.5 + 0.5, so 23.
        return (int)(dip*density+0.5f);
    }
}
