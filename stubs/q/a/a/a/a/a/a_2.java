// Stand-in for the QR image codec interface: text to Bitmap, Bitmap to text (null when none).
package q.a.a.a.a.a;

import android.graphics.Bitmap;

public interface a_2 {
    Bitmap a(String text, int size);

    String b(Bitmap bitmap);
}
