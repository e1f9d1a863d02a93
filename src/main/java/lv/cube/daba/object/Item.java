/*
 * Holds one place's data as a Realm object, with no logic of its own: every member below is a
 * plain field with a getter, a setter or both. Linked Realm objects hang off it: one Location, one
 * main Image and a list of gallery Images. vietaId, timestamp and titleNormalized have setters
 * only, so they are written here but never read back through this class. Most detail fields are
 * free text. difficulty is the one numeric detail, so it reads 0 when the answer gave none.
 */
package lv.cube.daba.object;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * One place of the guide, as API.parseItem reads it. distance (metres from the user) and
 * locationString (the coordinates as text) are filled on the device, not by the server.
 */
@RealmClass
public class Item extends RealmObject {
    /**
     * id and uId can be read back; vietaId below cannot.
     */
    private int id;
    private int uId;
    private int vietaId;
    private int categoryId;
    /**
     * Stored as sent. No getter reads it back here.
     */
    private long timestamp;

    private String title;
    /**
     * Written alongside title but never read through this class.
     */
    private String titleNormalized;
    private String description;
    private String address;
    private String locationString;

    private String access;
    private String email;
    private String phone;
    private String web;
    private String accessibility;
    private String otherInfo;
    private String timeRequired;
    private String length;
    private String price;
    private String openTime;
    private String marking;
    /**
     * A Java double defaults to 0, so an item whose difficulty was never set reads as 0.
     */
    private double difficulty;
    private String road;
    private String arrangement;
    private String rules;
    private String intermediary;
    private String footer;

    /**
     * A linked Realm object. It stays null until setLocation is called.
     */
    private Location location;
    /**
     * This may be an Image without a file name, so check it with Image.isValid before loading it.
     */
    private Image image;
    /**
     * Starts as an empty list rather than null, so a new Item can be iterated before any gallery
     * is set.
     */
    private RealmList<Image> galleryImages = new RealmList<>();

    /**
     * Reads 0 until the device computes it, so 0 cannot be told apart from a place at the user's
     * position.
     */
    private double distance;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getuId() { return uId; }
    public void setuId(int uId) { this.uId = uId; }

    public void setVietaId(int vietaId) { this.vietaId = vietaId; }

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setTitleNormalized(String titleNormalized) { this.titleNormalized = titleNormalized; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getLocationString() { return locationString; }
    public void setLocationString(String locationString) { this.locationString = locationString; }

    public String getAccess() { return access; }
    public void setAccess(String access) { this.access = access; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getWeb() { return web; }
    public void setWeb(String web) { this.web = web; }

    public String getAccessibility() { return accessibility; }
    public void setAccessibility(String accessibility) { this.accessibility = accessibility; }

    public String getOtherInfo() { return otherInfo; }
    public void setOtherInfo(String otherInfo) { this.otherInfo = otherInfo; }

    public String getTimeRequired() { return timeRequired; }
    public void setTimeRequired(String timeRequired) { this.timeRequired = timeRequired; }

    public String getLength() { return length; }
    public void setLength(String length) { this.length = length; }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }

    public String getOpenTime() { return openTime; }
    public void setOpenTime(String openTime) { this.openTime = openTime; }

    public String getMarking() { return marking; }
    public void setMarking(String marking) { this.marking = marking; }

    public double getDifficulty() { return difficulty; }
    public void setDifficulty(double difficulty) { this.difficulty = difficulty; }

    public String getRoad() { return road; }
    public void setRoad(String road) { this.road = road; }

    public String getArrangement() { return arrangement; }
    public void setArrangement(String arrangement) { this.arrangement = arrangement; }

    public String getRules() { return rules; }
    public void setRules(String rules) { this.rules = rules; }

    public String getIntermediary() { return intermediary; }
    public void setIntermediary(String intermediary) { this.intermediary = intermediary; }

    public String getFooter() { return footer; }
    public void setFooter(String footer) { this.footer = footer; }

    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }

    public Image getImage() { return image; }
    public void setImage(Image image) { this.image = image; }

    public RealmList<Image> getGalleryImages() { return galleryImages; }
    /**
     * Replaces the whole list rather than appending to it. Passing null undoes the empty default.
     */
    public void setGalleryImages(RealmList<Image> galleryImages) { this.galleryImages = galleryImages; }

    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
}
