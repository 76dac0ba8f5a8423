/*
 * Loads every image afresh with no memory or disk cache, while Sketch keeps loaded images in both
 * caches; here a file is decoded on the calling thread, each http(s) image on a new thread of its
 * own, and displayImage returns nothing where Sketch's returns the request.
 */
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.panpf.sketch.request.DisplayListener;
import me.panpf.sketch.request.DisplayOptions;

/**
 * Stand-in for the image library's image view (the library is not served by a registry): shows a
 * local file or an http(s) image, run through the options' processor (e.g. cut to a circle), and
 * the options' error image when the image cannot be loaded; tells the display listener either way.
 */
public class SketchImageView extends ImageView {

    private final DisplayOptions options = new DisplayOptions();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DisplayListener displayListener;
    private String uri;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void displayImage(final String uri) {
        this.uri = uri;
        if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
            String path = uri != null && uri.startsWith("file://") ? uri.substring(7) : uri;
            show(uri, path == null ? null : decodeFile(path));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(uri, loaded);
                    }
                });
            }
        }.start();
    }

    private static Bitmap decodeFile(String path) {
        if (!new File(path).isFile())
            return null;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void show(String requested, Bitmap bitmap) {
        if (requested != uri)
            return; // a newer image was asked for meanwhile
        if (bitmap == null) {
            if (options.getErrorImage() != 0)
                setImageResource(options.getErrorImage());
            if (displayListener != null)
                displayListener.onError();
            return;
        }
        if (options.getProcessor() != null)
            bitmap = options.getProcessor().process(bitmap);
        setImageBitmap(bitmap);
        if (displayListener != null)
            displayListener.onCompleted();
    }
}
