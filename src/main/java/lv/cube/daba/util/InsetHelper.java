/*
 * Makes a view pad itself by the system bar insets whenever insets are dispatched, which replaces
 * any padding it had.
 */
package lv.cube.daba.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetHelper {

    public static void applyInsets(View view) {
        if (view == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // Requesting a dispatch makes the listener run even if insets were delivered before it was
        // set.
        ViewCompat.requestApplyInsets(view);
    }
}
