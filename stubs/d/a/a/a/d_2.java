// Stand-in for the camera scanner: a preview View in the container; a run hands it what the camera decoded.
package d.a.a.a;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import java.util.function.Consumer;

public class d_2 extends View {
    private Consumer<Result> callback;
    private boolean previewing;
    public boolean flash;
    public boolean autoFocus;
    public int cameraId;

    public d_2(Context context, FrameLayout previewContainer) {
        super(context);
        previewContainer.addView(this);
    }

    /** A code decoded from a camera frame: while previewing, it goes to the callback on this thread. */
    public void decoded(Result result) {
        if (previewing && callback != null) {
            callback.accept(result);
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void s0() {
        previewing = true;
    }

    public void b0() {
        previewing = false;
    }

    public void k0(Consumer<Result> callback) {
        this.callback = callback;
    }

    public void m0(boolean flash) {
        this.flash = flash;
    }

    public void f0(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void j0(int cameraId) {
        this.cameraId = cameraId;
    }
}
