package verifier.app.core.util;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

import d.e.i.l_2;
import d.e.i.r;
import d.f.a.h_2;
import q.a.a.a.a.a.a_2;

/**
 * The app's one QR image codec: draws a QR code of the given size and reads one back from a
 * Bitmap.
 */
public class QrCodeGenerator implements a_2 {
    private final l_2 writer;
    private final h_2 renderer;

    public QrCodeGenerator(l_2 writer, h_2 renderer) {
        this.writer = writer;
        this.renderer = renderer;
    }

    /** Returns null when the text does not fit a QR code. */
    @Override
    public Bitmap a(String text, int size) {
        try {
            return renderer.a(writer.a(text, size));
        } catch (WriterException e) {
            return null;
        }
    }

    @Override
    public String b(Bitmap bitmap) {
        r result = r.a(bitmap);
        return result == null ? null : result.g();
    }
}
