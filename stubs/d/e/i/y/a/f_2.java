// Stand-in for the scanner library's beep player.
package d.e.i.y.a;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class f_2 {
    private ToneGenerator tone;

    public f_2(Activity activity) {
        try {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        } catch (RuntimeException e) {
            tone = null;
        }
    }

    public void e() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }
}
