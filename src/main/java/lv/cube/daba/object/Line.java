/*
 * Stores a map line as a Realm object: an id, two colours, a coordinate list and a hole list. Only
 * the stroke colour and the coordinates have getters. The points are turned into map LatLngs by
 * the same code Polygon uses.
 */
package lv.cube.daba.object;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;

/**
 * A map line, read from the same fields as a Polygon; only the stroke colour is drawn.
 */
@RealmClass
public class Line extends RealmObject {
    private int id;

    private int strokeColor;

    /**
     * Set but never readable from this class.
     */
    private int fillColor;

    private RealmList<Coordinate> coordinates;

    private RealmList<Coordinate> holes;

    public static ArrayList<LatLng> getListOfPoints(RealmList<Coordinate> coordinates) {
        // Delegating keeps lines and polygons on one shared conversion and validity rule for their
        // points.
        return Polygon.getListOfPoints(coordinates);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public RealmList<Coordinate> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(RealmList<Coordinate> coordinates) {
        this.coordinates = coordinates;
    }

    public void setHoles(RealmList<Coordinate> holes) {
        this.holes = holes;
    }
}
