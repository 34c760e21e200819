/*
 * Holds one entity from the web service: name, link, title and its downloaded picture. The picture
 * is transient, so Gson leaves it out when ApplicationData saves entities, and an entity read back
 * has none.
 */
package dalviza.jogosdofuturo.classes;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

public class Entity {

    private String name;

    private String url;

    private String title;

    @Expose(serialize = false, deserialize = false)
    private transient Bitmap image;

    public Entity(String name, String url, String title, Bitmap image)
    {
        this.name = name;
        this.url = url;
        this.title = title;
        this.image = image;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }

    public Bitmap getImage() {
        return this.image;
    }
}
