// Stand-in for the camera scanner: a preview View in the container; a run hands it what the camera decoded.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class CodeScanner extends View {
    public static final int CAMERA_BACK = -1;
    public static final int CAMERA_FRONT = -2;
    private DecodeCallback callback;
    private boolean previewing;
    private boolean flash;
    private boolean autoFocus;
    private int camera;

    public CodeScanner(Context context, FrameLayout previewContainer) {
        super(context);
        previewContainer.addView(this);
    }

    /** A code decoded from a camera frame: while previewing, it goes to the callback on this thread. */
    public void decoded(Result result) {
        if (previewing && callback != null) {
            callback.onDecoded(result);
        }
    }

    public boolean isPreviewActive() {
        return previewing;
    }

    public void startPreview() {
        previewing = true;
    }

    public void releaseResources() {
        previewing = false;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public boolean isFlashEnabled() {
        return flash;
    }

    public void setFlashEnabled(boolean flash) {
        this.flash = flash;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocus;
    }

    public void setAutoFocusEnabled(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }
}
