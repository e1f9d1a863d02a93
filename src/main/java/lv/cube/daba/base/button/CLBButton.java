/*
 * Button that draws its text in the CLB font from FontUtil in place of the default typeface. Every
 * constructor runs init after the superclass constructor, so the font replaces any typeface that
 * XML attributes or a style have set.
 */
package lv.cube.daba.base.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import lv.cube.daba.util.FontUtil;
import lv.cube.daba.util.FontUtil.Font;

public class CLBButton extends Button {

	public CLBButton(Context ctx) {
	    super(ctx);
	    init (ctx);
	}

	public CLBButton(Context ctx, AttributeSet attrs) {
	    super(ctx, attrs);
	    init (ctx);
	}

	public CLBButton(Context ctx, AttributeSet attrs, int defStyle) {
	    super(ctx, attrs, defStyle);
	    init (ctx);
	}

	public CLBButton(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
	    super(ctx, attrs, defStyle, defStyleRes);
	    init (ctx);
	}

	/*
	 * Private methods
	 */

	private void init (Context ctx) {
		// Skipped in the layout editor preview, where the font is not loaded, so the preview uses
		// the default typeface.
		if (!isInEditMode()) {
			Typeface font = FontUtil.getFont (ctx, Font.CLB);
			setTypeface (font);
		}
	}
}
