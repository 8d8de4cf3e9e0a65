/*
 * Stand-in for the toolkit runtime's Canvas, with its Bitmap and Rect types. Text sizes are
 * scaled by the screen density, as a label's text size is.
 */
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.OutputStream;

public class CanvasWrapper {
    private Canvas canvas;

    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public void InitializeMutable(int width, int height) {
            setObject(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        public int getWidth() {
            return getObject().getWidth();
        }

        public int getHeight() {
            return getObject().getHeight();
        }

        public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) {
            getObject().compress(format, quality, out);
        }
    }

    public static class RectWrapper extends AbsObjectWrapper<Rect> {
        public void Initialize(int left, int top, int right, int bottom) {
            setObject(new Rect(left, top, right, bottom));
        }

        public int getWidth() {
            return getObject().width();
        }

        public int getHeight() {
            return getObject().height();
        }
    }

    /** Draws on the view: its background becomes a bitmap of its size holding what it showed. */
    public void Initialize(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        if (view.getBackground() != null) {
            view.getBackground().setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            view.getBackground().draw(canvas);
        }
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }

    public void Initialize2(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
    }

    private static Paint textPaint(Typeface typeface, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize * Common.Density);
        return paint;
    }

    public float MeasureStringWidth(String text, Typeface typeface, float textSize) {
        return textPaint(typeface, textSize).measureText(text);
    }

    public void DrawText(BA ba, String text, float x, float y, Typeface typeface, float textSize, int color,
                         Paint.Align align) {
        Paint paint = textPaint(typeface, textSize);
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    public void DrawBitmap(Bitmap bitmap, Rect source, Rect destination) {
        canvas.drawBitmap(bitmap, source, destination, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    public void DrawDrawable(Drawable drawable, Rect destination) {
        drawable.setBounds(destination);
        drawable.draw(canvas);
    }
}
