/*
 * Holds one source bitmap and blurs it on request, either through the JavaBlurEngine created in
 * the constructor or through a new NativeBlurProcess made for each call. Each call stores its
 * output in result, replacing the previous one, and returns it.
 */
package com.rennetia.stackblur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapBlur {

    static final int processorCount;
    static final ExecutorService executor;

    static {
        // Both static fields are set once when the class loads and are shared by every instance.
        processorCount = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(1);
    }

    private final Bitmap source;
    private Bitmap result;
    private final BlurEngine engine;

    public BitmapBlur(Bitmap source) {
        this.source = source;
        this.engine = new JavaBlurEngine();
    }

    public Bitmap blur(int radius) {
        result = engine.blur(source, radius);
        return result;
    }

    public Bitmap blurNative(int radius) {

        result = new NativeBlurProcess().blur(source, radius);
        return result;
    }
}
