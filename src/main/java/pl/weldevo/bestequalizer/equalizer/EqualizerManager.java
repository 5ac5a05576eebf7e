/*
 * Owns an Equalizer on audio session 0 and a set of presets keyed by id. The presets are saved in
 * SharedPreferences as JSON entries plus a count and the current id. load builds the effect and
 * either restores the saved presets or copies the device's built-in ones. usePreset, setBandLevel
 * and setBandEnabled then change the active preset and push band levels to the effect, each first
 * checking that the effect still has control. A user edit while another preset is active creates a
 * custom preset under id Integer.MAX_VALUE, which saveCustomPreset later renames and moves to a
 * regular id. PresetListener hears selections, updates and removals; BandListener hears each band
 * pushed to the effect.
 */
package pl.weldevo.bestequalizer.equalizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import pl.weldevo.bestequalizer.R;
import pl.weldevo.bestequalizer.data.EqualizerBand;
import pl.weldevo.bestequalizer.data.EqualizerPreset;
import pl.weldevo.bestequalizer.data.WidgetHelper;

@SuppressLint("UseSparseArrays")
public class EqualizerManager {


    private final ArrayList<PresetListener> presetListeners = new ArrayList<>();
    private final Gson gson;
    private final SharedPreferences preferences;
    /**
     * Band index to band for the active preset, rebuilt by applyBands from that preset's band
     * list; setBandLevel edits these entries.
     */
    private TreeMap<Integer, EqualizerBand> bands = new TreeMap<>();
    private TreeMap<Integer, EqualizerPreset> presets = new TreeMap<>();
    /**
     * -1 means no preset is active.
     */
    private int activePresetId = -1;
    private boolean enabled;
    private Equalizer equalizer;
    /**
     * -1 until createCustomPreset runs, then Integer.MAX_VALUE, and it keeps that value after
     * saveCustomPreset moves the preset.
     */
    private int customPresetId = -1;
    private BandListener bandListener;
    private int retryCount = 0;
    /**
     * Stays 0, the same session load uses, whenever needsReinit rebuilds the effect.
     */
    private int audioSession;
    private final String customPresetName;


    public EqualizerManager(SharedPreferences preferences, String customPresetName) {
        this.customPresetName = customPresetName;

        gson = new GsonBuilder().create();
        this.preferences = preferences;
    }

    /**
     * The new preset is made active, announced and applied before the old one is cleared, so
     * listeners reading the active preset's name see the new one. activePresetId starts at -1,
     * so the first call has no old preset to clear, and re-activating the active id clears none.
     */
    private void activatePreset(int presetId) {
        if (!presets.containsKey(presetId)) return;
        EqualizerPreset newPreset = getPreset(presetId);
        newPreset.setActive(true);
        int oldPresetId = activePresetId;
        activePresetId = presetId;
        notifyPresetSelected(newPreset);
        applyBands(newPreset);

        if (oldPresetId != presetId && presets.containsKey(oldPresetId)) {
            EqualizerPreset oldPreset = getPreset(oldPresetId);
            oldPreset.setActive(false);
            notifyPresetSelected(oldPreset);
        }
    }

    private void selectPreset(int presetId) {
        if (!presets.containsKey(presetId)) return;
        activatePreset(presetId);
    }

    // Recreates the equalizer until it gets control, giving up after 10 retries.
    private boolean initEqualizer(int audioSession) {
        // The old instance goes first so only one equalizer exists; with the retry limit of 10
        // there are at most 11 attempts before giving up.
        releaseEqualizer();
        equalizer = new Equalizer(Integer.MAX_VALUE, audioSession);

        // Turned on here; loadPresets switches it off while presets are read, and the restore step
        // then sets it to the enabled flag.
        equalizer.setEnabled(true);
        if (equalizer.hasControl()) {
            retryCount = 0;
            return true;
        } else {
            if (retryCount < 10) {
                retryCount++;
                return initEqualizer(audioSession);
            } else {
                retryCount = 0;
                return false;
            }
        }
    }

