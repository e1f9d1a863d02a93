/*
 * Shows one stored item. onCreateView looks up the item by the id in its arguments, fills the
 * texts, adds only the info rows that have text and builds the image pager. Each action button is
 * shown only when the item has the data it needs, and one click listener handles them all. If no
 * item has that id, the layout is returned as inflated, with no button wired.
 */
package lv.cube.daba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import lv.cube.daba.R;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.base.textview.CLBTextView;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.custom.CirclePageIndicator;
import lv.cube.daba.custom.DRShareDialog;
import lv.cube.daba.object.Category;
import lv.cube.daba.object.Image;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Location;
import lv.cube.daba.util.IntentUtil;
import lv.cube.daba.util.TextUtil;

/**
 * One item: its texts, gallery, favourite toggle, location, contacts and share. The item is
 * found by the id under BundleKey.ID.
 */
public class ItemFragment extends BaseFragment {

    /**
     * Used by openFragment as both the fragment tag and the back-stack name.
     */
    public static final String TAG = "ItemFragment";

    /**
     * Set in onCreateView and read by the click listener; stays null when the id is not stored.
     */
    private Item item;
    private View btnFavorite;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnFavorite) {
                // Toggles the favourite, reads the stored state back to set the button, then asks
                // mainView to update the favourites count.
                app.getSettings().addOrRemoveFromFavorites(app.getSettings().getId(item));
                btnFavorite.setSelected(app.getSettings().isInFavorites(app.getSettings().getId(item)));
                mainView.updateFavoritesCount();
            } else if (id == R.id.btnNavigate || id == R.id.btnShowOnMap) {
                // Both buttons open the same dialog; the flag tells navigate from show-on-map.
                // They are visible only when the location is valid.
                LocationDialogFragment.showDialog(ctx, item.getLocation().getLatitude(),
                        item.getLocation().getLongitude(), id == R.id.btnNavigate, item.getLocationString());
            } else if (id == R.id.btnPhone) {
                startActivity(IntentUtil.dial(item.getPhone()));
            } else if (id == R.id.btnWeb) {
                startActivity(IntentUtil.web(item.getWeb()));
            } else if (id == R.id.btnEmail) {
                startActivity(IntentUtil.email(item.getEmail()));
            } else if (id == R.id.btnShare) {
                DRShareDialog dialog = new DRShareDialog(ctx);
                dialog.update();
                dialog.show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        // The id key comes from settings, and the value comes from the arguments given by
        // openItem.
        item = app.getItemsQuery().equalTo(app.getSettings().getId(), getArguments().getInt(BundleKey.ID)).findFirst();
        if (item == null) {
            return view;
        }

        ((CLBTextView) view.findViewById(R.id.txtTitle)).setText(item.getTitle());
        ((CLRTextView) view.findViewById(R.id.txtCategory)).setText(
                Category.getCategoryById(item.getCategoryId(), Category.getAllCategories(ctx)));
        ((CLRTextView) view.findViewById(R.id.txtDistance)).setText(
                Location.getFormattedDistance(ctx, item.getDistance(), app.getSettings().getUnits()));
        setText(view, R.id.txtAddress, item.getAddress());
        setText(view, R.id.txtDescription, item.getDescription());

        LinearLayout info = view.findViewById(R.id.infoContainer);
        addInfo(info, R.string.item_info_access, item.getAccess());
        addInfo(info, R.string.item_info_accessibility, item.getAccessibility());
        addInfo(info, R.string.item_info_time_required, item.getTimeRequired());
        addInfo(info, R.string.item_info_length, item.getLength());
        addInfo(info, R.string.item_info_price, item.getPrice());
        addInfo(info, R.string.item_info_open_time, item.getOpenTime());
        addInfo(info, R.string.item_info_marking, item.getMarking());
        // A difficulty of 0 counts as none, so no row is added.
        addInfo(info, R.string.item_info_difficulty, item.getDifficulty() == 0 ? null : String.valueOf(item.getDifficulty()));
        addInfo(info, R.string.item_info_road, item.getRoad());
        addInfo(info, R.string.item_info_arrangement, item.getArrangement());
        addInfo(info, R.string.item_info_rules, item.getRules());
        addInfo(info, R.string.item_info_intermediary, item.getIntermediary());
        addInfo(info, R.string.item_info_other, item.getOtherInfo());
        addInfo(info, R.string.item_info_footer, item.getFooter());

        initGallery(view);

        btnFavorite = view.findViewById(R.id.btnFavorite);
        btnFavorite.setSelected(app.getSettings().isInFavorites(app.getSettings().getId(item)));
        boolean located = Location.isValid(item.getLocation());
        // Favourite and share are always shown; the other buttons depend on the item having a
        // location, phone, web address or e-mail.
        initButton(view, R.id.btnFavorite, true);
        initButton(view, R.id.btnNavigate, located);
        initButton(view, R.id.btnShowOnMap, located);
        initButton(view, R.id.btnPhone, TextUtil.hasText(item.getPhone()));
        initButton(view, R.id.btnWeb, TextUtil.hasText(item.getWeb()));
        initButton(view, R.id.btnEmail, TextUtil.hasText(item.getEmail()));
        initButton(view, R.id.btnShare, true);
        return view;
    }

    /**
     * Pages of ImageFragment: position -1 is the profile image, then each valid gallery image.
     */
    private void initGallery(View view) {
        // Maps a page index to an image index. For example, a valid profile image with gallery
        // images 0 and 2 valid and 1 invalid gives [-1, 0, 2]: three pages, and page 2 shows
        // gallery image 2.
        final ArrayList<Integer> positions = new ArrayList<>();
        if (Image.isValid(item.getImage())) {
            positions.add(-1);
        }
        for (int i = 0; i < item.getGalleryImages().size(); i++) {
            if (Image.isValid(item.getGalleryImages().get(i))) {
                positions.add(i);
            }
        }
        // Only the int id reaches the pages; each ImageFragment looks the item up again.
        final int itemId = app.getSettings().getId(item);

        ViewPager pager = view.findViewById(R.id.galleryPager);
        CirclePageIndicator indicator = view.findViewById(R.id.galleryIndicator);
        // Pages are nested fragments, so they use the child manager; the state adapter creates an
        // ImageFragment for each page from the id and position.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt(BundleKey.ID, itemId);
                args.putInt(BundleKey.POSITION, positions.get(position));
                ImageFragment fragment = new ImageFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return positions.size();
            }
        });
        indicator.setViewPager(pager);
        indicator.setMargin(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
        indicator.setColorNormal(getResources().getColor(R.color.indicator_normal));
        indicator.setColorSelected(getResources().getColor(R.color.indicator_selected));
    }

    /**
     * Every button gets the listener, including hidden ones.
     */
    private void initButton(View view, int id, boolean shown) {
        View button = view.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(clickListener);
    }

    /**
     * Empty text hides the view.
     */
    private void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtil.hasText(text) ? View.VISIBLE : View.GONE);
    }

    /**
     * A label and its text, added only when the text has any.
     */
    private void addInfo(LinearLayout container, int label, String text) {
        if (!TextUtil.hasText(text)) {
            return;
        }
        CLBTextView labelView = new CLBTextView(ctx);
        labelView.setText(label);
        CLRTextView textView = new CLRTextView(ctx);
        textView.setText(text);
        // The label goes first and its text directly below, in the order the calls are made.
        container.addView(labelView);
        container.addView(textView);
    }
}
