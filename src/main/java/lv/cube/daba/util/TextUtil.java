/*
 * String helpers: a has-content test, removal of trailing newlines, percent-encoding of a URL
 * through java.net.URI, and folding of the listed accented letters to plain letters.
 */
package lv.cube.daba.util;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class TextUtil {
    public static boolean hasText(String text) {
        // Null, empty and whitespace-only strings all count as having no text.
        return !TextUtils.isEmpty(text) && text.trim().length() > 0;
    }

    public static CharSequence removeTrailingWhiteLines(CharSequence text) {
        // Only newline characters are removed, one per pass from the end, so a text ending in two
        // newlines loses both. A trailing carriage return or space stops the loop, and text made
        // only of newlines ends up empty.
        while (!TextUtils.isEmpty(text) && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    public static String encodeUrl(String url) throws MalformedURLException, URISyntaxException {
        URL input = new URL(url);
        // URL splits the string into its parts, and the multi-argument URI constructor quotes
        // characters that are illegal in each part, so a space in the path becomes %20. A percent
        // sign is always quoted too, so input that is already encoded gets encoded again. Port -1
        // means no port.
        URI uri = new URI(input.getProtocol(), input.getUserInfo(), input.getHost(), input.getPort(), input.getPath(),
                input.getQuery(), input.getRef());
        return uri.toURL().toString();
    }
    public static String normalizeText(String text) {
        // Each listed accented capital or small letter is replaced by its base letter; for
        // example, ā becomes a. Letters not listed pass through unchanged, and null or empty input
        // is returned as it is.
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("Ą", "A");
            text = text.replace("ą", "a");
            text = text.replace("Č", "C");
            text = text.replace("č", "c");
            text = text.replace("Ę", "E");
            text = text.replace("ę", "e");
            text = text.replace("Ė", "E");
            text = text.replace("ė", "e");
            text = text.replace("Į", "I");
            text = text.replace("į", "i");
            text = text.replace("Ų", "U");
            text = text.replace("ų", "u");
            text = text.replace("Š", "S");
            text = text.replace("š", "s");
            text = text.replace("Ū", "U");
            text = text.replace("ū", "u");
            text = text.replace("Ž", "Z");
            text = text.replace("ž", "z");

            text = text.replace("Ā", "A");
            text = text.replace("ā", "a");
            text = text.replace("Č", "C");
            text = text.replace("č", "c");
            text = text.replace("Ē", "E");
            text = text.replace("ē", "e");
            text = text.replace("Ģ", "G");
            text = text.replace("ģ", "g");
            text = text.replace("Ī", "I");
            text = text.replace("ī", "i");
            text = text.replace("Ķ", "K");
            text = text.replace("ķ", "k");
            text = text.replace("Ļ", "L");
            text = text.replace("ļ", "l");
            text = text.replace("Ņ", "N");
            text = text.replace("ņ", "n");
            text = text.replace("Š", "S");
            text = text.replace("š", "s");
            text = text.replace("Ū", "U");
            text = text.replace("ū", "u");
            text = text.replace("Ž", "Z");
            text = text.replace("ž", "z");
        }
        return text;
    }
}
