/*
 * Backs a category menu whose selection state lives on the Category objects themselves. The
 * constructor loads categories, marking any preselected ids. Tapping a row toggles its category
 * and then forwards the click to the listener, which can read the result through getSelectedIds.
 * Category id 0 is not selectable in any of these paths: its checkbox is hidden, toggling skips
 * it, and setAllSelected leaves it unchecked. resetMenu, setAllSelected and setCategory rewrite
 * the selection and redraw.
 */
package lv.cube.daba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lv.cube.daba.R;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.listener.OnRecyclerItemClickListener;
import lv.cube.daba.object.Category;
import lv.cube.daba.util.ResourceUtil;

public class MenuRecyclerAdapter extends RecyclerView.Adapter<MenuRecyclerAdapter.ViewHolder> {

    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private LayoutInflater inflater;
    private Context ctx;

    private ArrayList<Category> categories = new ArrayList<>();

    public MenuRecyclerAdapter(Context ctx, OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this(ctx, onRecyclerItemClickListener, null);
    }

    public MenuRecyclerAdapter(Context ctx, OnRecyclerItemClickListener onRecyclerItemClickListener, ArrayList<Integer> selectedIds) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;

        categories = Category.getAllCategories(ctx, selectedIds);
    }

    /**
     * Collects ids in list order; the result is empty when nothing is selected.
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Category c : categories) {
            if (c.isSelected()) {
                ids.add(c.getId());
            }
        }

        return ids;
    }

    public void resetMenu() {
        for (Category c : categories) {
            c.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void setAllSelected() {
        for (Category c : categories) {
            // Id 0 stays unselected, so "select all" covers only the real categories.
            if (c.getId() != 0) {
                c.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(categories.get(position).getId());
        holder.txtTitle.setText(categories.get(position).getName());
        // The icon is found by name from the id; for example, id 5 resolves "ic_cat_5". The same
        // drawable is also set as the image below.
        holder.imgIcon.setBackgroundResource(ResourceUtil.getDrawable("ic_cat_" + categories.get(position).getId(), ctx));
        holder.checkBox.setSelected(categories.get(position).isSelected());
        // INVISIBLE rather than GONE keeps the row layout aligned for the id-0 entry.
        holder.checkBox.setVisibility(categories.get(position).getId() == 0 ? View.INVISIBLE : View.VISIBLE);
        Drawable drawable = ctx.getResources().getDrawable(ResourceUtil.getDrawable("ic_cat_" + categories.get(position).getId(), ctx));
        holder.imgIcon.setImageDrawable(drawable);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Flips the first matching category, ignoring id 0. It does not redraw, so the checkbox
     * changes only once the adapter is notified.
     */
    private void checkCategory(final int id) {
        for (Category category : categories) {
            if (category.getId() == id && category.getId() != 0) {
                category.setSelected(!category.isSelected());
                break;
            }
        }
    }

    /**
     * Exactly the categories with the given id end up selected and all others are cleared. Unlike
     * the toggle path, this can select id 0.
     */
    public void setCategory(final int id) {
        for (Category category : categories) {
            category.setSelected(category.getId() == id);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CLRTextView txtTitle;
        public ImageView imgIcon;
        public ImageView checkBox;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            txtTitle = view.findViewById(R.id.txtTitle);
            imgIcon = view.findViewById(R.id.imgIcon);
            checkBox = view.findViewById(R.id.checkBox);

        }

        @Override
        public void onClick(View view) {
            // The tag is the category id set during binding.
            int id = Integer.parseInt(view.getTag().toString());
            if(id != 0) {
                // The toggle happens before the listener runs, so the listener already sees the
                // new selection.
                checkCategory(id);
            }
            if (onRecyclerItemClickListener != null) {
                onRecyclerItemClickListener.OnItemClick(view, getPosition());
            }

        }
    }

    /**
     * Returns the live list. Changes to it alter the adapter's data directly.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Swaps the list without notifying; the caller must refresh the adapter.
     */
    public void setCategories(ArrayList<Category> value) {
        categories = value;
    }
}
