/*
 * Builds intents for calling, dialling, browsing, e-mailing and opening coordinates in map and
 * navigation apps, but never starts them.
 */
package lv.cube.daba.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtil {
    public static Intent call(String phone) {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission when started;
        // dial only opens the dialler with the number filled in.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        return intent;
    }

    public static Intent dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        return intent;
    }

    public static Intent web(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static Intent email(String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailAddress));
        return intent;
    }

    public static Intent navigation(double lat, double lon) {
        // The doubles are joined with Java's default string conversion, so a very small value such
        // as 0.0001 appears as "1.0E-4" in the URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lon));
    }

    public static Intent mapWaze(double lat, double lon, boolean navigate) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (navigate) {
            intent.setData(Uri.parse("waze://?ll=" + lat + "," + lon + "&navigate=yes"));
        } else {
            intent.setData(Uri.parse("waze://?ll=" + lat + "," + lon));
        }
        return intent;
    }

    public static Intent map(double lat, double lon, String label) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(label)) {
            intent.setData(Uri.parse("geo:q=" + lat + "," + lon + "?q=" + lat + "," + lon));
        } else {
            // The coordinates appear both after "geo:q=" and in the q parameter. A label, when
            // given, is added in parentheses after the q coordinates.
            intent.setData(Uri.parse("geo:q=" + lat + "," + lon + "?q=" + lat + "," + lon + " (" + label + ")"));
        }
        return intent;
    }
}
