/*
 * A stored map polygon holding an id, stroke and fill colour ints, an outline coordinate list and
 * a separate hole coordinate list. The static getListOfPoints turns either list into Google Maps
 * LatLng points and drops coordinates that fail Coordinate.isValid.
 */
package lv.cube.daba.object;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;

@RealmClass
public class Polygon extends RealmObject {
    private int id;

    private int strokeColor;

    private int fillColor;

    private RealmList<Coordinate> coordinates;
    private RealmList<Coordinate> holes;

    /**
     * Both colours start at 0 until a setter assigns a value.
     */
    public Polygon() {
        strokeColor = 0;
        fillColor = 0;
    }

    /**
     * A null list gives an empty result. Invalid coordinates are skipped without notice, so the
     * output can be shorter than the input, but the kept points stay in their original order.
     */
    public static ArrayList<LatLng> getListOfPoints(RealmList<Coordinate> coordinates) {
        ArrayList<LatLng> points = new ArrayList<>();

        if (coordinates == null) return points;

        for (Coordinate coordinate : coordinates) {
            if (Coordinate.isValid(coordinate)) {
                points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
            }
        }

        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFillColor() {
        return fillColor;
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

    public RealmList<Coordinate> getHoles() {
        return holes;
    }

    public void setHoles(RealmList<Coordinate> holes) {
        this.holes = holes;
    }
}
