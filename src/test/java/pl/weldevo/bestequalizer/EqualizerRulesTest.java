/*
 * Checks EqualizerManager's rules against a simulated device, going straight to the manager the
 * service creates. Power off blocks preset changes, a lost effect is rebuilt, bad saved data falls
 * back to the device presets, custom presets get their own keys, and widget taps need a known
 * index. Starting the service again reads saved state, which is how restarts are tested.
 */
package pl.weldevo.bestequalizer;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import pl.weldevo.bestequalizer.data.EqualizerPreset;
import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;
import pl.weldevo.bestequalizer.equalizer.EqualizerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EqualizerRulesTest {

    @Test
    public void presetsAreIgnoredWhilePowerIsOff() {
        EqualizerManager equalizer = AppHost.startService().get().getEqualizerManager();
        MainActivity activity = AppHost.launch().get();
        activity.findViewById(R.id.power_button).performClick();
        // Key 9 is Rock (500 on band 0); with power off, the name stays Normal and band 0 stays at
        // 0.
        equalizer.usePreset(equalizer.getPresets().get(9));
        assertEquals("Normal", equalizer.getPresetName());
        assertEquals(0, AppHost.effect(Equalizer.class).getBandLevel((short) 0));
    }

    @Test
    public void anEqualizerTakenByAnotherAppIsMadeAgainOnTheNextChange() {
        EqualizerManager equalizer = AppHost.startService().get().getEqualizerManager();
        Equalizer taken = AppHost.effect(Equalizer.class);
        // A new Equalizer on session 0 with the highest priority takes control from the app's
        // effect, as hasControl then shows.
        Equalizer other = new Equalizer(Integer.MAX_VALUE, 0);
        assertFalse(taken.hasControl());

        equalizer.usePreset(equalizer.getPresets().get(9));
        Equalizer remade = AppHost.effect(Equalizer.class);
        // The newest effect is no longer the one made above, so the manager built a fresh
        // Equalizer that holds control; 500 on band 0 is Rock's level.
        assertNotSame(other, remade);
        assertTrue(remade.hasControl());
        assertEquals(500, remade.getBandLevel((short) 0));
    }

    @Test
    public void unreadableSavedPresetsAreBuiltAgainFromTheDevice() {
        // A preset count and a current id with no preset data behind them; the manager must
        // discard them and rebuild all 10 device presets with Normal active.
        RuntimeEnvironment.getApplication().getSharedPreferences("pl.weldevo.equalizer.EqualizerManager", Context.MODE_PRIVATE)
                .edit().putInt("PRESETS_COUNT_KEY", 3).putInt("CURRENT_PRESET_ID", 2).commit();
        EqualizerManager equalizer = AppHost.startService().get().getEqualizerManager();
        assertEquals(10, equalizer.getPresets().size());
        assertEquals("Normal", equalizer.getPresetName());
    }

    @Test
    public void eachSavedCustomPresetKeepsItsOwnPlace() {
        EqualizerManager equalizer = AppHost.startService().get().getEqualizerManager();
        // Band 0 goes to 900 for First and to -900 for Second. After a restart both are kept: 10
        // device presets plus 2 customs make 12, and Normal's band 0 is still 300.
        equalizer.setBandLevel(0, 900, true);
        equalizer.saveCustomPreset("First");
        equalizer.setBandLevel(0, -900, true);
        equalizer.saveCustomPreset("Second");

        List<String> names = new ArrayList<>();
        for (EqualizerPreset preset : AppHost.startService().get().getEqualizerManager().getPresets().values()) {
            names.add(preset.getName() + " " + preset.getEqualizerBands().get(0).getCurrentLevel());
        }
        assertEquals(12, names.size());
        assertTrue(names.containsAll(List.of("Normal 300", "First 900", "Second -900")));
    }

    @Test
    public void aCustomPresetSavedAfterDeletionsReplacesNoPreset() {
        EqualizerManager equalizer = AppHost.startService().get().getEqualizerManager();
        MainActivity activity = AppHost.launch().get();
        for (int deleted = 1; deleted <= 2; deleted++) {
            // Keys 1 and 2, Classical and Dance, are made active and deleted in turn, leaving 8
            // presets.
            equalizer.usePreset(equalizer.getPresets().get(deleted));
            equalizer.deletePreset(activity);
        }
        equalizer.setBandLevel(1, 500, true);
        equalizer.saveCustomPreset("Mine");

        List<String> names = new ArrayList<>();
        for (EqualizerPreset preset : AppHost.startService().get().getEqualizerManager().getPresets().values()) {
            names.add(preset.getName());
        }
        // Mine comes after Rock, giving 8 + 1 = 9 names in map order, with every surviving preset
        // intact.
        assertEquals(List.of("Normal", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock", "Mine"), names);
    }

    @Test
    public void widgetPresetTapsWithoutAKnownPresetChangeNothing() {
        ServiceController<EqualizerAppService> controller = AppHost.startService();
        // The first tap carries no PRESET_INDEX; the second names 42, which no preset has with
        // keys 0 to 9.
        Intent noIndex = new Intent().putExtra("pl.weldevo.bestequalizer.REMOTE_VIEW_ACTION", "PRESET_ITEM_CLICK");
        controller.withIntent(noIndex).startCommand(0, 1);
        controller.withIntent(new Intent(noIndex).putExtra("PRESET_INDEX", 42)).startCommand(0, 2);
        assertEquals("Normal", controller.get().getEqualizerManager().getPresetName());
    }
}
