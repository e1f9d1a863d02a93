/*
 * AppCompat text view whose text is drawn in the CLR font from FontUtil. There are only three
 * constructors here, and each runs init after the superclass constructor, so the font replaces any
 * typeface set by attributes or a style.
 */
package lv.cube.daba.base.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import lv.cube.daba.util.FontUtil;
import lv.cube.daba.util.FontUtil.Font;

public class CLRTextView extends AppCompatTextView {

	public CLRTextView(Context ctx) {
	    super(ctx);
	    init (ctx);
	}

	public CLRTextView(Context ctx, AttributeSet attrs) {
	    super(ctx, attrs);
	    init (ctx);	    
	}

	public CLRTextView(Context ctx, AttributeSet attrs, int defStyle) {
	    super(ctx, attrs, defStyle);
	    init (ctx);	    
	}

	/*
	 * Private methods
	 */

	private void init (Context ctx) {
		// Skipped in the layout editor preview, where the font is not loaded.
		if (!isInEditMode()) {
			Typeface font = FontUtil.getFont (ctx, Font.CLR);
			setTypeface (font);
		}
	}
}
