/*
 * Looks up drawable and view id resources by name in the app's own package at run time.
 */
package lv.cube.daba.util;

import android.content.Context;

public class ResourceUtil {
    public static int getDrawable(String resourceName, Context context) {
        return getId(resourceName, "drawable", context);
    }

    public static int getId(String resourceName, Context context) {
        return getId(resourceName, "id", context);
    }

    private static int getId(String resourceName, String defType, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0.
        return context.getResources().getIdentifier(resourceName, defType, context.getPackageName());
    }
}
