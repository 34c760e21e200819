/*
 * Turns a drawable resource into a map marker icon and converts dp to pixels; both helpers are
 * static and keep no state.
 */
package dalviza.jogosdofuturo.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Small helpers for the map screens.
 */
public class Utils {

    /**
     * Draws a drawable resource into a bitmap, for a map marker's icon.
     */
    public static BitmapDescriptor getBitmapDescriptor(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // The bitmap takes the drawable's intrinsic size, so the icon is drawn at the drawable's
        // natural pixel size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static float pxFromDp(Context context, float dp) {
        // Multiplies by the screen density, so 24 dp at density 2.0 gives 48.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
