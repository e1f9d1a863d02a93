/*
 * Callback for a click on a recycler row, with the view and position.
 */
package lv.cube.daba.listener;

import android.view.View;

public interface OnRecyclerItemClickListener {
    void OnItemClick(View view, int position);
}
