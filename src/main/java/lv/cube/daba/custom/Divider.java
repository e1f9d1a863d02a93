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
		// The last child gets no line, matching getItemOffsets, which leaves no gap after the
		// final adapter item. rect.left stays 0.
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			rect.top = child.getTop() + child.getHeight();
			rect.bottom = rect.top + size;
			rect.right = child.getWidth();
			c.drawRect(rect, paint);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item except the adapter's last gets a bottom gap of size, where onDraw paints the
		// line.
		if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1)
			outRect.bottom = size;
	}
}
