/*
 * Button that moves its compound drawables from the button edges to sit beside the text, so the
 * icon and text together stay near the centre. After each layout that changed size it measures the
 * text with the current paint and works out the free space inside the padding. It then shifts each
 * drawable that is set along one axis, keeping the drawable's width and height. The two Rect
 * fields are reused on every pass rather than created each time.
 */
package lv.cube.daba.base.button;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class CenteredIconButton extends Button {

	// Compound drawable indices
	private static final int LEFT = 0;
	private static final int TOP = 1;
	private static final int RIGHT = 2;
	private static final int BOTTOM = 3;
	
	// Bounds
	private Rect textBounds = new Rect();
	private Rect drawableBounds = new Rect();

	public CenteredIconButton(Context context) {
		super(context);
	}
	
	public CenteredIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenteredIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CenteredIconButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// This method is called whenever any of the CompoundDrawables is changed
		super.onLayout(changed, left, top, right, bottom);

		// Updating is only needed when layout is updated
		if (!changed)
			return;

		// Text bounds
		CharSequence text = getText();
	    // With no text the bounds are emptied, so the offsets below are worked out as if the text
	    // had zero width and height.
	    if (!TextUtils.isEmpty(text))
	    	getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);   
	    else
	        textBounds.setEmpty();

	    // Effective available width and height
	    int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
	    int availableHeight = getHeight() - (getPaddingTop() + getPaddingBottom());
	    
	    // Get compound drawables
	    Drawable[] compoundDrawables = getCompoundDrawables();
	    
	    // Left compound drawable
	    Drawable c = compoundDrawables[LEFT];
	    if (c != null) {
	    	// copyBounds keeps the drawable's current size; only its horizontal position is
	    	// replaced below.
	    	c.copyBounds(drawableBounds);
	    	// Worked example: with 200 px free width, 80 px of text and no padding offset,
	    	// leftOffset is 60, so a 24 px icon spans 36 to 60 and ends where the text starts.
	    	int leftOffset = (availableWidth - textBounds.width() - getLeftPaddingOffset()) / 2;
	    	int width = drawableBounds.width();
	    	drawableBounds.left = leftOffset - width;
	    	drawableBounds.right = leftOffset;
	    	compoundDrawables[LEFT].setBounds(drawableBounds);
	    }

	    // Right compound drawable
	    c = compoundDrawables[RIGHT];
	    if (c != null) {
	    	c.copyBounds(drawableBounds);
	    	// Bounds here move the drawable left from the spot where it is normally drawn; with
	    	// the same numbers rightOffset is 60, so a 24 px icon spans -60 to -36.
	    	int rightOffset = (availableWidth - textBounds.width() + getRightPaddingOffset()) / 2;
	    	int width = drawableBounds.width();
	    	drawableBounds.left = -rightOffset;
	    	drawableBounds.right = drawableBounds.left + width;
	    	compoundDrawables[RIGHT].setBounds(drawableBounds);
	    }
	     
	    // Top compound drawable
	    c = compoundDrawables[TOP];
	    if (c != null) {
	    	c.copyBounds(drawableBounds);
	    	// Worked example: with 100 px free height, 20 px of text, a 24 px icon and no drawable
	    	// padding, topOffset is (100 - 44) / 2 = 28.
	    	int topOffset = (availableHeight - (textBounds.height() + drawableBounds.height()) +
	    			getBottomPaddingOffset()) / 2 - getCompoundDrawablePadding();
	    	int height = drawableBounds.height();
	    	drawableBounds.top = topOffset;
	    	drawableBounds.bottom = drawableBounds.top + height;
	    	compoundDrawables[TOP].setBounds(drawableBounds);
	    }
	    
	    // Bottom compound drawable
	    c = compoundDrawables[BOTTOM];
	    if (c != null) {
	    	c.copyBounds(drawableBounds);
	    	// This mirrors the top case with the sign flipped; with the same numbers bottomOffset
	    	// is -28, which moves the icon up towards the text.
	    	int bottomOffset = (textBounds.height() + drawableBounds.height() - availableHeight + 
	    			getTopPaddingOffset()) / 2 + getCompoundDrawablePadding();
	    	int height = drawableBounds.height();
	    	drawableBounds.top = bottomOffset;
	    	drawableBounds.bottom = drawableBounds.top + height;
	    	compoundDrawables[BOTTOM].setBounds(drawableBounds);
	    }
	}
}
