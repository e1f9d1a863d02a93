/*
 * Item decoration that puts a solid line of the given thickness and colour under every list item
 * except the last. getItemOffsets reserves the gap below each item, and onDraw paints a rectangle
 * across the child's width inside that gap. Worked example: with size 2, a child whose bottom edge
 * is at 100 gets a line from 100 to 102.
 */
package lv.cube.daba.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Divider extends RecyclerView.ItemDecoration {

	private Paint paint;
	private Rect rect;
	private int size;

	public Divider(int size, int color) {
		this.size = size;
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.paint.setColor(color);
		this.rect = new Rect();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// The final adapter item gets no line, matching getItemOffsets, which leaves no gap after
		// it. rect.left stays 0.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildPosition(child) == parent.getAdapter().getItemCount() - 1)
				continue;
			// The rectangle starts at the child's bottom edge and so fills exactly the gap that
			// getItemOffsets reserved.
			rect.top = child.getTop() + child.getHeight();
			rect.bottom = rect.top + size;
			rect.right = child.getWidth();
			c.drawRect(rect, paint);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom offset is set, and only for items other than the last, so the last item
		// gets no trailing gap.
		if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1)
			outRect.bottom = size;
	}
}
