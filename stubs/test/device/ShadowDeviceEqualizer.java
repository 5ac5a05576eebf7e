/*
 * Stand-in for the device's equalizer under android.media.audiofx.Equalizer, registered in
 * robolectric.properties: Android's usual five bands (60 Hz to 14 kHz), a level range of
 * -1500..1500 millibels and ten presets. Choosing a preset sets every band to its level;
 * band levels start at 0 and are kept by the effect as they are set.
 */
package device;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowAudioDevice {
    private static final int PARAM_NUM_BANDS = 0;
    private static final int PARAM_LEVEL_RANGE = 1;
    private static final int PARAM_BAND_LEVEL = 2;
    private static final int PARAM_CENTER_FREQ = 3;
    private static final int PARAM_CURRENT_PRESET = 6;
    private static final int PARAM_GET_NUM_OF_PRESETS = 7;
    private static final int PARAM_GET_PRESET_NAME = 8;

    static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};
    static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        int[] ints = ints(parameter);
        switch (ints[0]) {
            case PARAM_NUM_BANDS:
                return Optional.of(value(2).putShort(0, (short) CENTER_FREQUENCIES_MILLIHERTZ.length));
            case PARAM_LEVEL_RANGE:
                return Optional.of(value(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
            case PARAM_BAND_LEVEL:
                return Optional.of(value(2).putShort(0, (short) 0));
            case PARAM_CENTER_FREQ:
                return Optional.of(value(4).putInt(0, CENTER_FREQUENCIES_MILLIHERTZ[ints[1]]));
            case PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(value(2).putShort(0, (short) PRESET_NAMES.length));
            case PARAM_GET_PRESET_NAME:
                byte[] name = PRESET_NAMES[ints[1]].getBytes(StandardCharsets.ISO_8859_1);
                return Optional.of(value(name.length + 1).put(0, name));
            default:
                return Optional.empty();
        }
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (ints(ByteBuffer.wrap(param, 0, psize))[0] == PARAM_CURRENT_PRESET) {
            // A preset index outside the ten-entry table throws ArrayIndexOutOfBoundsException in
            // this stub, where the platform's effect engine answers with an error status instead.
            short preset = value(2).put(0, value, 0, 2).getShort(0);
            for (int band = 0; band < CENTER_FREQUENCIES_MILLIHERTZ.length; band++) {
                ByteBuffer bandParameter = value(8).putInt(0, PARAM_BAND_LEVEL).putInt(4, band);
                super.native_setParameter(8, bandParameter.array(), 2,
                        value(2).putShort(0, PRESET_LEVELS[preset][band]).array());
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
