package com.rennetia.stackblur;

import android.graphics.Bitmap;

/**
 * No native blur library is shipped, so the Java engine does the work.
 */
public class NativeBlurProcess implements BlurEngine {

    @Override
    public Bitmap blur(Bitmap source, int radius) {
        return new JavaBlurEngine().blur(source, radius);
    }
}
