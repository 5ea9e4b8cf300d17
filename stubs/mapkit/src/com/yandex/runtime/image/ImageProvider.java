// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.runtime.image;

import android.graphics.Bitmap;

/** The image of a placemark. */
public class ImageProvider {
    private final Bitmap image;

    private ImageProvider(Bitmap image) {
        this.image = image;
    }

    /** The bitmap may be null: the map then draws a plain dot. */
    public static ImageProvider fromBitmap(Bitmap bitmap) {
        return new ImageProvider(bitmap);
    }

    public Bitmap getImage() {
        return image;
    }
}
