/*
 * Adds the CLB font from FontUtil to CenteredIconButton, so the icons are placed beside the
 * centred text and the text uses the bold-set typeface. init runs after each superclass
 * constructor, so the font replaces any typeface given by attributes or a style.
 */
package lv.cube.daba.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import lv.cube.daba.base.button.CenteredIconButton;
import lv.cube.daba.util.FontUtil;
import lv.cube.daba.util.FontUtil.Font;

public class CLBCenteredIconButton extends CenteredIconButton {

	public CLBCenteredIconButton(Context ctx) {
	    super(ctx);
	    init(ctx);
	}

	public CLBCenteredIconButton(Context ctx, AttributeSet attrs) {
	    super(ctx, attrs);
	    init(ctx);	    
	}

	public CLBCenteredIconButton(Context ctx, AttributeSet attrs, int defStyle) {
	    super(ctx, attrs, defStyle);
	    init(ctx);	    
	}
	
	public CLBCenteredIconButton(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
	    super(ctx, attrs, defStyle, defStyleRes); 
	    init (ctx);	    
	}
	
	/*
	 * Private methods
	 */
	
	private void init (Context ctx) {
		// In the layout editor preview the font is left unset.
		if (!isInEditMode()) {
			Typeface font = FontUtil.getFont (ctx, Font.CLB);
			setTypeface (font);
		}
	}
}
