package cz.ixvevia.nautical_navigator.mapsforge;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public final class Utils {

    private Utils() {
    }

    /**
     * Measures and lays out a view that is not attached to a window at its own size and draws it
     * into a mapsforge bitmap of that size.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(context.getResources(), bitmap));
    }
}
