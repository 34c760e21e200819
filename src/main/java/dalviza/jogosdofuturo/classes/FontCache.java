/*
 * Loads typefaces from app assets once per name and keeps them in a static map for the life of the
 * process. A failed load returns null and is not cached, so the next call tries again.
 */
package dalviza.jogosdofuturo.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;

public class FontCache {

    private static ArrayMap<String, Typeface> fontCache = new ArrayMap<>();

    public static  Typeface get(String name, Context context) {

        Typeface tf = fontCache.get(name);

        if(tf == null) {

            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }

            fontCache.put(name, tf);
        }

        return tf;
    }
}
