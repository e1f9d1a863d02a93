package lv.cube.daba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import lv.cube.daba.R;
import lv.cube.daba.api.API;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.object.Item;
import lv.cube.daba.util.DeviceUtil;

/**
 * Shows one image of an item. The BundleKey.ID argument picks the item and BundleKey.POSITION
 * picks which of its images.
 */
public class ImageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);

        // initialize some data
        Item item = app.getItemsQuery().equalTo(app.getSettings().getId(), getItemId()).findFirst();
        // If no item matches the id, the empty layout is returned.
        if (item != null) {
            // Requests the longer screen side, so the image fits either orientation.
            int maxSize = Math.max(DeviceUtil.getScreenWidth(ctx), DeviceUtil.getScreenHeight(ctx));
            int placeholderImage = API.getPlaceHolderImage(ctx, API.IMG_330);

            // image display options
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(placeholderImage)
                    .showImageOnFail(placeholderImage)
                    .showImageOnLoading(placeholderImage)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            ImageView imgItem = rootView.findViewById(R.id.imgItem);
            app.getImageLoader().displayImage(API.getImageURL(item, maxSize, getPosition()), imgItem, options);
        }
        return rootView;
    }

    /**
     * Get item id of the displayed item
     *
     * @return (int) Item id
     */
    private int getItemId() {
        // A missing argument yields 0.
        return getArguments().getInt(BundleKey.ID, 0);
    }

    /**
     * Get position of current image
     *
     * @return (int) Image position
     */
    private int getPosition() {
        return getArguments().getInt(BundleKey.POSITION, 0);
    }
}
