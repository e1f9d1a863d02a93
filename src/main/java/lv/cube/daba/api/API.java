/*
 * Turns JSON responses from the remote nature API into Realm-backed model lists, and builds the
 * request and image URLs for that API. The list parsers that take an InputStream wrap it in a
 * streaming JsonReader and walk the top-level array or object. They hand each element to a private
 * per-type parser, which passes nested places, images and coordinate arrays to smaller parsers and
 * skips unmatched keys so the reader stays in step. On an IOException a parser prints the trace
 * and returns whatever it had collected so far instead of propagating the error. The nested
 * URLBuilder gathers request parameters through chained setters, and getImageURL and
 * getPlaceHolderImage share getSize to map a requested pixel size onto fixed server size buckets.
 */
package lv.cube.daba.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.JsonReader;

import com.google.gson.Gson;

import io.realm.RealmList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import lv.cube.daba.object.Coordinate;
import lv.cube.daba.object.DabaMarker;
import lv.cube.daba.object.Image;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Line;
import lv.cube.daba.object.Location;
import lv.cube.daba.object.Polygon;
import lv.cube.daba.object.Version;
import lv.cube.daba.util.IOUtils;
import lv.cube.daba.util.JSONUtil;
import lv.cube.daba.util.Log;
import lv.cube.daba.util.ResourceUtil;
import lv.cube.daba.util.TextUtil;

public class API {

    /**
     * Both base URLs can be overridden through JVM system properties; the second argument is used
     * only when the property is unset.
     */
    public static final String  BASE_URL        = System.getProperty("daba.api.url", "https://www.nature-api.example/api/v1");
    public static final String  BASE_IMG_URL    = System.getProperty("daba.api.img.url", "https://www.nature-api.example/api/upload/image/mobile");
    /**
     * Wildcard values to pass into URLBuilder for the district, place and language segments;
     * ANY_PARENT is 0, which passes build's parentId >= 0 check.
     */
    public static final String  ANY_DISTRICT    = "all";
    public static final String  ANY_PLACE       = "all";
    public static final String  ANY_LANGUAGE    = "all";
    public static final int     ANY_PARENT      = 0;

    /**
     * Server image widths in pixels, in ascending order; getSize depends on that order because it
     * returns the first bucket that is not smaller than the request.
     */
    public static       int     IMG_170         = 170;
    public static       int     IMG_330         = 330;
    public static       int     IMG_500         = 500;
    public static       int     IMG_960         = 960;
    public static       int     IMG_1280        = 1280;
    public static       int     IMG_1920        = 1920;

    /**
     * Each constant maps through toString to a path segment. URLBuilder.build uses that segment
     * for LOCATIONS_EXTENDED, POLYLINES and LINES, while the three marker constants get fixed
     * paths there instead.
     */
    public enum Method {
        LOCATIONS_EXTENDED,
        POLYLINES,
        MARKERS13,
        MARKERS53,
        MARKERS58,
        LINES;

        public String toString(){
            switch (this) {
                case LOCATIONS_EXTENDED: return "locationsextended";
                case POLYLINES: return "polylines";
                case MARKERS13: return "markers13";
                case MARKERS53: return "markers53";
                case MARKERS58: return "markers58";
                case LINES: return "lines";
            }
            // Falls back to the constant name for any constant without a case above; every current
            // constant has one.
            return super.toString();
        }
    }

