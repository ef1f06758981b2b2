/*
 * Turns one bitmap into another; HttpBitmapLoader treats a null result or the same instance as
 * "nothing to save".
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransformer {
    Bitmap transform(Bitmap bitmap);
}
