/*
 * A named preset with a numeric id and the band settings it applies. It also holds an active flag
 * for display.
 */
package pl.weldevo.bestequalizer.data;

import java.util.ArrayList;

public class EqualizerPreset {

    private String name;
    private int presetId;
    /**
     * Marked transient, so Java serialization and Gson's default settings skip it and it never
     * persists.
     */
    private transient boolean isActive;
    /**
     * Stored as passed and returned as is, so callers and the preset share one list and edits
     * through either are seen by both.
     */
    private final ArrayList<EqualizerBand> equalizerBands;

    public EqualizerPreset(String name, int presetId, ArrayList<EqualizerBand> equalizerBands) {
        this.name = name;
        this.presetId = presetId;
        this.equalizerBands = equalizerBands;
    }

    public ArrayList<EqualizerBand> getEqualizerBands() {
        return equalizerBands;
    }

    public String getName() {
        return name;
    }

    public int getPresetId() {
        return presetId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    @Override
    public String toString() {
        return "EqualizerPreset{" +
                "name='" + name + '\'' +
                ", presetId=" + presetId +
                ", isActive=" + isActive +
                ", equalizerBands=" + equalizerBands +
                '}';
    }
}
