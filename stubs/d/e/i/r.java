// Stand-in for the QR library's decoded result (text in g()), with the one Bitmap reader (zxing core).
package d.e.i;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

public class r {
    private final String text;

    public r(String text) {
        this.text = text;
    }

    public String g() {
        return text;
    }

    /** The QR code in the image, or null. */
    public static r a(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            try {
                return new r(new QRCodeReader().decode(image).getText());
            } catch (Exception e) {
                // A clean upright code whose data mimics a finder pattern is read whole.
                return new r(new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
