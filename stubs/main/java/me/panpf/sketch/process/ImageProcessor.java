/*
 * process here is given only the bitmap, while Sketch's processor is also handed the Sketch
 * instance and the resize settings, and names a key for caching the result.
 */
package me.panpf.sketch.process;

import android.graphics.Bitmap;

/**
 * Stand-in for the image library's processor type (the library is not served by a registry):
 * turns a loaded bitmap into the one shown.
 */
public interface ImageProcessor {

    Bitmap process(Bitmap bitmap);
}
