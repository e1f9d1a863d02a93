/*
 * Plain TextView whose text is drawn in the CLB font from FontUtil. Every constructor runs init
 * after the superclass constructor, so the font replaces any typeface that XML attributes or a
 * style have set.
 */
package lv.cube.daba.base.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import lv.cube.daba.util.FontUtil;
import lv.cube.daba.util.FontUtil.Font;

public class CLBTextView extends TextView {

	public CLBTextView(Context ctx) {
	    super(ctx);
	    init (ctx);
	}

	public CLBTextView(Context ctx, AttributeSet attrs) {
	    super(ctx, attrs);
	    init (ctx);	    
	}

	public CLBTextView(Context ctx, AttributeSet attrs, int defStyle) {
	    super(ctx, attrs, defStyle);
	    init (ctx);	    
	}
	
	public CLBTextView(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	    super(ctx, attrs, defStyleAttr, defStyleRes);
	    init (ctx);	    
	}


	private void init (Context ctx) {
		// Skipped in the layout editor preview, where the font is not loaded, so the preview uses
		// the default typeface.
		if (!isInEditMode()) {
			Typeface font = FontUtil.getFont (ctx, Font.CLB);
			setTypeface (font);
		}
	}
}
