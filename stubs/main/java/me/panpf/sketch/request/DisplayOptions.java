package me.panpf.sketch.request;

import me.panpf.sketch.process.ImageProcessor;

/**
 * Stand-in for the image library's display options (the library is not served by a registry):
 * the processor applied to each loaded image and the picture shown when loading fails.
 */
public class DisplayOptions {

    private ImageProcessor processor;
    private int errorImage;

    public DisplayOptions setProcessor(ImageProcessor processor) {
        this.processor = processor;
        return this;
    }

    public DisplayOptions setErrorImage(int errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public ImageProcessor getProcessor() {
        return processor;
    }

    public int getErrorImage() {
        return errorImage;
    }
}
