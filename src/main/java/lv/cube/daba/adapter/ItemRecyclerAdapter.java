/*
 * Shows a grid or list of items taken from a Realm query, either all items or favourites as chosen
 * in the constructor. The items are kept as unmanaged copies, so rows stay readable after the
 * shared Realm is closed. Each row shows the title, category name, formatted distance and an image
 * loaded through the app's image loader. Callers can replace or append items and re-sort them in
 * place by distance or by title. On tablets the image height is computed once in the constructor,
 * and each ViewHolder applies it.
 */
package lv.cube.daba.adapter;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lv.cube.daba.R;
import lv.cube.daba.api.API;
import lv.cube.daba.app.App;
import lv.cube.daba.base.textview.CLBTextView;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.listener.OnRecyclerItemClickListener;
import lv.cube.daba.object.Category;
import lv.cube.daba.object.Item;
import lv.cube.daba.util.DeviceUtil;

public class ItemRecyclerAdapter extends RecyclerView.Adapter<ItemRecyclerAdapter.ViewHolder> {

    private final OnRecyclerItemClickListener onRecyclerItemClickListener;
    private final LayoutInflater inflater;
    private final Context          ctx;
    private final boolean isTablet;
    private final ArrayList<Category> categories;
    private final App app;
    private final DisplayImageOptions displayImageOptions;
    private final int imageMaxWidth;
    /**
     * Only set on tablets; on phones it stays 0 and ViewHolders leave the layout height alone.
     */
    private int imgHeight;
    private RealmList<Item> items           = new RealmList<>();
    private Location        userLocation;

    public ItemRecyclerAdapter(Context ctx
            , OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this(ctx, onRecyclerItemClickListener, false);
    }

    public ItemRecyclerAdapter(Context ctx
            , OnRecyclerItemClickListener onRecyclerItemClickListener, boolean isFavouriteFragment) {

        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;

        isTablet = ctx.getResources().getBoolean(R.bool.is_tablet);

        int screenWidth = DeviceUtil.getScreenWidth(ctx);
        // Three columns in landscape and two in portrait. This count feeds both the tablet image
        // height and the tablet image width.
        int imgCount = DeviceUtil.isLandscape(ctx) ? 3 : 2;
        if (isTablet) {
            // Takes the width left after one divider per gap (columns + 1) and the side menu,
            // splits it per column, and scales by 0.57. For example, a 1200px screen in portrait
            // with a 10px divider and a 300px menu gives (1200 - 30 - 300) / 2 = 435, then 435 *
            // 0.57 = 247.95, which truncates to 247.
            imgHeight = (int)((((screenWidth
                    - (ctx.getResources().getDimensionPixelSize(R.dimen.main_row_divider) * (imgCount + 1)))
                    - ctx.getResources().getDimensionPixelSize(R.dimen.menu_width)) / imgCount)* 0.57f);
        }

        // This width is the one requested from the image URL and used to pick the placeholder, so
        // it must match what the row displays.
        imageMaxWidth = isTablet ? screenWidth/imgCount : ctx.getResources().getDimensionPixelSize(R.dimen.row_item_img_width);
        categories = Category.getAllCategories(ctx);
        app = (App) ctx.getApplicationContext();
        userLocation = app.getSettings().getCurrentLocation();

        if (!isFavouriteFragment) {

            RealmResults<Item> items = app.getItemsQuery().findAll();

            Log.i("TAG", "************* Start copyFromRealm");
            this.items.addAll(copies(items));
            Log.i("TAG", "************* End copyFromRealm");

        } else {
            // The favourites query can be null. In that case the adapter starts empty.
            RealmQuery<Item> query = app.getFavoritedItems();
            if (query != null) {
                RealmResults<Item> items = query.findAll();
                this.items.addAll(copies(items));
            }
        }

        int placeHolderImagePath = API.getPlaceHolderImage(ctx, imageMaxWidth);

        // Resetting the view before loading stops a recycled row from briefly showing the previous
        // item's image. The same placeholder covers the empty-URL, failed and loading states.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(placeHolderImagePath)
                .showImageOnFail(placeHolderImagePath)
                .showImageOnLoading(placeHolderImagePath)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Rebinds every row after the location is stored.
     */
    public void setUserLocation(Location value) {
        userLocation = value;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = items.get(position);

        // The tag carries the item's settings id, so click handlers can identify the item from the
        // view alone.
        holder.itemView.setTag(app.getSettings().getId(item));
        holder.txtItemName.setText(item.getTitle());
        holder.txtItemCategory.setText(Category.getCategoryById(item.getCategoryId(), categories));
        holder.txtItemDistance.setText(lv.cube.daba.object.Location.getFormattedDistance(ctx, item.getDistance(), app.getSettings().getUnits()));

        app.getImageLoader().displayImage(API.getImageURL(item, imageMaxWidth, -1), holder.img, displayImageOptions);

    }
    /**
     * Reorders the list in place by ascending distance without notifying. The caller must refresh
     * the adapter for the new order to appear.
     */
    public void sortByNearest() {
        if (items != null)
            Collections.sort(items, (o1, o2) -> Double.compare(o1.getDistance(), o2.getDistance()));
    }
    /**
     * Uses the collator for locale-aware title order. As with distance sorting, no redraw is
     * triggered here.
     */
    public void sortByTitle(final Collator collator) {
        if (items != null)
            Collections.sort(items, new Comparator<Item>() {
                @Override
                public int compare(Item o1, Item o2) {
                    return collator.compare(o1.getTitle(), o2.getTitle());
                }
            });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Replaces the contents with detached copies. Neither this method nor addItems notifies the
     * adapter, so callers redraw afterwards.
     */
    public void setItems(RealmResults<Item> value) {
        items.clear();
        items.addAll(copies(value));
    }

    public void addItems(RealmResults<Item> value) {
        items.addAll(copies(value));
    }

    public void addItems(RealmList<Item> value) {
        items.addAll(copies(value));
    }

    /**
     * Unmanaged copies of the items. The shared items Realm may already be closed; then a new
     * instance is opened from the same configuration for the copy, and closed after it.
     */
    private List<Item> copies(Iterable<Item> value) {
        Realm realm = app.getItemsRealm();
        if (realm.isClosed()) {
            realm = Realm.getInstance(app.getRealmConfigurationBuilder().build());
        }

        List<Item> copies = realm.copyFromRealm(value);
        // The comparison is by reference. Only a temporary instance opened above is closed, and
        // the shared one stays open.
        if (realm != app.getItemsRealm()) realm.close();
        return copies;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CLRTextView txtItemName;
        public ImageView img;
        public CLBTextView txtItemCategory;
        public CLBTextView txtItemDistance;

        public ViewHolder(View view) {

            super(view);
            view.setOnClickListener(this);

            img = view.findViewById(R.id.img);
            txtItemName = view.findViewById(R.id.txtItemName);
            txtItemCategory = view.findViewById(R.id.txtItemCategory);
            txtItemDistance = view.findViewById(R.id.txtItemDistance);
            if (isTablet) {
                // Applied once per holder at creation. Recycled holders keep the height, since
                // onBindViewHolder never changes it.
                img.getLayoutParams().height = imgHeight;
            }
        }

        @Override
        public void onClick(View view) {
            if (onRecyclerItemClickListener != null) {
                onRecyclerItemClickListener.OnItemClick(view, getPosition());
            }
        }
    }
}
