/*
 * Converts distances between kilometres and international miles, using 1.609344 km per mile.
 */
package lv.cube.daba.util;

public class Converter {
    private static final double KM_IN_MILE = 1.609344;

    public static double KMToMiles(double km) {
        return km / KM_IN_MILE;
    }

    public static double milesToKM(double miles) {
        return miles * KM_IN_MILE;
    }
}
