package lv.cube.daba.object;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * A point on a line (line_id) with its category, as the markers answers give it.
 */
@RealmClass
public class DabaMarker extends RealmObject {
    private int id;
    private double lat;
    private double lng;
    private int line_id;
    private int category_id;

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLine_id(int line_id) {
        this.line_id = line_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }
}
