/*
 * Peeks at the next token of a JsonReader to tell whether a typed read will work, and reads
 * booleans from several encodings. The is-methods never consume a token, while getBoolean always
 * consumes exactly one value, so a caller checks first and then reads.
 */
package lv.cube.daba.util;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class JSONUtil {

    public static boolean isNull(JsonReader jsonReader) throws IOException {
        return jsonReader.peek() == JsonToken.NULL;
    }

    /**
     * Any non-null token counts, because getBoolean accepts strings, numbers and booleans and
     * skips anything else.
     */
    public static boolean isBoolean(JsonReader jsonReader) throws IOException {
        return !isNull(jsonReader);
    }

    public static boolean isInteger(JsonReader jsonReader) throws IOException {
        return isNumber(jsonReader);
    }

    public static boolean isDouble(JsonReader jsonReader) throws IOException{
        return isNumber(jsonReader);
    }

    public static boolean isLong(JsonReader jsonReader) throws IOException{
        return isNumber(jsonReader);
    }

    public static boolean isString(JsonReader jsonReader) throws IOException{
        return !isNull(jsonReader) && (jsonReader.peek() == JsonToken.STRING || jsonReader.peek() == JsonToken.NUMBER);
    }

    /**
     * "1" or 1 gives true and any other integer gives false. A non-numeric string goes to
     * Boolean.valueOf, so "true" in any letter case is true and everything else is false. A
     * fractional number such as 1.5 makes nextInt throw. Null, objects and arrays are skipped and
     * read as false.
     */
    public static boolean getBoolean(JsonReader jsonReader) throws IOException {
        switch (jsonReader.peek()) {
            case STRING:
                String s = jsonReader.nextString();
                try {
                    return Integer.parseInt(s) == 1;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return Boolean.valueOf(s);
            case NUMBER:
                return jsonReader.nextInt() == 1;
            case BOOLEAN:
                return jsonReader.nextBoolean();
            default:
                jsonReader.skipValue();
                return false;
        }
    }

    /**
     * String tokens are accepted as well as numbers, which relies on JsonReader's number readers
     * also parsing numeric strings; a non-numeric string still fails in the later read.
     */
    private static boolean isNumber(JsonReader jsonReader) throws IOException{
        return !isNull(jsonReader) && (jsonReader.peek() == JsonToken.NUMBER || jsonReader.peek() == JsonToken.STRING);
    }

}
