/*
 * Keeps a global Virtualizer effect in step with its preferences. The constructor restores the
 * on/off flag and strength, and setEnabled and setStrength push changes to the effect and save
 * them. Each listener hears the current state when added and then every change. tryAcquireControl
 * may swap the effect object for a new one, so release always acts on the current instance.
 */
package pl.weldevo.bestequalizer.equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;

import pl.weldevo.bestequalizer.StateListener;

public class VirtualizerManager {
    private final SharedPreferences preferences;
    private Virtualizer virtualizer;
    private boolean enabled;
    private final ArrayList<StateListener> listeners = new ArrayList<>();
    private int retryCount;

    public VirtualizerManager(SharedPreferences preferences) {
        this.preferences = preferences;
        // Highest priority on audio session 0, the global output mix.
        virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
        enabled = preferences.getBoolean("enabled", true);
        virtualizer.setEnabled(enabled);
        // Runs after enabled is restored because setStrength returns early while disabled; a
        // disabled effect keeps its default strength until setEnabled(true) reapplies it.
        setStrength(preferences.getInt("strength", 0));
    }

    // Recreates the effect until it gets control, giving up after 10 attempts.
    private boolean tryAcquireControl() {
        // retryCount is reset on both exits, so each call starts from 0 and fails once ten
        // rebuilds have not won control.
        if (retryCount >= 10) {
            retryCount = 0;
            return false;
        }
        if (virtualizer.hasControl()) {
            retryCount = 0;
            return true;
        }
        virtualizer.release();
        virtualizer = null;
        virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
        virtualizer.setEnabled(enabled);
        retryCount++;
        return tryAcquireControl();
    }

    public void addListener(StateListener listener) {
        // A null listener is still added to the list, but it is not called here.
        listeners.add(listener);
        if (listener != null) {
            listener.onStateChanged(enabled);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
        }
    }

    public float getStrength() {
        // Reads the live effect, not the saved preference, and reports 0 on devices that cannot
        // set strength.
        if (virtualizer.getStrengthSupported()) {
            return virtualizer.getRoundedStrength();
        } else {
            return 0;
        }
    }
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Listeners are notified before the value is persisted.
     * Turning on puts the saved strength back on the effect first.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        virtualizer.setEnabled(this.enabled);
        if (this.enabled) setStrength(preferences.getInt("strength", 0));
        for (StateListener stateListener : listeners) {
            stateListener.onStateChanged(this.enabled);
        }
        preferences.edit().putBoolean("enabled", this.enabled).apply();
    }

    public void setStrength(float strength) {
        if (!enabled) {
            return;
        }
        if (tryAcquireControl() && virtualizer.getStrengthSupported()) {
            // Both casts truncate, so 300.7 is set on the effect and saved as 300.
            virtualizer.setStrength((short) strength);
            preferences.edit().putInt("strength", (int) strength).apply();
        }
    }
}
