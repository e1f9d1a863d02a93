package lv.cube.daba.object;

import android.content.Context;

import java.util.ArrayList;

import lv.cube.daba.R;

/**
 * A category of R.array.menu_categories; its id is its position there, and id 0 is "all".
 */
public class Category {
    private final int id;
    private final String name;
    private boolean selected;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ArrayList<Category> getAllCategories(Context context) {
        return getAllCategories(context, null);
    }

    /**
     * With selectedIds null every category but "all" starts selected; otherwise those ids.
     */
    public static ArrayList<Category> getAllCategories(Context context, ArrayList<Integer> selectedIds) {
        ArrayList<Category> categories = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.menu_categories);
        for (int i = 0; i < names.length; i++) {
            Category category = new Category(i, names[i]);
            category.setSelected(selectedIds == null ? i != 0 : selectedIds.contains(i));
            categories.add(category);
        }
        return categories;
    }

    /**
     * The name of the category with that id, or "" if none has it.
     */
    public static String getCategoryById(int id, ArrayList<Category> categories) {
        for (Category category : categories) {
            if (category.getId() == id) {
                return category.getName();
            }
        }
        return "";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
