/*
 * Turns any bitmap into a landscape one. A portrait source is drawn onto a canvas with its width
 * and height swapped and is rotated a quarter turn about the centre, so the result always has a
 * width at least as large as its height.
 */
package com.taldavia.ext.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import unnamed.BitmapTransformer;
import unnamed.BitmapUtils;
import unnamed.Cancellable;
import unnamed.ImageManager;

public class ImageOptions implements BitmapTransformer {


    public ImageOptions(Resources resources) {

    }

    private void drawCentered(Canvas canvas, Bitmap bitmap, int centerX, int centerY) {
        Matrix matrix = new Matrix();
        // Example: a 100x200 source on a 200x100 canvas is moved to (50, -50), then rotated -90
        // degrees about (100, 50), which lays it flat across the whole canvas.
        matrix.setTranslate(centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2);
        if (bitmap.getHeight() > bitmap.getWidth()) {
            matrix.postRotate(-90, centerX, centerY);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public Bitmap transform(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Equal sides count as landscape, so a square source is neither swapped nor rotated.
        if (src.getHeight() > src.getWidth()) {
            width = src.getHeight();
            height = src.getWidth();
        }
        Bitmap bitmap = BitmapUtils.createBitmap(width, height, new Cancellable() {
            @Override
            public void onOutOfMemory() {
                ImageManager.getInstance().clearCache();
            }
        });
        Canvas canvas = new Canvas(bitmap);
        this.drawCentered(canvas, src, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return bitmap;
    }
}
