/*
 * Stand-in for the device under android.media.audiofx, registered in robolectric.properties.
 * Robolectric's own shadow keeps each effect's parameters but gives no control, no defaults for
 * the bass booster and virtualizer, and does not see SDK 35's effect setup; this device does.
 * An effect has control while no other live effect of its type on its session has a higher
 * priority, or the same priority and came later. Strength is supported and starts at 0.
 */
package device;

import android.app.Application;
import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(AudioEffect.class)
public class ShadowAudioDevice extends ShadowAudioEffect {
    // BassBoost and Virtualizer share these parameter ids
    private static final int PARAM_STRENGTH_SUPPORTED = 0;
    private static final int PARAM_STRENGTH = 1;
    private static final List<ShadowAudioDevice> LIVE = new ArrayList<>();
    private static Application booted;

    @RealObject
    AudioEffect effect;
    private int priority;
    private int session;

    @Implementation
    protected int native_setup(Object self, String type, String uuid, int priority, int audioSession,
                               int deviceType, String deviceAddress, int[] id, Object[] desc,
                               Parcel attributionSource, boolean probe) {
        this.priority = priority;
        this.session = audioSession;
        live().add(this);
        // Setup always succeeds here, whatever the effect type or uuid, while the platform's
        // native setup can fail when no engine provides the requested effect.
        return AudioEffect.SUCCESS;
    }

    @Implementation
    @Override
    protected void native_release() {
        LIVE.remove(this);
        super.native_release();
    }

    @Implementation
    protected boolean native_hasControl() {
        boolean later = false;
        for (ShadowAudioDevice other : live()) {
            if (other == this) {
                later = true;
            } else if (other.effect.getClass() == effect.getClass() && other.session == session
                    && (other.priority > priority || later && other.priority == priority)) {
                return false;
            }
        }
        return live().contains(this);
    }

    /**
     * The effects not yet released, oldest first.
     */
    public static List<AudioEffect> effects() {
        List<AudioEffect> effects = new ArrayList<>();
        for (ShadowAudioDevice device : live()) {
            effects.add(device.effect);
        }
        return effects;
    }

    /**
     * Each test's application is a new boot of the device: the effects of an earlier one are gone.
     */
    private static List<ShadowAudioDevice> live() {
        if (booted != RuntimeEnvironment.getApplication()) {
            booted = RuntimeEnvironment.getApplication();
            LIVE.clear();
        }
        return LIVE;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        switch (ints(parameter)[0]) {
            case PARAM_STRENGTH_SUPPORTED:
                return Optional.of(value(4).putInt(0, 1));
            case PARAM_STRENGTH:
                return Optional.of(value(2).putShort(0, (short) 0));
            default:
                return Optional.empty();
        }
    }

    static int[] ints(ByteBuffer parameter) {
        ByteBuffer buffer = ByteBuffer.wrap(parameter.array()).order(ByteOrder.nativeOrder());
        int[] ints = new int[buffer.capacity() / 4];
        buffer.asIntBuffer().get(ints);
        return ints;
    }

    /**
     * A value buffer in the effect's byte order, filled by absolute puts so that it reads from 0.
     */
    static ByteBuffer value(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
