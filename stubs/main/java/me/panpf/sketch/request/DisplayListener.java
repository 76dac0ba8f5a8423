/*
 * The callbacks here take no arguments, while Sketch's listener is given the result on completion
 * and the cause on error, and is also told when a display starts or is cancelled.
 */
package me.panpf.sketch.request;

/**
 * Stand-in for the image library's display listener (the library is not served by a registry):
 * told by SketchImageView whether an image could be shown.
 */
public interface DisplayListener {

    void onCompleted();

    void onError();
}
