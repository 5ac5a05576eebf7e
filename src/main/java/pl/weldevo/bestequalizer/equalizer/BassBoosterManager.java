/*
 * Keeps a global BassBoost effect in step with its preferences. The constructor restores the
 * on/off flag and strength, and setEnabled and setStrength push changes to the effect and save
 * them. Listeners hear each on/off change. tryAcquireControl may swap the effect object for a new
 * one, so release always acts on the current instance.
 */
package pl.weldevo.bestequalizer.equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;

import java.util.ArrayList;

import pl.weldevo.bestequalizer.StateListener;

public class BassBoosterManager {
    private final SharedPreferences preferences;
    private BassBoost bassBoost;
    private boolean enabled;
    private final ArrayList<StateListener> listeners = new ArrayList<>();
    private int retryCount;

    public BassBoosterManager(SharedPreferences preferences) {
        this.preferences = preferences;
        // Highest priority on audio session 0, the global output mix.
        bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
        enabled = preferences.getBoolean("enabled", true);
        bassBoost.setEnabled(enabled);
        // Runs after enabled is restored because setStrength returns early while disabled; a
        // disabled effect keeps its default strength until setEnabled(true) reapplies the saved
        // one.
        setStrength(preferences.getInt("strength", 0));
    }

    // Recreates the effect until it gets control, giving up after 10 attempts.
    private boolean tryAcquireControl() {
        // retryCount is reset on both exits, so each call gets a fresh budget: it starts at 0 and
        // fails once ten rebuilds have not won control.
        if (retryCount >= 10) {
            retryCount = 0;
            return false;
        }
        if (bassBoost.hasControl()) {
            retryCount = 0;
            return true;
        }
        bassBoost.release();
        bassBoost = null;
        bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
        bassBoost.setEnabled(enabled);
        retryCount++;
        return tryAcquireControl();
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
        }
    }

    /**
     * Reads the live effect, not the saved preference, and reports 0 on devices that cannot set
     * strength.
     */
    public float getStrength() {
        if (bassBoost.getStrengthSupported()) {
            return bassBoost.getRoundedStrength();
        } else {
            return 0;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Listeners are told before the value is persisted. Unlike VirtualizerManager, addListener
     * does not call back at once.
     * Turning on puts the saved strength back on the effect first.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        bassBoost.setEnabled(enabled);
        if (enabled) setStrength(preferences.getInt("strength", 0));
        for (StateListener stateListener : listeners) {
            stateListener.onStateChanged(enabled);
        }
        preferences.edit().putBoolean("enabled", this.enabled).apply();
    }

    public void setStrength(float strength) {
        if (!enabled) {
            return;
        }
        if (tryAcquireControl() && bassBoost.getStrengthSupported()) {
            // Both casts truncate, so 500.9 is set on the effect and saved as 500.
            bassBoost.setStrength((short) strength);
            preferences.edit().putInt("strength", (int) strength).apply();
        }
    }
}
