/*
 * Wraps a picture file by path and name. It decodes the file once to build a 128 by 128 thumbnail,
 * cropped from the centre, which getBitmap returns; the full bitmap is not kept.
 */
package dalviza.jogosdofuturo.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class Image {

    private Bitmap thumbnail;
    private String path;
    private String name;

    public Image(String path, String name)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        this.thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 128, 128);
        this.path = path;
        this.name = name;
    }

    public String getPath()
    {
        return this.path;
    }

    public Bitmap getBitmap()
    {
        return this.thumbnail;
    }

    public String getName()
    {
        return this.name;
    }
}
