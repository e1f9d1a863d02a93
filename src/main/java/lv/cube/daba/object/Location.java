/*
 * A stored map point with an id and a latitude/longitude pair, plus static helpers that check a
 * point, turn it into an Android platform location and print a distance as text. Distance text is
 * built in steps. The two-location overload measures metres with distanceTo. The metre overload
 * then picks miles or kilometres from the unit setting. Each unit branch picks a display unit and
 * a precision by size, and passes one-decimal values through removeTrailingZeros.
 */
package lv.cube.daba.object;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import lv.cube.daba.R;
import lv.cube.daba.app.Settings;
import lv.cube.daba.util.Converter;

@RealmClass
public class Location extends RealmObject {
    private int id;
    private double latitude; // 위도
    private double longitude;

    /**
     * A null location is invalid; otherwise latitude and longitude must each pass
     * Coordinate.isValid.
     */
    public static boolean isValid(Location location) {

        return null != location
                && Coordinate.isValid(location.getLatitude())
                && Coordinate.isValid(location.getLongitude());
    }

    /**
     * The argument must be non-null, because its getters are called without a check. The provider
     * name is left empty and only the two coordinates are copied.
     */
    public static android.location.Location toGMLocation(Location location) {
        android.location.Location result = new android.location.Location("");
        result.setLongitude(location.getLongitude());
        result.setLatitude(location.getLatitude());
        return result;
    }

    /**
     * Returns an empty string when either end is null, so the caller shows nothing instead of a
     * distance.
     */
    public static String getFormattedDistance(Context context, android.location.Location from, android.location.Location to, int unit) {
        if (from != null && to != null) {
            double distanceInMeter = from.distanceTo(to);
            return getFormattedDistance(context, distanceInMeter, unit);
        } else {
            return "";
        }
    }

    public static String getFormattedDistance(Context context, double distanceInMeter, int unit) {
        // Only an exact zero returns here; a distance of 0.3 m goes on and prints as "0 m".
        if (distanceInMeter == 0) return "";

        // Miles, or else kilometres
        if (unit == Settings.UNITS_MI_Y) {
            return getFormattedDistanceForMiles(context, distanceInMeter);
        } else {
            return getFormattedDistanceForKM(context, distanceInMeter);
        }
    }
    
    private static String getFormattedDistanceForKM(Context context, double distanceInMeter) {
        String distance;
        String distanceUnit;

        // Below 1 km whole metres are shown, from 1 km up to 100 km one decimal, and beyond that
        // whole kilometres. For example, 850 m gives "850 m" and 2345 m gives "2.3 km". 3000 m
        // formats as "3.0" and is trimmed to "3 km", and 150000 m gives "150 km".
        if (distanceInMeter < 1000) {
            distance = String.format(Locale.getDefault(), "%.0f", distanceInMeter);
            distanceUnit = context.getResources().getString(R.string.m);
        } else if (distanceInMeter >= 1000 && distanceInMeter < 100000) {
            distance = removeTrailingZeros(String.format(Locale.getDefault(), "%.1f", distanceInMeter / 1000));
            distanceUnit = context.getResources().getString(R.string.km);
        } else {
            distance = String.format(Locale.getDefault(), "%.0f", distanceInMeter / 1000);
            distanceUnit = context.getResources().getString(R.string.km);
        }

        return distance + " " + distanceUnit;
    }

    private static String getFormattedDistanceForMiles(Context context, double distanceInMeter) {
        String distance;
        String distanceUnit;

        // Metres are divided by 1000 first because the call takes kilometres. From here on the
        // variable holds the converted value, so the thresholds below are in that unit, not
        // metres. Under a mile the distance is shown in yards, 1760 to the mile.
        distanceInMeter = Converter.KMToMiles(distanceInMeter / 1000);

        // Values under one mile become whole yards, so 0.5 miles shows as 880 yards. From 1 up to
        // 1000 miles one decimal is kept and trimmed, and above that whole miles are shown.
        if (distanceInMeter < 1) {
            distance = String.format(Locale.getDefault(), "%.0f", distanceInMeter * 1760);
            distanceUnit = context.getResources().getString(R.string.yards);
        } else if (distanceInMeter >= 1 && distanceInMeter < 1000) {
            distance = removeTrailingZeros(String.format(Locale.getDefault(), "%.1f", distanceInMeter));
            distanceUnit = context.getResources().getString(R.string.miles);
        } else {
            distance = String.format(Locale.getDefault(), "%.0f", distanceInMeter);
            distanceUnit = context.getResources().getString(R.string.miles);
        }

        return distance + " " + distanceUnit;
    }

    /**
     * Expects a number already formatted with "%.1f" and the default locale's decimal separator,
     * so the digit after it is the only decimal. "3.0" (or "3,0") becomes "3" and "3.5" is kept.
     */
    private static String removeTrailingZeros(String string) {
        // The separator comes from the same default locale that the String.format calls use, so
        // the two must stay in step for indexOf to find it. Replacing the separator plus zero
        // turns "10.0" into "10" and leaves "10.5" untouched.
        char separator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        if (string.charAt(string.indexOf(separator) + 1) == '0') {
            return string.replace(separator + "0", "");
        } else {
            return string;
        }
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
