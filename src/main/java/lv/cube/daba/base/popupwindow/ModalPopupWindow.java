/*
 * Popup window given an empty background and made outside-touchable, so a touch outside its bounds
 * dismisses it.
 */
package lv.cube.daba.base.popupwindow;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ModalPopupWindow extends PopupWindow {

	public ModalPopupWindow (View container, int width, int height) {
		super (container, width, height);
		setBackgroundDrawable (new BitmapDrawable());
		setOutsideTouchable(true);
	}
}
