package verifier.app.core.util;

import android.graphics.Bitmap;

/** QR image codec: text to Bitmap, Bitmap to text (null when none). */
public interface QrImageCodec {
    Bitmap encode(String text, int size);

    String decode(Bitmap bitmap);
}
