// Stand-in for the library's context helper: drawable by resource id.
package c.k.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class d_2 {
    public static Drawable i(Context context, int id) {
        return context.getDrawable(id);
    }
}
