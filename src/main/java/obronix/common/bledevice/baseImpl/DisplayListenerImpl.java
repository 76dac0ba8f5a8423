/*
 * Sketch display listener that does nothing on success and puts the given drawable resource into
 * the image view on failure, so a failed load shows the fallback picture instead of an empty view.
 */
package obronix.common.bledevice.baseImpl;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayListener;

/**
 * Shows the fallback picture in the image view when its image could not be displayed.
 */
public class DisplayListenerImpl implements DisplayListener {

    private SketchImageView imageView;
    private int errorRes;

    public DisplayListenerImpl(SketchImageView imageView, int errorRes) {
        this.imageView = imageView;
        this.errorRes = errorRes;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError() {
        imageView.setImageResource(errorRes);
    }
}
