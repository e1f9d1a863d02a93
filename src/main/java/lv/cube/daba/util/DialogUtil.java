/*
 * Null-tolerant helpers that check whether dialogs are on screen and dismiss only the ones that
 * are, so null or hidden dialogs are left alone.
 */
package lv.cube.daba.util;

import android.app.Dialog;

public class DialogUtil {
    public static boolean isShowing(Dialog dialog) {
        return (dialog != null && dialog.isShowing());
    }

    public static void dismiss(Dialog dialog) {
        if (isShowing(dialog)) {
            dialog.dismiss();
        }
    }

    public static void dismissAll(Dialog... dialogs) {
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (isShowing(dialog)) {
                    dialog.dismiss();
                }
            }
        }
    }
}