    /**
     * JSON key names matched by the parsers below; their values must match the server's spelling
     * exactly, because a key that matches no constant is skipped and its setter is silently never
     * called.
     */
    public static final String DATA        = "data";
    public static final String ID          = "id";
    public static final String UID         = "uid";
    public static final String TEXT_MOBILE = "text_mobile"; // Item description
    public static final String HEADING     = "heading"; // Item title
    public static final String LAT         = "lat"; // Location latitude
    public static final String LNG         = "lng"; // Location longitude
    public static final String WHEN        = "kad";
    /**
     * Names a nested object rather than a scalar; parseLocation reads it and also takes the item's
     * category id from inside it.
     */
    public static final String PLACE       = "vieta"; // Location
    public static final String NAME        = "name"; // Image title
    public static final String AUTHOR      = "author"; // Image author
    /**
     * This is the file name that getImageURL appends as the last URL segment.
     */
    public static final String IMAGE_NAME  = "image_name"; // Image name;
    public static final String TIMESTAMP   = "timestamp"; // Item timestamp
    public static final String VIETA_ID    = "vieta_id"; // Items identifier
    public static final String CATEGORY_ID = "kategorijas_id"; // Items category
    /**
     * An object holding one image, while OTHER_IMAGES holds an array of such objects.
     */
    public static final String PROFILE_IMAGE   = "profileimage"; // Item main image
    public static final String OTHER_IMAGES    = "other_images"; // Item other images
    public static final String M_ACCESS   = "m_access"; // Item more info
    public static final String M_EMAIL   = "m_email"; // Item more info
    public static final String M_PHONE   = "m_phone"; // Item more info
    public static final String M_ADDRESS   = "m_address"; // Item more info
    public static final String M_WEB   = "m_web"; // Item more info
    public static final String M_ACCESSIBILITY = "m_accessibility"; // Item more info
    public static final String M_OTHER_INFO = "m_other_info"; // Item more info
    public static final String M_TIME_REQUIRED   = "m_time_required"; // Item more info
    public static final String M_LENGTH   = "m_length"; // Item more info
    public static final String M_PRICE   = "m_price"; // Item more info
    public static final String M_OPEN_WHEN = "m_open_when"; // Item more info
    public static final String M_MARKING   = "m_marking"; // Item more info
    public static final String M_DIFFICULTY   = "m_difficulty"; // Item more info
    public static final String M_ROAD   = "m_road"; // Item more info
    public static final String M_ARRANGEMENT = "m_arrangement"; // Item more info
    public static final String M_RULES   = "m_rules"; // Item more info
    public static final String M_INTERMEDIARY   = "m_intermediary"; // Item more info
    public static final String M_FOOTER   = "m_footer"; // Item more info

    //for polygons and lines
    public static final String STROKE_COLOR   = "stroke_color";
    /**
     * Both color keys are applied only when their value is a string starting with '#'.
     */
    public static final String FILL_COLOR   = "fill_color";
    /**
     * Expected as an array of number pairs; HOLES uses the same shape and the same parser.
     */
    public static final String COORDINATES  = "coordinates";
    public static final String HOLES        = "holes";
    //for marker
    public static final String LINE_ID     = "line_id";
    //for deleted items
    public static final String DELETED     = "deleted";
    /**
     * Read from each object inside the DELETED array, not from the top level.
     */
    public static final String DATA_ID     = "data_id";

    //Parse methods

    private static JsonReader getJsonReader(InputStream stream) {
        // A null stream gives a null reader, and every caller checks for it and returns an empty
        // list instead of throwing.
        if (stream != null)
            return new JsonReader(new InputStreamReader(stream));

        return null;
    }

    /**
     * Unlike the streaming parsers, this reads the whole stream into one string and lets Gson map
     * fields onto Version by name.
     */
    public static Version parseVersion(InputStream stream) {

        String json = IOUtils.inputStreamAsString(stream);

        Gson gson = new Gson();

        return gson.fromJson(json, Version.class);
    }

