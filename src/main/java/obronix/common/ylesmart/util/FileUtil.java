/*
 * Writes a bitmap as a JPEG at full quality into the app's external cache directory under the
 * given name, replacing any earlier file of that name, and returns the File.
 */
package obronix.common.ylesmart.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obronix.common.ylesmart.App;

/**
 * Saves pictures made by the app (share screenshots) in the app's external cache directory.
 */
public class FileUtil {

    /**
     * Writes bmp as a JPEG named fileName and returns the file.
     */
    public static File saveToFile(String fileName, Bitmap bmp) throws IOException {
        File file = new File(App.getApp().getExternalCacheDir(), fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            // Closing in finally frees the stream even when compress or flush throws.
            fos.close();
        }
        return file;
    }
}
