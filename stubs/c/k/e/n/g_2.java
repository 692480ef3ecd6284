// Stand-in for the library's font helper: typeface by resource id.
package c.k.e.n;

import android.content.Context;
import android.graphics.Typeface;

public class g_2 {
    public static Typeface i(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
