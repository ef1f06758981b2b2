package com.rennetia.stackblur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap into a new one; the source is left untouched and the caller recycles the result.
 */
public interface BlurEngine {
    Bitmap blur(Bitmap source, int radius);
}