    private void removePreset(boolean activateFirst) {
        // Removes whichever preset is active. Until activatePreset runs, activePresetId names a
        // missing key, and saveCustomPreset (activateFirst false) re-adds the entry itself.
        EqualizerPreset removedPreset = getPresets().remove(activePresetId);
        if (removedPreset != null) {
            for (PresetListener listener : presetListeners) {
                if (listener != null) {
                    listener.onPresetRemoved(removedPreset);
                }
            }
        }
        if (activateFirst) {
            // firstKey is the lowest id. deletePreset calls this only when more than one preset
            // exists, so the map is not empty here.
            activatePreset(presets.firstKey());
        }
        saveState();
    }

    private EqualizerPreset getPreset(int presetId) {
        return presets.get(presetId);
    }

    private boolean initialize(int audioSession) {
        if (!initEqualizer(audioSession)) {
            return false;
        }
        loadPresets();
        return true;
    }

    private void loadPresets() {
        equalizer.setEnabled(false);
        if (!restorePresetsFromPrefs()) {
            createPresetsFromDevice();
            saveState();
        }
    }

    private void createPresetsFromDevice() {
        presets = new TreeMap<>();
        bands = new TreeMap<>();
        equalizer.setEnabled(false);
        // Each device preset is applied so its band levels can be read back; the preset ids are
        // the device preset numbers 0 to n-1. If the device has no presets, selectPreset(0) finds
        // nothing and no preset becomes active.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            equalizer.usePreset(i);
            ArrayList<EqualizerBand> equalizerBands = new ArrayList<>();
            for (short j = 0; j < equalizer.getNumberOfBands(); j++) {
                EqualizerBand equalizerBand = new EqualizerBand();
                equalizerBand.setCenterFrequencyMiliHz(equalizer.getCenterFreq(j));
                equalizerBand.setCurrentLevel(equalizer.getBandLevel(j));
                equalizerBand.setBandIndex(j);
                equalizerBands.add(equalizerBand);
            }
            EqualizerPreset preset = new EqualizerPreset(equalizer.getPresetName(i), i, equalizerBands);
            preset.setActive(i == activePresetId);
            presets.put(preset.getPresetId(), preset);
        }
        selectPreset(0);
        equalizer.setEnabled(enabled);
    }

    private boolean restorePresetsFromPrefs() {
        presets = new TreeMap<>();
        bands = new TreeMap<>();
        // A count of -1 means nothing was saved. Entries are read from keys "0" to count-1, and a
        // missing one aborts, so load rebuilds from the device and overwrites the saved set.
        int numberPresets = preferences.getInt("PRESETS_COUNT_KEY", -1);
        if (numberPresets == -1) return false;
        int currentPresetId = preferences.getInt("CURRENT_PRESET_ID", 0);
        for (int i = 0; i < numberPresets; i++) {
            EqualizerPreset preset = gson.fromJson(preferences.getString(String.valueOf(i), null), EqualizerPreset.class);
            if (preset == null) return false;
            // On first load activePresetId is still -1, so every preset starts inactive until
            // selectPreset marks one.
            preset.setActive(preset.getPresetId() == activePresetId);
            presets.put(preset.getPresetId(), preset);

        }
        // An unsaved current id defaults to 0; an id that no longer exists selects nothing.
        selectPreset(currentPresetId);
        equalizer.setEnabled(enabled);
        return true;
    }

    // Returns true when the equalizer lost control and could not be reacquired.
    private boolean needsReinit(int audioSession) {
        if (equalizer.hasControl()) {
            return false;
        }
        return !initEqualizer(audioSession);
    }

    private void notifyPresetUpdated(EqualizerPreset preset) {
        for (PresetListener listener : presetListeners) {
            if (listener != null) {
                listener.onPresetUpdated(preset);
            }
        }
    }

    private void notifyPresetSelected(EqualizerPreset preset) {
        for (PresetListener listener : presetListeners) {
            if (listener != null) {
                listener.onPresetSelected(preset);
            }
        }
    }

    private void createCustomPreset() {
        ArrayList<EqualizerBand> equalizerBands = new ArrayList<>();
        for (Map.Entry<Integer, EqualizerBand> entry : bands.entrySet()) {
            equalizerBands.add(new EqualizerBand(entry.getValue()));
        }
        // The fixed id sorts last in the TreeMap, and creating the preset again replaces the entry
        // under the same id.
        customPresetId = Integer.MAX_VALUE;
        EqualizerPreset preset = new EqualizerPreset(customPresetName, customPresetId, equalizerBands);
        preset.setActive(true);
        presets.put(customPresetId, preset);
        notifyPresetUpdated(preset);
        selectPreset(customPresetId);
    }

    private void savePreset(Gson gson, EqualizerPreset preset, int id) {
        preferences.edit().putString(String.valueOf(id), gson.toJson(preset)).apply();
    }

    private void savePresets(int numberPresets, int activePresetId) {
        int i = 0;
        for (EqualizerPreset preset : presets.values()) {
            // Keys are positions in id order, not ids: ids {0, 1, 5} are written to "0", "1" and
            // "2". Older keys past the count are left but never read.
            savePreset(gson, preset, i++);
        }
        putInt("PRESETS_COUNT_KEY", numberPresets);
        putInt("CURRENT_PRESET_ID", activePresetId);
    }

    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void applyBands(EqualizerPreset preset) {
        bands = new TreeMap<>();
        // This local list shadows the field, so the field is reached through this.bands.
        ArrayList<EqualizerBand> bands = preset.getEqualizerBands();
        for (int i = 0; i < bands.size(); i++) {
            EqualizerBand band = bands.get(i);
            int bandIndex = band.getBandIndex();
            this.bands.put(bandIndex, band);
            // Uses the manager's enabled flag: while disabled every band is pushed as 0, but the
            // stored level is kept for when it is turned back on.
            applyBandLevel((short) bandIndex, enabled, band);
            if (bandListener != null) {
                bandListener.onBandChanged(band);
            }
        }
    }

    private void applyBandLevel(short bandIndex, boolean enabled, EqualizerBand band) {
        if (enabled) {
            // The level is narrowed to short, the unit Equalizer uses for millibel levels within
            // getBandLevelRange.
            equalizer.setBandLevel(bandIndex, (short) band.getCurrentLevel());
        } else {
            equalizer.setBandLevel(bandIndex, (short) 0);
        }
    }

    private void releaseEqualizer() {
        if (equalizer == null) return;
        // Listeners are detached before release so no callbacks arrive from the released effect.
        equalizer.setControlStatusListener(null);
        equalizer.setEnableStatusListener(null);
        equalizer.setParameterListener((Equalizer.OnParameterChangeListener) null);
        equalizer.release();
        equalizer = null;
    }

    private void saveState() {
        savePresets(presets.size(), activePresetId);
    }

    /**
     * The custom preset gets the id after the highest other preset id, so no preset is replaced,
     * even after deletions. removePreset(false) drops the Integer.MAX_VALUE entry before it is
     * re-added under the new id.
     */
    public void saveCustomPreset(String presetName) {
        EqualizerPreset activePreset;
        if (activePresetId == Integer.MAX_VALUE) {
            activePreset = presets.get(Integer.MAX_VALUE);
            int newId = 0;
            // headMap skips the custom id and the loop keeps the last, highest key plus one: ids
            // {0, 1, 2, MAX} give 3, and a map holding only the custom preset gives 0.
            for (int id : presets.headMap(Integer.MAX_VALUE).keySet()) newId = id + 1;
            removePreset(false);
            activePreset.setPresetId(newId);
            activePreset.setName(presetName);
            presets.put(activePreset.getPresetId(), activePreset);
            notifyPresetUpdated(activePreset);
        } else {
            // Any other active preset is renamed in place and keeps its id.
            activePreset = presets.get(activePresetId);
            activePreset.setName(presetName);
        }
        activePreset.setActive(true);
        activePresetId = activePreset.getPresetId();
        notifyPresetSelected(activePreset);
        saveState();
    }

    public void setBandListener(BandListener bandListener) {
        this.bandListener = bandListener;
    }

    public void setBandEnabled(int index, boolean enable) {
        if (needsReinit(audioSession)) {
            return;
        }
        EqualizerBand band = bands.get(index);
        // The band's flag is stored, and the effect gets its level when enable is true or 0 when
        // it is false.
        band.setEnabled(enable);
        applyBandLevel((short) index, enable, band);
        if (bandListener != null) {
            bandListener.onBandChanged(band);
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before load there is no effect. The flag is kept and applied when presets are restored
        // or created.
        if (equalizer == null) return;
        equalizer.setEnabled(this.enabled);
        EqualizerPreset preset = getPreset(activePresetId);
        if (preset != null) {
            // Re-pushes the levels so they switch between real values and 0 to match the new flag.
            applyBands(preset);
        }
    }

    public void load() {
        initialize(0);
    }


    public void addPresetListener(PresetListener listener) {
        presetListeners.add(listener);
    }

    public void removePresetListener(PresetListener listener) {
        presetListeners.remove(listener);
    }

    public void deletePreset(Activity activity) {
        // At least one preset must remain, and the preset removed is the active one.
        if (presets.size() > 1) {
            removePreset(true);
        } else {
            WidgetHelper.showToast(activity, activity.getString(R.string.minimum_one_preset_info));
        }
    }

    public void release() {
        releaseEqualizer();
    }

    public String getPresetName() {
        EqualizerPreset activeEqualizerPreset = presets.get(activePresetId);
        // Returns "" when no preset is active; the service's notification subtitle reads this.
        return activeEqualizerPreset == null ? "" : activeEqualizerPreset.getName();
    }


    public TreeMap<Integer, EqualizerBand> getBands() {
        return bands;
    }

    public TreeMap<Integer, EqualizerPreset> getPresets() {
        return presets;
    }

    public int getMaxBandLevel() {
        // getBandLevelRange returns {min, max}.
        return equalizer.getBandLevelRange()[1];
    }

    public int getMinBandLevel() {
        return equalizer.getBandLevelRange()[0];
    }

    public boolean isCustomPresetActive() {
        return activePresetId == Integer.MAX_VALUE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void usePreset(EqualizerPreset equalizerPreset) {
        // Ignored while disabled. Re-selecting the active id does nothing and fires no listener.
        if (!enabled) return;
        if (needsReinit(audioSession)) {
            return;
        }
        if (equalizerPreset.getPresetId() == activePresetId) {
            return;
        }
        selectPreset(equalizerPreset.getPresetId());
        // Only the current id is saved; the preset entries themselves are unchanged.
        putInt("CURRENT_PRESET_ID", activePresetId);
    }


    public void setBandLevel(int bandIndex, int level, boolean fromUser) {
        if (needsReinit(audioSession)) {
            return;
        }

        // Changes not made by the user stop here, after the control check, so they neither create
        // the custom preset nor save.
        if (!fromUser) return;

        // Manual band changes switch to the custom preset.
        if (activePresetId != customPresetId) {
            // For example, with preset 2 active the first drag creates and selects the custom
            // preset built from the current bands, and later drags edit it directly.
            createCustomPreset();
        }

        EqualizerBand equalizerBand = bands.get(bandIndex);
        equalizerBand.setCurrentLevel(level);
        applyBandLevel((short) bandIndex, enabled, equalizerBand);
        // Every drag rewrites all presets, the count and the current id.
        saveState();
        if (bandListener != null)
            bandListener.onBandChanged(equalizerBand);
    }

    public interface PresetListener {
        void onPresetSelected(EqualizerPreset preset);

        void onPresetRemoved(EqualizerPreset preset);

        void onPresetUpdated(EqualizerPreset preset);
    }


    public interface BandListener {
        void onBandChanged(EqualizerBand band);
    }
}
