package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker library (not served by a registry): opens the system's image
 * picker (see PictureSelectionModel) and hands the picked image back as a LocalMedia whose
 * compressed copy (cut to the aspect ratio and size asked for, JPEG) lies in the app's cache.
 */
public class PictureSelector {

    static PictureSelectionModel current;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * Only one item is ever returned, the one in getData, unlike the library, which returns every
     * item that was selected. The cut is made only inside the compress step, so with compress off
     * there is no cut copy at all, unlike the library, which crops whether or not it compresses.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel model = current;
        if (data == null || data.getData() == null || model == null)
            return result;
        Uri uri = data.getData();
        Context context = model.activity.getApplicationContext();
        String compressPath = null;
        if (model.compress) {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    if (model.crop)
                        bitmap = cut(bitmap, model);
                    File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    compressPath = file.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.add(new LocalMedia(uri.toString(), compressPath));
        return result;
    }

    /** Cuts the centre to the aspect ratio and scales it down to the crop size. */
    private static Bitmap cut(Bitmap bitmap, PictureSelectionModel model) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (model.aspectX > 0 && model.aspectY > 0) {
            if (w * model.aspectY > h * model.aspectX)
                w = h * model.aspectX / model.aspectY;
            else
                h = w * model.aspectY / model.aspectX;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        if (model.cropWidth > 0 && model.cropHeight > 0 && (w > model.cropWidth || h > model.cropHeight))
            bitmap = Bitmap.createScaledBitmap(bitmap, model.cropWidth, model.cropHeight, true);
        return bitmap;
    }
}
