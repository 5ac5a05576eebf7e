/*
 * A mutable record of one band: its index, its current level, its center frequency in millihertz
 * and an enabled flag. It can be copied field by field or sent through a Parcel. The fields are
 * written and read in the same fixed order.
 */
package pl.weldevo.bestequalizer.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EqualizerBand implements Parcelable {

    private int bandIndex;
    private int currentLevel;
    /**
     * Defaults to true, so a band made with the no-argument constructor starts out enabled.
     */
    private boolean enabled = true;
    private int centerFrequencyMiliHz;

    public EqualizerBand() {
    }

    public int getBandIndex() {
        return bandIndex;
    }

    public int getCenterFrequencyMiliHz() {
        return centerFrequencyMiliHz;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBandIndex(int bandIndex) {
        this.bandIndex = bandIndex;
    }

    public void setCenterFrequencyMiliHz(int centerFrequencyMiliHz) {
        this.centerFrequencyMiliHz = centerFrequencyMiliHz;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "EqualizerBand{" +
                "enabled=" + enabled +
                ", centerFrequencyMiliHz=" + centerFrequencyMiliHz +
                ", bandIndex=" + bandIndex +
                ", currentLevel=" + currentLevel +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (enabled, frequency, index, level) must match the reads in
        // EqualizerBand(Parcel), or fields get swapped on reading.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.centerFrequencyMiliHz);
        dest.writeInt(this.bandIndex);
        dest.writeInt(this.currentLevel);
    }

    /**
     * Copies the four primitive fields, so the copy can be changed without touching the source.
     */
    public EqualizerBand(EqualizerBand band) {
        this.enabled=band.enabled;
        this.centerFrequencyMiliHz=band.centerFrequencyMiliHz;
        this.bandIndex=band.bandIndex;
        this.currentLevel=band.currentLevel;
    }

    protected EqualizerBand(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.centerFrequencyMiliHz = in.readInt();
        this.bandIndex = in.readInt();
        this.currentLevel = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild bands, and arrays of bands, from a Parcel.
     */
    public static final Parcelable.Creator<EqualizerBand> CREATOR =
            new Parcelable.Creator<EqualizerBand>() {
                @Override
                public EqualizerBand createFromParcel(Parcel source) {
                    return new EqualizerBand(source);
                }

                @Override
                public EqualizerBand[] newArray(int size) {
                    return new EqualizerBand[size];
                }
    };
}
