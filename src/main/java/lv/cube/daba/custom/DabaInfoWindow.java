/*
 * Fills a reusable popup card with one Item and measures it before it is shown. updateContent
 * loads the item's image through the app's image loader, showing a placeholder while loading, on
 * failure or when there is no URL. It also sets the title, the category title and the distance
 * from the current location in the user's units. The measure helpers fix the width given to the
 * constructor and let the content choose its height, so a caller can size or position the window
 * from the result.
 */
package lv.cube.daba.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import lv.cube.daba.R;
import lv.cube.daba.api.API;
import lv.cube.daba.app.App;
import lv.cube.daba.base.popupwindow.ModalPopupWindow;
import lv.cube.daba.base.textview.CLBTextView;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.object.Category;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Location;

/**
 * Popup card for one Item showing its image, title, category and distance. The content view must
 * contain these ids with these view types, or the lookups throw.
 */
public class DabaInfoWindow extends ModalPopupWindow {
	
	private CLRTextView txtItemName;
	private CLBTextView txtItemCategory;
	private CLBTextView txtItemDistance;
	private ImageView imgItem;
	
	private int width;
	private int itemId;
	
	public DabaInfoWindow(View container, int width, int height) {
		super(container, width, height);
		
		// Kept only for measure, which lays the content out at exactly this width.
		this.width = width;

		txtItemName = getContentView().findViewById(R.id.txtItemName);
		txtItemCategory = getContentView().findViewById(R.id.txtItemCategory);
		txtItemDistance = getContentView().findViewById(R.id.txtItemDistance);
		imgItem = getContentView().findViewById(R.id.imgItem);
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		// The whole card container receives the click, not the separate text or image views.
		getContentView().findViewById(R.id.infoWindowContainer).setOnClickListener(clickListener);
	}
	
	/*
	 * Public API methods
	 */
	
	public void updateContent(Item item, Context ctx) {
		App app = (App) ctx.getApplicationContext();
		
		// One placeholder image serves the empty-URL, failure and loading cases.
		final int PLACE_HOLDER = API.getPlaceHolderImage (ctx, API.IMG_330);
		// resetViewBeforeLoading clears the previous item's image, because the same window and
		// ImageView are reused for each item.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk (true)
			.resetViewBeforeLoading(true)
			.showImageForEmptyUri(PLACE_HOLDER)
			.showImageOnFail(PLACE_HOLDER)
			.showImageOnLoading(PLACE_HOLDER)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();

		// Draw item image
		String imgURL = API.getImageURL(item, API.IMG_330, -1);
		app.getImageLoader().displayImage(imgURL, imgItem, options);
		
		// Draw item name
		txtItemName.setText(item.getTitle());
		
		// Draw item category
		String categoryTitle = Category.getCategoryById(item.getCategoryId(), Category.getAllCategories(ctx));
		// The category title is found by looking up the item's category id in the full category
		// list, which is built on each call.
		txtItemCategory.setText(categoryTitle);
		
		// Draw distance
		if (Location.isValid(item.getLocation()))
			txtItemDistance.setText(Location.getFormattedDistance(ctx, 
				app.getSettings().getCurrentLocation(), 
				Location.toGMLocation(item.getLocation()),
				app.getSettings().getUnits()));
		else
			txtItemDistance.setText("");
	}
	
	/**
	 * Measures again on each call, so the result matches the current content only when called
	 * after updateContent.
	 */
	public int calculateViewHeight() {
		measure();
		return getContentView().getMeasuredHeight();
	}
	
	public int calculateViewWidth() {
		measure();
		return getContentView().getMeasuredWidth();
	}
	
	/*
	 * Private methods
	 */
	
	private void measure() {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		// Height is UNSPECIFIED so the content takes whatever height it needs at the fixed width.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		getContentView().measure(widthSpec, heightSpec);
	}
}
