/*
 * Reads and sets the music stream volume for volume keys and UI controls. It keeps its own copy of
 * the level, which only setVolume updates, and one listener hears each change.
 */
package pl.weldevo.bestequalizer.equalizer;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class VolumeManager {
    private final int maxVolume;
    private int volume;
    private AudioManager audioManager;
    private VolumeListener listener;

    public VolumeManager(Context context) {
        audioManager = ((AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE));
        if (audioManager == null) {
            // Fails at once rather than later, at the first volume call.
            throw new NullPointerException("cannot access audioManager");
        }
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Read once; changes made outside setVolume do not show in getVolume.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public boolean onKeyEvent(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The key is consumed even at the limits: at 0, volume-down asks for -1, setVolume
            // ignores it, and true is still returned.
            setVolume(volume - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setVolume(volume + 1);
            return true;
        }
        return false;
    }

    public void setVolume(int volume) {
        // Valid levels run from 0 to maxVolume inclusive; anything else is ignored without
        // notifying.
        if (volume < 0 || volume > maxVolume) {
            return;
        }
        if (this.volume == volume) {
            return;
        }
        this.volume = volume;
        // Flags 0 means the system volume panel is not shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
        if (listener != null) {
            // Reports the live stream volume, which can differ from the cached value.
            listener.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }
}
