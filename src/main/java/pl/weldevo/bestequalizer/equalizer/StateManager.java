/*
 * Holds the global on/off switch over the equalizer, bass booster and virtualizer managers.
 * applyEnabled pushes the flag into all three, tells EnabledListeners and saves it under
 * ENABLED_KEY. Each effect manager's own flag is overwritten as well, so turning the global switch
 * back on turns all three on, whatever their earlier states.
 */
package pl.weldevo.bestequalizer.equalizer;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class StateManager {
    private final EqualizerManager equalizerManager;
    private final BassBoosterManager bassBoosterManager;
    private final VirtualizerManager virtualizerManager;
    private final SharedPreferences preferences;
    private final ArrayList<EnabledListener> listeners = new ArrayList<>();
    private boolean enabled;

    public StateManager(EqualizerManager equalizerManager,
                        BassBoosterManager bassBoosterManager,
                        VirtualizerManager virtualizerManager,
                        SharedPreferences preferences) {
        this.equalizerManager = equalizerManager;
        this.bassBoosterManager = bassBoosterManager;
        this.virtualizerManager = virtualizerManager;
        this.preferences = preferences;
        boolean state = preferences.getBoolean("ENABLED_KEY", true);
        // The saved flag, default on, is applied at once, so all three managers must be built
        // before this object.
        applyEnabled(state);
    }

    private void notifyListeners(boolean enabled) {
        for (EnabledListener stateListener : listeners) {
            stateListener.onEnabledChanged(enabled);
        }
    }

    private void applyEnabled(boolean enabled) {
        this.enabled = enabled;
        equalizerManager.setEnabled(this.enabled);
        bassBoosterManager.setEnabled(this.enabled);
        virtualizerManager.setEnabled(this.enabled);
        notifyListeners(this.enabled);
        // Listeners are told before the flag is saved.
        preferences.edit().putBoolean("ENABLED_KEY", this.enabled).apply();
    }

    public void addListener(EnabledListener listener) {
        listeners.add(listener);
        // A new listener gets the current state immediately.
        notifyListeners(enabled);
    }

    public boolean isBassBoosterOn() {
        // An effect counts as on only when both its own flag and the global switch are on.
        return bassBoosterManager.isEnabled() && enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVirtualizerOn() {
        return virtualizerManager.isEnabled() && enabled;
    }

    public void removeListener(EnabledListener listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        applyEnabled(enabled);
    }

    public interface EnabledListener {
        void onEnabledChanged(boolean enabled);
    }
}
