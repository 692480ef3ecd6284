package verifier.app.core.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Map;

/**
 * The app's one QR image codec: draws a QR code of the given size and reads one back from a
 * Bitmap.
 */
public class QrCodeGenerator implements QrImageCodec {
    private final MultiFormatWriter writer;
    private final BarcodeEncoder renderer;

    public QrCodeGenerator(MultiFormatWriter writer, BarcodeEncoder renderer) {
        this.writer = writer;
        this.renderer = renderer;
    }

    /** Returns null when the text does not fit a QR code. */
    @Override
    public Bitmap encode(String text, int size) {
        try {
            return renderer.createBitmap(writer.encode(text, BarcodeFormat.QR_CODE, size, size));
        } catch (WriterException e) {
            return null;
        }
    }

    /** The QR code's text in the image, or null. */
    @Override
    public String decode(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            try {
                return new QRCodeReader().decode(image).getText();
            } catch (Exception e) {
                // A clean upright code whose data mimics a finder pattern is read whole.
                return new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
