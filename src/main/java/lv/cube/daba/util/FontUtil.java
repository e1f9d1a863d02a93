/*
 * Loads the bundled regular or bold typeface from the app's assets, chosen by an enum value.
 */
package lv.cube.daba.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
    public enum Font {
        CLR, CLB
    }

    /**
     * Each call reads the font file again and returns a new Typeface; a null font argument throws
     * in the switch.
     */
    public static Typeface getFont(Context context, Font font) {
        Typeface typeface = null;
        switch (font) {
            case CLR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClearSans-Regular.ttf");
                break;
            case CLB:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClearSans-Bold.ttf");
                break;
        }

        return typeface;
    }
}
