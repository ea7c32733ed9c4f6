// Stand-in for the AMap SDK's BitmapDescriptorFactory: icons decoded from resources or drawn from views.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f, HUE_ORANGE = 30f, HUE_GREEN = 120f, HUE_AZURE = 210f;
    private static Context context;

    private BitmapDescriptorFactory() { }

    /** The map view hands its context here, as the SDK takes it when the map is created. */
    public static void init(Context ctx) {
        if (context == null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(context == null ? null : BitmapFactory.decodeResource(context.getResources(), resId));
    }

    /** A round pin of the given hue (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        // This draws a round dot 16 dp across, a white ring around the hue, where the SDK gives
        // its pin-shaped default marker tinted by the hue.
        int size = Math.round(16 * (context == null ? 1f : context.getResources().getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 8f, paint);
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
