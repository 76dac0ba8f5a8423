package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Stand-in for the image picker library's option builder (the library is not served by a
 * registry). forResult opens the system's image picker for the request code; the options say how
 * PictureSelector.obtainMultipleResult cuts and compresses the picked image. The system picker
 * offers its own sources (camera included where it has one).
 */
public class PictureSelectionModel {

    final Activity activity;
    final int mimeType;
    boolean camera;
    boolean crop;
    int cropWidth, cropHeight;
    boolean scale;
    int selectionMode = PictureConfig.SINGLE;
    boolean compress;
    boolean freeStyleCrop;
    int aspectX, aspectY;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scale) {
        this.scale = scale;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /**
     * The free-style and scale settings are stored but never read, so the cut is always fixed to
     * the aspect ratio, unlike the library, where the user can move and resize the crop box.
     */
    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCrop) {
        this.freeStyleCrop = freeStyleCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.current = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(PictureMimeType.toMime(mimeType));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode != PictureConfig.SINGLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