    /**
     * Expects a top-level object whose "data" field is an array of item objects, e.g.
     * {"data":[{...},{...}]}. Other top-level fields and a null data value are skipped, and null
     * results from parseItem (empty objects) are left out.
     */
    public static RealmList<Item> parseItems(InputStream stream) {

        RealmList<Item> items = new RealmList<>();

        JsonReader jsonReader = getJsonReader(stream);
        if (jsonReader != null)
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // The null check must come before beginArray, because a JSON null cannot be
                    // opened as an array; in that case the else branch skips it.
                    if (name.equals(DATA) && !JSONUtil.isNull(jsonReader)) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                             Item item = parseItem(jsonReader);
                             if (item != null)
                                 items.add(item);
                        }
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // Closing the JsonReader also closes the wrapped stream; this happens only after
                // the whole object was read without an IOException.
                jsonReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        return items;
    }

    /**
     * The reader must be positioned at the start of one item object; on a normal return it is left
     * just after that object's closing brace, ready for the caller's next array element.
     */
    private static Item parseItem(JsonReader reader) {

        Item item = null;

        if (reader != null)
            try {
                reader.beginObject();
                while (reader.hasNext()) {

                    // The item is created only when the first field arrives, so an empty object {}
                    // produces null, which parseItems drops.
                    if (item == null)
                        item = new Item();

                    String name = reader.nextName();

                    // Each branch fires only when the key matches and JSONUtil accepts the next
                    // token's type. Otherwise the chain falls through to skipValue, so a null or
                    // unexpected value leaves that setter uncalled without losing the reader's
                    // position.
                    if (name.equals(ID) && JSONUtil.isInteger(reader))
                        item.setId(reader.nextInt());

                    else if (name.equals(VIETA_ID) && JSONUtil.isInteger(reader))
                        item.setVietaId(reader.nextInt());

                    else if (name.equals(UID) && JSONUtil.isInteger(reader))
                        item.setuId(reader.nextInt());

                    else if (name.equals(TEXT_MOBILE) && JSONUtil.isString(reader))
                        item.setDescription(reader.nextString());

                    else if (name.equals(HEADING) && JSONUtil.isString(reader))
                        item.setTitle(reader.nextString());

                    else if (name.equals(TIMESTAMP) && JSONUtil.isLong(reader))
                        item.setTimestamp(reader.nextLong());

                    else if (name.equals(M_ACCESS) && JSONUtil.isString(reader))
                        item.setAccess(reader.nextString());

                    else if (name.equals(M_EMAIL) && JSONUtil.isString(reader))
                        item.setEmail(reader.nextString());

                    else if (name.equals(M_PHONE) && JSONUtil.isString(reader))
                        item.setPhone(reader.nextString());

                    else if (name.equals(M_WEB) && JSONUtil.isString(reader))
                        item.setWeb(reader.nextString());

                    else if (name.equals(M_ACCESSIBILITY) && JSONUtil.isString(reader))
                        item.setAccessibility(reader.nextString());

                    else if (name.equals(M_OTHER_INFO) && JSONUtil.isString(reader))
                        item.setOtherInfo(reader.nextString());

                    else if (name.equals(M_TIME_REQUIRED) && JSONUtil.isString(reader))
                        item.setTimeRequired(reader.nextString());

                    else if (name.equals(M_LENGTH) && JSONUtil.isString(reader))
                        item.setLength(reader.nextString());

                    else if (name.equals(M_PRICE) && JSONUtil.isString(reader))
                        item.setPrice(reader.nextString());

                    else if (name.equals(M_OPEN_WHEN) && JSONUtil.isString(reader))
                        item.setOpenTime(reader.nextString());

                    else if (name.equals(M_MARKING) && JSONUtil.isString(reader))
                        item.setMarking(reader.nextString());

                    else if (name.equals(M_DIFFICULTY) && JSONUtil.isDouble(reader))
                        item.setDifficulty(reader.nextDouble());

                    else if (name.equals(M_ROAD) && JSONUtil.isString(reader))
                        item.setRoad(reader.nextString());

                    else if (name.equals(M_ARRANGEMENT) && JSONUtil.isString(reader))
                        item.setArrangement(reader.nextString());

                    else if (name.equals(M_RULES) && JSONUtil.isString(reader))
                        item.setRules(reader.nextString());

                    else if (name.equals(M_INTERMEDIARY) && JSONUtil.isString(reader))
                        item.setIntermediary(reader.nextString());

                    else if (name.equals(M_FOOTER) && JSONUtil.isString(reader))
                        item.setFooter(reader.nextString());

                    else if (name.equals(PLACE) && !JSONUtil.isNull(reader))
                        item.setLocation(parseLocation(item, reader));

                    else if (name.equals(PROFILE_IMAGE) && !JSONUtil.isNull(reader))
                        item.setImage(parseImage(reader));

                    else if (name.equals(OTHER_IMAGES) && !JSONUtil.isNull(reader))
                        item.setGalleryImages(parseImages(reader));

                    else if (name.equals(M_ADDRESS) && !JSONUtil.isNull(reader))
                        item.setAddress(reader.nextString());

                    else
                        reader.skipValue();
                }
                // Consumes the closing brace; without it the caller's hasNext loop would still be
                // inside this item.
                reader.endObject();
            } catch (IOException e) {
                // A failure mid-object still returns the partially filled item, and the
                // normalization below still runs on it.
                e.printStackTrace();
            }


        // The normalized title is derived only after the loop, because keys may arrive in any
        // order and the heading is not necessarily first.
        if (item != null)
            item.setTitleNormalized(TextUtil.normalizeText(item.getTitle()));

        // Null only when the reader was null, the object had no fields, or reading failed before
        // the first field.
        return item;
    }

    /**
     * Adds one Image per array element even when none of its fields match, so list positions
     * follow the server's array order, which getImageURL indexes into. The reader must be non-null
     * and positioned at the array start.
     */
    public static RealmList<Image> parseImages(JsonReader reader) {
        RealmList<Image> parsedImages = new RealmList<>();
        try {
            reader.beginArray();
            while (reader.hasNext())
                parsedImages.add(parseImage(reader));

        // Consumes the closing bracket so the enclosing item loop continues with the next key.
        reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parsedImages;
    }

    /**
     * Always returns a new Image, possibly with no fields set; getImageURL later uses
     * Image.isValid to decide whether it can be used.
     */
    private static Image parseImage(JsonReader reader) {

        Image image = new Image();

        try {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();
                // The uid is consumed as a string and discarded, which keeps the reader aligned
                // without storing the value on the Image.
                if (name.equals(UID) && JSONUtil.isInteger(reader))
                    reader.nextString();

                else if (name.equals(IMAGE_NAME) && JSONUtil.isString(reader))
                    image.setNameJPG(reader.nextString());

                else if (name.equals(NAME) && JSONUtil.isString(reader))
                    image.setName(reader.nextString());

                else if (name.equals(AUTHOR) && JSONUtil.isString(reader))
                    image.setAuthor(reader.nextString());

                else
                    reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Besides building the Location, this writes the category id found in the nested object onto
     * the enclosing item, so a non-null item must be passed in.
     */
    private static Location parseLocation(Item item, JsonReader reader) {
        Location location = new Location();
        try {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();

                if (name.equals(ID) && JSONUtil.isInteger(reader))
                    location.setId(reader.nextInt());

                else if (name.equals(LAT) && JSONUtil.isDouble(reader))
                    location.setLatitude(reader.nextDouble());

                else if (name.equals(LNG) && JSONUtil.isDouble(reader))
                    location.setLongitude(reader.nextDouble());

                else if (name.equals(CATEGORY_ID) && JSONUtil.isInteger(reader))
                    item.setCategoryId(reader.nextInt());

                else
                    reader.skipValue();
            }
            reader.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return location;
    }


    /**
     * Expects a bare top-level JSON array of polygon objects, unlike parseItems, which expects an
     * object wrapper around its array.
     */
    public static RealmList<Polygon> parsePolygons(InputStream in) {

        RealmList<Polygon> collection = new RealmList<>();

        JsonReader reader = getJsonReader(in);

        if (reader != null)
        try {
            reader.beginArray();
            while (reader.hasNext()) {

                Polygon polygon = parsePolygon(reader);

                if (polygon != null)
                    collection.add(polygon);
            }
            reader.endArray();
            reader.close();
        } catch (IOException io) {
            io.printStackTrace();
        }

        return collection;
    }

    /**
     * Same shape as parsePolygons: a bare array of marker objects, with null results from empty
     * objects left out.
     */
    public static RealmList<DabaMarker> parseMarkers(InputStream in) {

        RealmList<DabaMarker> collection = new RealmList<>();

        JsonReader reader = getJsonReader(in);

        if (reader != null)
            try {
                reader.beginArray();
                while (reader.hasNext()) {

                    DabaMarker marker = parseMarker(reader);

                    if (marker != null)
                        collection.add(marker);
                }
                reader.endArray();
                reader.close();
            } catch (IOException io) {
                io.printStackTrace();
            }

        return collection;
    }

    /**
     * Same shape as parsePolygons: a bare array of line objects.
     */
    public static RealmList<Line> parseLines(InputStream in) {

        RealmList<Line> collection = new RealmList<>();

        JsonReader reader = getJsonReader(in);

        if (reader != null)
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    Line line = parseLine(reader);
                    if (line != null)
                        collection.add(line);
                }
                reader.endArray();
                reader.close();
            } catch (IOException io) {
                io.printStackTrace();
            }

        return collection;
    }

    /**
     * Reads the same keys in the same way as parsePolygon, so a change to the key handling in one
     * usually needs the same change in the other.
     */
    private static Line parseLine(JsonReader reader) {

        // Stays null for an empty object, like the other per-element parsers, so the caller can
        // drop it.
        Line line = null;

        if (reader != null) {
            try {

                reader.beginObject();

                while (reader.hasNext()) {

                    if (line == null) {
                        line = new Line();
                    }

                    String name = reader.nextName();

                    if (name.equals(ID) && JSONUtil.isInteger(reader)) {

                        line.setId(reader.nextInt());

                    } else if (name.equals(COORDINATES) && !JSONUtil.isNull(reader)) {

                        line.setCoordinates(parseCoordinates(reader));

                    } else if (name.equals(HOLES) && !JSONUtil.isNull(reader)) {

                        line.setHoles(parseCoordinates(reader));

                    } else if (name.equals(FILL_COLOR) && JSONUtil.isString(reader)) {

                        String color = reader.nextString();

                        // Empty strings, and values not starting with '#' such as a plain word,
                        // leave the fill color at Line's default. Only '#'-prefixed strings reach
                        // Color.parseColor, e.g. "#FF0000" becomes opaque red.
                        if(!TextUtils.isEmpty(color)){

                            if(color.charAt(0) == '#') {
                                line.setFillColor(Color.parseColor(color));
                            }
                        }
                    } else if (name.equals(STROKE_COLOR) && JSONUtil.isString(reader)) {

                        String color = reader.nextString();

                        if(!TextUtils.isEmpty(color)){
                            // The stroke color follows the same rule as the fill color above: it
                            // is set only from a non-empty string beginning with '#'.
                            if(color.charAt(0) == '#') {
                                line.setStrokeColor(Color.parseColor(color));
                            }
                        }

                    } else
                        reader.skipValue();
                }
                reader.endObject();
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return line;
    }

    /**
     * Marker objects carry a point and two integer references; there is no coordinate array or
     * color.
     */
    private static DabaMarker parseMarker(JsonReader reader) {

        DabaMarker marker = null;

        if (reader != null) {
            try {

                reader.beginObject();

                while (reader.hasNext()) {

                    if (marker == null)
                    marker = new DabaMarker();

                    String name = reader.nextName();

                    if(name.equals(ID) && JSONUtil.isInteger(reader)){
                        marker.setId(reader.nextInt());
                    } else if(name.equals(LAT) && !JSONUtil.isNull(reader)) {
                        marker.setLat(reader.nextDouble());
                    } else if(name.equals(LNG) && !JSONUtil.isNull(reader)) {
                        marker.setLng(reader.nextDouble());
                    } else if(name.equals(LINE_ID) && JSONUtil.isInteger(reader)){
                        marker.setLine_id(reader.nextInt());
                    } else if(name.equals(CATEGORY_ID) && JSONUtil.isInteger(reader)){
                        marker.setCategory_id(reader.nextInt());
                    } else
                        reader.skipValue();
                }
                reader.endObject();
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return marker;
    }

    /**
     * Structure, keys and color rules are identical to parseLine; only the target type differs.
     */
    private static Polygon parsePolygon(JsonReader reader) {

        Polygon polygon = null;

        if (reader != null) {
            try {

                reader.beginObject();

                while (reader.hasNext()) {

                    if (polygon == null)
                        polygon = new Polygon();

                    String name = reader.nextName();

                    if (name.equals(ID) && JSONUtil.isInteger(reader)) {

                        polygon.setId(reader.nextInt());

                    } else if (name.equals(COORDINATES) && !JSONUtil.isNull(reader)) {

                        polygon.setCoordinates(parseCoordinates(reader));

                    } else if (name.equals(HOLES) && !JSONUtil.isNull(reader)) {

                        polygon.setHoles(parseCoordinates(reader));

                    } else if (name.equals(FILL_COLOR) && JSONUtil.isString(reader)) {

                        String color = reader.nextString();

                        if(!TextUtils.isEmpty(color)){

                            if(color.charAt(0) == '#') {
                                polygon.setFillColor(Color.parseColor(color));
                            }
                        }
                    } else if (name.equals(STROKE_COLOR) && JSONUtil.isString(reader)) {

                        String color = reader.nextString();

                        if(!TextUtils.isEmpty(color)){
                            if(color.charAt(0) == '#') {
                                polygon.setStrokeColor(Color.parseColor(color));
                            }
                        }

                    } else
                        reader.skipValue();
                }
                reader.endObject();
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return polygon;
    }

    /**
     * Reads an array of number pairs such as [[56.9,24.1],[57.0,24.2]]. Within a pair, a number
     * goes to latitude while Coordinate.isValid still rejects the stored latitude, then to
     * longitude in the same way. Any further numbers and all non-numbers are skipped.
     */
    private static RealmList<Coordinate> parseCoordinates(JsonReader reader) {

        RealmList<Coordinate> coordinates = new RealmList<>();

        if (reader != null)
            try {

                reader.beginArray();

                while (reader.hasNext()) {

                    reader.beginArray();

                    // Created lazily per pair, so for an empty pair the value checked below is
                    // null.
                    Coordinate coordinate = null;

                    while (reader.hasNext()) {

                        if (coordinate == null)
                            coordinate = new Coordinate();

                        if (JSONUtil.isDouble(reader)) {
                            if (!Coordinate.isValid(coordinate.getLatitude()))
                                coordinate.setLatitude(reader.nextDouble());

                            else if (!Coordinate.isValid(coordinate.getLongitude()))
                                coordinate.setLongitude(reader.nextDouble());

                            else // more than 2 coordinates per object not supported
                                reader.skipValue();

                        } else
                            reader.skipValue();
                    }

                     // Must run before the next pair, because the inner loop stops at the pair's
                     // closing bracket without consuming it.
                     reader.endArray();

                    // A pair is kept only if Coordinate.isValid accepts the finished coordinate,
                    // so a pair that filled only one number may be dropped.
                    if (Coordinate.isValid(coordinate))
                        coordinates.add(coordinate);

                }
                reader.endArray();
            } catch (IOException io) {
                io.printStackTrace();
            }

        return coordinates;
    }

    /**
     * Collects deleted ids from input such as {"deleted":[{"data_id":12},{"data_id":40}]}, giving
     * [12, 40]. Objects without an integer data_id add nothing, and other top-level keys are
     * skipped.
     */
    public static ArrayList<Integer> deletedItems(InputStream in) {

        ArrayList<Integer> items = new ArrayList<>();

        JsonReader reader = getJsonReader(in);

        if (reader != null)
            try {
                reader.beginObject();

                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if (name.equals(DELETED) && !JSONUtil.isNull(reader)) {
                        reader.beginArray();

                        while (reader.hasNext()) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String nameInf = reader.nextName();

                                if (nameInf.equals(DATA_ID) && JSONUtil.isInteger(reader)) {
                                    items.add(reader.nextInt());
                                } else {
                                    reader.skipValue();
                                }
                            }

                            reader.endObject();
                        }

                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
                reader.close();
            } catch (IOException io) {
                io.printStackTrace();
            }

        return items;
    }

    /**
     * A negative index selects the profile image, while zero or more selects that position in the
     * gallery list, which must hold that many entries. Returns an empty string when the chosen
     * image fails Image.isValid. Example: size 300 and file name "a.jpg" give BASE_IMG_URL +
     * "/330/a.jpg".
     */
    public static String getImageURL(Item item, int size, int index) {
        Image mainImage;

        if (index < 0 && Image.isValid(item.getImage())) {
            mainImage = item.getImage();

        } else if (index >= 0 && Image.isValid(item.getGalleryImages().get(index))) {
            mainImage = item.getGalleryImages().get(index);

        } else {
            return "";
        }

        StringBuilder url = new StringBuilder();
        url.append(BASE_IMG_URL);
        url.append("/");
        url.append(getSize(size));
        url.append("/");
        url.append(mainImage.getNameJPG());

        return url.toString();
    }

    public static int getPlaceHolderImage(Context context,int size) {
        // Uses the same size buckets as image URLs, e.g. size 300 looks up "img_placeholder_330",
        // so a drawable must exist for every value getSize can return.
        return ResourceUtil.getDrawable("img_placeholder_" + getSize(size), context);
    }

    // Picks the smallest available image size that is not below the target
    private static int getSize(int targetSize) {
        // Examples: 0 or a negative size gives 170, 171 gives 330, and 960 gives 960. Anything
        // above 1280, even 5000, gives 1920, so the largest bucket can be smaller than the
        // request.
        int size = 0;

        if (targetSize <= IMG_170) {
            size = IMG_170;

        } else if (targetSize <= IMG_330) {
            size = IMG_330;

        } else if (targetSize <= IMG_500) {
            size = IMG_500;

        } else if (targetSize <= IMG_960) {
            size = IMG_960;

        } else if (targetSize <= IMG_1280) {
            size = IMG_1280;

        } else {
            size = IMG_1920;
        }

        return size;
    }

    //UTILS

    public static class URLBuilder {

        /**
         * Unset fields keep Java defaults: parentId 0 is accepted as a real value, and timestamp 0
         * means no timestamp segment.
         */
        private Method method;
        private String language;
        private String district;
        private String place;
        private int parentId;
        private long timestamp;

        public URLBuilder setMethod(Method method) {
            this.method = method;
            return this;
        }

        public URLBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public URLBuilder setDistict(String district) {
            this.district = district;
            return this;
        }

        public URLBuilder setPlace(String place) {
            this.place = place;
            return this;
        }

        public URLBuilder setParentId(int parentId) {
            this.parentId = parentId;
            return this;
        }

        public URLBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Only LOCATIONS_EXTENDED reads the parameters; every other method ignores them. Throws
         * IllegalArgumentException when no method is set or a required LOCATIONS_EXTENDED
         * parameter is missing.
         */
        public String build() {

            if (method == null) {
                throw new IllegalArgumentException("Method set for url");
            }

            String url = null;

            switch (method) {
                case LOCATIONS_EXTENDED:
                    // Checks run in this order, so the first missing parameter is the one named in
                    // the exception message.
                    if (parentId < 0) {
                        throw new IllegalArgumentException("Parameter parentId not set" +
                                " for method - " + method.toString());
                    }
                    if (TextUtils.isEmpty(district)) {
                        throw new IllegalArgumentException("Parameter district not set" +
                                " for method - " + method.toString());
                    }
                    if (TextUtils.isEmpty(language)) {
                        throw new IllegalArgumentException("Parameter language not set" +
                                " for method - " + method.toString());
                    }
                    if (TextUtils.isEmpty(place)) {
                        throw new IllegalArgumentException("Parameter place not set" +
                                " for method - " + method.toString());
                    }

                    // Example: parentId 0 with ANY_DISTRICT, ANY_LANGUAGE and ANY_PLACE gives
                    // BASE_URL + "/locationsextended/0/all/all/all".
                    url = BASE_URL + "/" + method.toString() + "/" + parentId + "/" + district +
                            "/" + language + "/" + place;

                    // A non-zero timestamp adds one more segment, e.g. 1500 turns the example
                    // above into ".../all/all/all/1500".
                    if (timestamp != 0) {
                        url = url + "/" + timestamp;
                    }
                    break;

                case POLYLINES:
                    url = BASE_URL + "/" + method.toString();
                    break;

                case MARKERS13:
                    // The marker methods build fixed paths here rather than using their toString
                    // segment.
                    url = BASE_URL + "/markers/13/lat";
                    Log.e("url"+url);
                    break;

                case MARKERS53:
                    url = BASE_URL + "/markers/53/lat";
                    Log.e("url"+url);
                    break;

                case MARKERS58:
                    url = BASE_URL + "/markers/58/lat";
                    Log.e("url"+url);
                    break;

                case LINES:
                    url = BASE_URL + "/" + method.toString();
                break;

                // Reached only by a constant without a case above; all six current constants have
                // one.
                default:
                    throw new IllegalArgumentException("Unknown method");
            }

            // Logs the final URL through the project's Log.e before returning it.
            Log.e(url);

            return url;
        }
    }
}
