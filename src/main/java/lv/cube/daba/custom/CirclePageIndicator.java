/*
 * Draws a row of filled circles, one per page of the attached ViewPager, centred across the view,
 * with the current page in the selected colour. Each circle's diameter equals the view height.
 * Nothing is drawn until setViewPager has been given a pager with an adapter, or while the view
 * has zero height or there are fewer than two pages. Margin and colours are read at draw time, and
 * their setters do not redraw the view.
 */
package lv.cube.daba.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {

	private Paint paint = new Paint();
	private ViewPager viewPager;

	private int currentPage;
	private int pageCount;

	private float startPosition;
	private float radius;
	private float size;
	private float margin;

	/**
	 * Both colours start as white, so the selected dot looks the same as the others until
	 * setColorSelected is called.
	 */
	private int colorNormal = Color.WHITE;
	private int colorSelected = Color.WHITE;

	public CirclePageIndicator(Context ctx) {
		super(ctx);
	}

	public CirclePageIndicator(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public CirclePageIndicator(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	public CirclePageIndicator(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(ctx, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		if (viewPager == null || viewPager.getAdapter() == null || getHeight() == 0)
			return;

		// The page count and current page are read again on every draw, so adapter changes appear
		// at the next redraw.
		pageCount = viewPager.getAdapter().getCount();
		if (pageCount <= 1)
			return;

		currentPage = viewPager.getCurrentItem();

		size = getHeight();
		radius = size / 2;
		// Worked example: width 300, height 10, 3 pages, margin 5 gives a row of 3*10 + 2*5 = 40,
		// which starts at 150 - 20 = 130 and puts the circle centres at 135, 150 and 165.
		startPosition = getWidth() / 2 - (size * pageCount + margin * (pageCount - 1)) / 2;

		paint.setStyle (Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias (true);

		for (int i = 0; i < pageCount; i++) {
			paint.setColor(currentPage == i ? colorSelected : colorNormal);
			float centerX = startPosition + radius + i * (size + margin);
			c.drawCircle(centerX, radius, radius, paint);
		}
	}

	/*
	 * Public API
	 */

	/**
	 * The dots are drawn again whenever the pager moves to another page.
	 */
	public void setViewPager (ViewPager viewPager) {
		this.viewPager = viewPager;
		// Each call adds a new listener to the given pager; selecting a page redraws the dots.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
	}

	public void setMargin (int margin) {
		this.margin = margin;
	}

	public void setColorSelected (int color) {
		colorSelected = color; 
	}

	public void setColorNormal (int color) {
		colorNormal = color; 
	}
}
