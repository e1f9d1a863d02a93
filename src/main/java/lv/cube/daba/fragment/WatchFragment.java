/*
 * Grid of six tiles; each tile opens a web page through mainView.openWeb using its own text and
 * link resources. onCreateView looks up each tile, resizes it and attaches the shared click
 * listener. Tile height is tied to screen width so all tiles match whatever images they hold.
 */
package lv.cube.daba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lv.cube.daba.R;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.util.DeviceUtil;

public class WatchFragment extends BaseFragment {

    public static final String TAG = WatchFragment.class.getSimpleName();

    /**
     * Fraction of the screen width used as each tile's height.
     */
    private static final float IMAGE_HEIGTH_PERCENT = 0.42F;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnWatch1:
                    // The third openWeb argument is false for tiles 1 and 2 and true for tiles 3
                    // to 6.
                    mainView.openWeb(R.string.watch_text_1, R.string.watch_link_1, false);
                    break;
                case R.id.btnWatch2:
                    mainView.openWeb(R.string.watch_text_2, R.string.watch_link_2, false);
                    break;
                case R.id.btnWatch3:
                    mainView.openWeb(R.string.watch_text_3, R.string.watch_link_3, true);
                    break;
                case R.id.btnWatch4:
                    mainView.openWeb(R.string.watch_text_4, R.string.watch_link_4, true);
                    break;
                case R.id.btnWatch5:
                    mainView.openWeb(R.string.watch_text_5, R.string.watch_link_5, true);
                    break;
                case R.id.btnWatch6:
                    mainView.openWeb(R.string.watch_text_6, R.string.watch_link_6, true);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch, container, false);

        View first = view.findViewById(R.id.btnWatch1);
        View second = view.findViewById(R.id.btnWatch2);
        View three = view.findViewById(R.id.btnWatch3);
        View four = view.findViewById(R.id.btnWatch4);
        View five = view.findViewById(R.id.btnWatch5);
        View six = view.findViewById(R.id.btnWatch6);

        // Resizing runs before listeners are attached; both steps only need the tile views looked
        // up above.
        resizeContainer(first);
        resizeContainer(second);
        resizeContainer(three);
        resizeContainer(four);
        resizeContainer(five);
        resizeContainer(six);

        first.setOnClickListener(clickListener);
        second.setOnClickListener(clickListener);
        three.setOnClickListener(clickListener);
        four.setOnClickListener(clickListener);
        five.setOnClickListener(clickListener);
        six.setOnClickListener(clickListener);

        return view;
    }

    /**
     * Resize ImageView container
     * cause of different size of ImageView image view have to resize same time to keep the same
     * size
     */
    private void resizeContainer(View container) {
        // New LinearLayout params replace any from the layout XML, so each tile must sit in a
        // LinearLayout. Height is width times 0.42, truncated: a 1080 px wide screen gives (int)
        // 453.6 = 453 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (DeviceUtil.getScreenWidth(ctx) * IMAGE_HEIGTH_PERCENT)
        );

        // The top margin is set here because the layout params from XML, including any margin, are
        // discarded.
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.watch_container_top_margin);
        container.setLayoutParams(layoutParams);
    }

}
