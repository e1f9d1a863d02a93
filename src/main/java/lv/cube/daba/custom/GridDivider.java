/*
 * Spacing for a grid list that leaves full-size gaps at the outer edges and half gaps on each side
 * of inner items, so neighbouring halves add up to one full gap. The layout manager must be a
 * GridLayoutManager, or the cast throws ClassCastException.
 */
package lv.cube.daba.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDivider extends RecyclerView.ItemDecoration {

	private int size;

	public GridDivider(int size) {
		this.size = size;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
		int position = parent.getChildPosition(view);

		// Worked example: with 7 items and 3 spans this is 6, so the item at position 6, alone in
		// the last row, gets no bottom gap; with 6 items it is 6, and every item, including the
		// last row, gets one.
		int noneLast = parent.getAdapter().getItemCount() - parent.getAdapter().
				getItemCount() % spanCount;
		if (position < noneLast)
			outRect.bottom = size;

		if (position < spanCount)
			outRect.top = size;

		// With 3 spans, position 2 gets a full right gap, while position 4 gets size/2 on both
		// sides.
		outRect.right = (position + 1) % spanCount == 0 ? size : size / 2;
		outRect.left = position % spanCount == 0 ? size : size / 2;
	}
}
