// Stand-in for the scanner library's beep player.
package com.google.zxing.client.android;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class BeepManager {
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        try {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        } catch (RuntimeException e) {
            tone = null;
        }
    }

    /**
     * Never vibrates, though the library's version can, depending on settings.
     */
    public void playBeepSoundAndVibrate() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }
}
