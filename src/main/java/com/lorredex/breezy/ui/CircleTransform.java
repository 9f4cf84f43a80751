/*
 * A Picasso transformation that crops a bitmap to a circle, optionally inside a solid colored
 * ring. transform takes the plain crop when color is the default -1. Otherwise it draws a colored
 * disc and then the image as a circle inset by circleWidth of the radius. Both paths recycle the
 * source bitmap and return a new one.
 */
package com.lorredex.breezy.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Applies rounding to images loaded through Picasso
 */
public class CircleTransform implements Transformation {

    /**
     * -1 means no ring; any other value is used as the ring's ARGB color.
     */
    private int color = -1;
    /**
     * Fraction of the radius given to the ring. On a 100-pixel-wide image, 0.1 gives a 50 px outer
     * radius and a 45 px image radius.
     */
    private float circleWidth = 0.1f;

    public CircleTransform() { }

    public CircleTransform(int color) {
        super();
        this.color = color;
    }

    public CircleTransform(int color, float circleWidth) {
        this.circleWidth = circleWidth;
        this.color = color;
    }


    @Override
    public Bitmap transform(Bitmap source) {
        if (color != -1) {
            return transformCircleWithColorRing(source, color);
        } else {
            return transformCircle(source);
        }
    }

    @Override
    public String key() {
        return "circle";
    }

    private Bitmap transformCircle(Bitmap source) {
        // Crops the centered square: a 200x100 source gives size 100, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the region covers all of it, so the
        // source is recycled only when a separate copy was made.
        if (squaredBitmap != source) {
            source.recycle();
        }

        // Falls back to ARGB_8888 when the source reports no config.
        Bitmap bitmap = Bitmap.createBitmap(size, size,
                source.getConfig() != null ? source.getConfig()
                        : Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle of radius size/2 at the center fills the square edge to edge and leaves the
        // corners transparent.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The shader has already painted into bitmap, so the square copy is no longer needed.
        squaredBitmap.recycle();
        return bitmap;
    }

    private Bitmap transformCircleWithColorRing(Bitmap source, int color) {
        if (source == null) return source;

        int width = source.getWidth();
        int height = source.getHeight();

        // Keeps the source's full size; the circle radii come from the width alone.
        Bitmap bitmap = Bitmap.createBitmap(width, height, source.getConfig());

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(bitmap);
        Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(color);

        // The full disc is drawn first, so the smaller image circle drawn over it leaves a ring of
        // color visible.
        if (color != -1) canvas.drawCircle(width/2, height/2, width/2, colorPaint);
        canvas.drawCircle(width/2, height/2, (width/2)-((width/2)*circleWidth), paint);

        // The source is recycled only once the shader has drawn it.
        if (bitmap != source) {
            source.recycle();
        }

        return bitmap;
    }

}
