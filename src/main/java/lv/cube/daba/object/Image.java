package lv.cube.daba.object;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class Image extends RealmObject {
    private String nameJPG;
    private String name;
    private String author;

    /**
     * An image is usable only when it names its file; API.parseImage returns empty ones too.
     */
    public static boolean isValid(Image image) {
        return image != null && !TextUtils.isEmpty(image.getNameJPG());
    }

    public String getNameJPG() {
        return nameJPG;
    }

    public void setNameJPG(String nameJPG) {
        this.nameJPG = nameJPG;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
