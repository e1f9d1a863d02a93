/*
 * Declares only string constants, each equal to its own camel-case name, to serve as shared keys
 * when screens store or pass state. Using these constants on both the writing and the reading side
 * keeps the keys identical.
 */
package lv.cube.daba.app;

public class BundleKey {
	
	public static final String SELECTED_VIEW = "selectedView";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String LINK = "link";

    /**
     * Region, language, media and search keys follow, and values must stay distinct within any one
     * map they key.
     */
    public static final String REGION_FILTER_ON = "regionFilterOn";
    public static final String SELECTED_REGION = "selectedRegion";

    public static final String PREVIOUS_LANG = "previousLang";

    public static final String DIRECTION_MODE = "directionMode";
    public static final String VIMEO = "vimeo";
    public static final String AUTO_PLAY = "autoPlay";
    public static final String EXPANDED_VIEWS = "expandedViews";
    public static final String POSITION = "position";

    public static final String SEARCH_IS_ON = "searchIsOn";
    public static final String SEARCH_TEXT = "searchText";
    public static final String SELECTED_VIEW_FAVS = "selectedViewFavs";

    public static final String SELECTED_FILTER = "selectedFilter";
    public static final String CATEGORIES = "categories";
}
