package com.rennetia.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur in Java: a horizontal then a vertical pass of a triangular kernel 2 * radius + 1 wide
 * (weights radius + 1 - |i|) on each ARGB channel, with the edge pixels repeated.
 */
public class JavaBlurEngine implements BlurEngine {

    @Override
    public Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] rows = new int[w * h];
            for (int y = 0; y < h; y++) {
                blurLine(pixels, rows, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(rows, pixels, x, w, h, radius);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs count pixels, step apart from offset, from src into dst. The weighted sum moves one
     * pixel on by dropping the left half (centre included) and adding the right half.
     */
    private static void blurLine(int[] src, int[] dst, int offset, int step, int count, int radius) {
        int div = (radius + 1) * (radius + 1);
        int last = count - 1;
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = 0;
            int sumOut = 0;
            int sumIn = 0;
            for (int i = -radius; i <= radius; i++) {
                int v = channel(src, offset, step, i, last, shift);
                sum += v * (radius + 1 - Math.abs(i));
                if (i <= 0) {
                    sumOut += v;
                } else {
                    sumIn += v;
                }
            }
            sumIn += channel(src, offset, step, radius + 1, last, shift);
            for (int x = 0; x < count; x++) {
                int index = offset + x * step;
                if (shift == 0) {
                    dst[index] = sum / div;
                } else {
                    dst[index] |= (sum / div) << shift;
                }
                sum += sumIn - sumOut;
                sumOut += channel(src, offset, step, x + 1, last, shift)
                        - channel(src, offset, step, x - radius, last, shift);
                sumIn += channel(src, offset, step, x + radius + 2, last, shift)
                        - channel(src, offset, step, x + 1, last, shift);
            }
        }
    }

    private static int channel(int[] src, int offset, int step, int i, int last, int shift) {
        int clamped = i < 0 ? 0 : (i > last ? last : i);
        return (src[offset + clamped * step] >>> shift) & 0xff;
    }
}
