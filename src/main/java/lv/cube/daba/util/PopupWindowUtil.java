/*
 * Null-tolerant helpers that report whether popup windows are showing and dismiss only the ones
 * that are. dismissAll skips a null array and null entries.
 */
package lv.cube.daba.util;

import android.widget.PopupWindow;

public class PopupWindowUtil {
    public static boolean isShowing(PopupWindow popupWindow) {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }

        return false;
    }

    public static void dismiss(PopupWindow popupWindow) {
        if (isShowing(popupWindow)) {
            popupWindow.dismiss();
        }
    }

    public static void dismissAll(PopupWindow... popupWindows) {
        if (popupWindows != null) {
            for (PopupWindow popupWindow : popupWindows) {
                if (isShowing(popupWindow)) {
                    popupWindow.dismiss();
                }
            }
        }
    }
}
