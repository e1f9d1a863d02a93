package lv.cube.daba.object;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * One point of a polygon or line. 0 stands for "not set", so a new Coordinate is invalid until
 * both values are read.
 */
@RealmClass
public class Coordinate extends RealmObject {
    private double latitude;
    private double longitude;

    public static boolean isValid(double value) {
        return value != 0;
    }

    public static boolean isValid(Coordinate coordinate) {
        return coordinate != null && isValid(coordinate.getLatitude()) && isValid(coordinate.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
