/*
 * Test helper. startService must run before launch, so that the bind MainActivity makes on startup
 * finds a registered binder. idle advances the main looper clock, and effect reads back audio
 * effects the app created.
 */
package pl.weldevo.bestequalizer;

import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import device.ShadowAudioDevice;
import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: the service is created and its binder answers
 * MainActivity's bindService.
 */
final class AppHost {

    static ServiceController<EqualizerAppService> startService() {
        // Only onCreate runs; onStartCommand is left to the tests that need it. Calling this again
        // makes a fresh service, which the tests use as a restart.
        ServiceController<EqualizerAppService> controller = Robolectric.buildService(EqualizerAppService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EqualizerAppService.class),
                controller.get().onBind(new Intent()));
        return controller;
    }

    /**
     * Launches MainActivity and lets the main looper run past the splash.
     */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup takes the activity through create, start and resume; the 3 s idle covers the
        // splash's 1500 ms delay.
        idle();
        return controller;
    }

    static void idle() {
        // Advances the fake clock by 3 s and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * The newest live effect of that type on the device.
     */
    static <T extends AudioEffect> T effect(Class<T> type) {
        T found = null;
        for (AudioEffect effect : ShadowAudioDevice.effects()) {
            if (type.isInstance(effect)) {
                found = type.cast(effect);
            }
        }
        // Null when no effect matches; with several matches, the last in list order wins.
        return found;
    }
}
