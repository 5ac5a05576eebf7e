/*
 * Drives MainActivity against a real EqualizerAppService and checks both sides: what the screen
 * shows (slider progress, button backgrounds, icons) and what the device effects report. Each test
 * starts the service, launches past the splash, then clicks or drags views and idles the looper so
 * posted work and fragment transactions run. A second AppHost.startService call builds a new
 * service that loads saved state, which is how the tests check that a change survives a restart.
 * Slider progress maps to level as (level + 1500) / 100 over the range 0 to 30.
 */
package pl.weldevo.bestequalizer;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;
import pl.weldevo.bestequalizer.menu.MenuFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Preset names the simulated device reports, in order; the buttons are expected in this order,
     * and key 9 is Rock.
     */
    private static final String[] DEVICE_PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /**
     * Band levels in millibels of the Normal preset, which is active on first start.
     */
    private static final int[] NORMAL = {300, 0, 0, 0, 300};

    private EqualizerAppService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        service = AppHost.startService().get();
        controller = AppHost.launch();
        activity = controller.get();
    }

    @Test
    public void opensBoundToTheServiceWithSlidersAndPresetsFromTheDevice() {
        // Same object, not just equal: the activity works on the service's manager through the
        // binder.
        assertTrue(activity.getPresetManager() == service.getEqualizerManager());
        String[] labels = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};
        for (int band = 0; band < 5; band++) {
            assertEquals(labels[band], text(column(band), R.id.hzBandValueTextView));
            assertEquals(30, slider(band).getMax());
            // Example: Normal's 300 gives (300 + 1500) / 100 = 18, and 0 gives 15, the midpoint of
            // 0 to 30.
            assertEquals((NORMAL[band] + 1500) / 100, slider(band).getProgress());
        }
        assertEquals(5, sliders().getChildCount());
        List<TextView> presets = presetButtons();
        assertEquals(DEVICE_PRESETS.length, presets.size());
        for (int i = 0; i < presets.size(); i++) {
            assertEquals(DEVICE_PRESETS[i], presets.get(i).getText().toString());
            // Only the first button, Normal, has the on background.
            assertEquals(i == 0 ? R.drawable.btn_preset_on : R.drawable.btn_preset, background(presets.get(i)));
        }
        assertEquals(R.drawable.preset_normal, image(activity.findViewById(R.id.actualPresetIcon)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsLayout).getVisibility());
    }

    @Test
    public void powerTurnsEverythingOffAndBackOnAndIsKeptAcrossARestart() {
        ImageView power = activity.findViewById(R.id.power_button);
        power.performClick();

        Equalizer equalizer = AppHost.effect(Equalizer.class);
        assertFalse(equalizer.getEnabled());
        assertFalse(AppHost.effect(BassBoost.class).getEnabled());
        assertFalse(AppHost.effect(Virtualizer.class).getEnabled());
        for (int band = 0; band < 5; band++) {
            assertEquals(0, equalizer.getBandLevel((short) band));
            assertFalse(slider(band).isEnabled());
            // With power off, the slider sits at 0, the bottom, not at 15 where level 0 would map.
            assertEquals(0, slider(band).getProgress());
        }
        assertEquals(R.drawable.btn_global_off, image(power));
        for (TextView preset : presetButtons()) {
            assertEquals(R.drawable.btn_preset, background(preset));
        }

        // The second click restores Normal's levels, not zeros, so the preset is kept through the
        // off state.
        power.performClick();
        assertTrue(equalizer.getEnabled());
        assertTrue(AppHost.effect(BassBoost.class).getEnabled());
        for (int band = 0; band < 5; band++) {
            assertEquals(NORMAL[band], equalizer.getBandLevel((short) band));
            assertTrue(slider(band).isEnabled());
            assertEquals((NORMAL[band] + 1500) / 100, slider(band).getProgress());
        }
        assertEquals(R.drawable.btn_global_on, image(power));
        assertEquals(R.drawable.btn_preset_on, background(presetButtons().get(0)));

        power.performClick();
        // Power is off again, and a fresh service must load that off state.
        assertFalse(AppHost.startService().get().getStateManager().isEnabled());
    }

    @Test
    public void tappingAPresetAppliesItAndIsKeptAcrossARestart() {
        // Button 9 is Rock: {500, 300, -100, 300, 500} maps to progress 20, 18, 14, 18, 20.
        presetButtons().get(9).performClick();

        int[] rock = {500, 300, -100, 300, 500};
        for (int band = 0; band < 5; band++) {
            assertEquals(rock[band], AppHost.effect(Equalizer.class).getBandLevel((short) band));
            assertEquals((rock[band] + 1500) / 100, slider(band).getProgress());
        }
        List<TextView> presets = presetButtons();
        for (int i = 0; i < presets.size(); i++) {
            assertEquals(i == 9 ? R.drawable.btn_preset_on : R.drawable.btn_preset, background(presets.get(i)));
        }
        assertEquals(R.drawable.preset_rock, image(activity.findViewById(R.id.actualPresetIcon)));

        // The restarted service creates a new Equalizer, which effect returns as the newest.
        EqualizerAppService restarted = AppHost.startService().get();
        assertEquals("Rock", restarted.getEqualizerManager().getPresetName());
        assertEquals(500, AppHost.effect(Equalizer.class).getBandLevel((short) 0));
    }

    @Test
    public void draggingABandMakesASavedCustomPresetAndLeavesTheActiveOneAsItWas() {
        // Progress 20 means 20 * 100 - 1500 = 500 on band 1, set as a user drag so the change is
        // handled as the user's.
        drag(slider(1), 20);

        assertEquals(500, AppHost.effect(Equalizer.class).getBandLevel((short) 1));
        assertTrue(service.getEqualizerManager().isCustomPresetActive());
        // The Custom button is appended after the 10 device presets, at index 10.
        TextView custom = presetButtons().get(DEVICE_PRESETS.length);
        assertEquals("Custom", custom.getText().toString());
        assertEquals(R.drawable.btn_preset_on, background(custom));
        assertEquals(R.drawable.btn_preset, background(presetButtons().get(0)));
        assertEquals(R.drawable.preset_save, image(activity.findViewById(R.id.actualPresetIcon)));
        // Normal, at key 0, keeps 0 on band 1; the drag changed only the custom preset.
        assertEquals(0, service.getEqualizerManager().getPresets().get(0).getEqualizerBands().get(1).getCurrentLevel());

        EqualizerAppService restarted = AppHost.startService().get();
        assertEquals("Custom", restarted.getEqualizerManager().getPresetName());
        assertEquals(500, AppHost.effect(Equalizer.class).getBandLevel((short) 1));
    }

    @Test
    public void bandImageSwitchesTheBandBetweenItsLevelAndZero() {
        ImageView onOff = column(0).findViewById(R.id.onOffSliderHzImageView);
        onOff.performClick();
        assertEquals(0, AppHost.effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(0, slider(0).getProgress());
        assertFalse(slider(0).isEnabled());
        assertEquals(R.drawable.hz_slider_off, image(onOff));

        onOff.performClick();
        // On again, the band's 300 is restored, giving progress (300 + 1500) / 100 = 18.
        assertEquals(300, AppHost.effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(18, slider(0).getProgress());
        assertEquals(R.drawable.hz_slider_on, image(onOff));
    }

    @Test
    public void saveDialogNamesTheCustomPresetAndRefusesShortNames() {
        // Progress 10 gives -500 on band 0, which makes the Custom preset the dialog will save.
        drag(slider(0), 10);
        View dialog = openPresetDialog();
        assertEquals(activity.getString(R.string.save_preset), text(dialog, R.id.popUpTitleTextView));
        // Saving a new preset offers no delete button.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonDelete).getVisibility());

        // A two-letter name is refused with a toast and the dialog stays open; the four-letter
        // Mine is accepted below.
        confirm(dialog, "ab");
        assertEquals(activity.getString(R.string.to_short_preset_name), ShadowToast.getTextOfLatestToast());
        assertTrue(presetDialog().isAdded());

        confirm(dialog, "Mine");
        // Dismissed: the fragment is no longer found by its tag.
        assertNull(presetDialog());
        TextView saved = presetButtons().get(DEVICE_PRESETS.length);
        assertEquals("Mine", saved.getText().toString());
        assertEquals(R.drawable.btn_preset_on, background(saved));
        assertEquals("Mine", AppHost.startService().get().getEqualizerManager().getPresetName());
    }

    @Test
    public void editDialogRenamesAndDeletesButKeepsTheLastPreset() {
        // With a device preset active, the dialog edits that preset instead; Bright renames Normal
        // in place.
        View dialog = openPresetDialog();
        assertEquals(activity.getString(R.string.edit_preset), text(dialog, R.id.popUpTitleTextView));
        confirm(dialog, "Bright");
        assertEquals("Bright", presetButtons().get(0).getText().toString());

        // Each pass deletes the active first preset, and the next device preset moves to the front
        // and becomes active; for example, after pass 1 Classical heads 9 buttons.
        for (int deleted = 1; deleted < DEVICE_PRESETS.length; deleted++) {
            openPresetDialog().findViewById(R.id.buttonDelete).performClick();
            // Idled so that any work the delete click posted has run before the buttons are
            // counted.
            AppHost.idle();
            assertEquals(DEVICE_PRESETS.length - deleted, presetButtons().size());
            assertEquals(DEVICE_PRESETS[deleted], presetButtons().get(0).getText().toString());
            assertEquals(R.drawable.btn_preset_on, background(presetButtons().get(0)));
        }
        // With one preset left, the delete is refused with a toast.
        openPresetDialog().findViewById(R.id.buttonDelete).performClick();
        assertEquals(activity.getString(R.string.minimum_one_preset_info), ShadowToast.getTextOfLatestToast());
        assertEquals(1, presetButtons().size());

        // With power off, the preset icon opens no dialog.
        activity.findViewById(R.id.power_button).performClick();
        activity.findViewById(R.id.actualPresetIcon).performClick();
        AppHost.idle();
        assertNull(presetDialog());
    }

    @Test
    public void knobSwitchesTurnTheirEffectsOffAndOnAndKeepTheStrength() {
        checkKnob(R.id.bassBoosterSwitchImageView, R.id.bassBoosterSeekBar, BassBoost.class);
        checkKnob(R.id.virtualizerSwitchImageView, R.id.virtualizerSeekBar, Virtualizer.class);
    }

    private void checkKnob(int switchId, int seekBarId, Class<? extends android.media.audiofx.AudioEffect> type) {
        ImageView knobSwitch = activity.findViewById(switchId);
        CircularSeekBar knob = activity.findViewById(seekBarId);
        // 600 is set directly on the knob and must reach the effect as strength 600.
        knob.setProgress(600);
        assertEquals(600, strength(AppHost.effect(type)));

        knobSwitch.performClick();
        assertFalse(AppHost.effect(type).getEnabled());
        assertFalse(knob.isEnabled());
        // Off sends the knob to 0 and disables it; on restores 600, so the strength is kept apart
        // from the knob's position.
        assertEquals(0, knob.getProgress(), 0);
        assertEquals(R.drawable.btn_knob_off, image(knobSwitch));

        knobSwitch.performClick();
        assertTrue(AppHost.effect(type).getEnabled());
        assertEquals(600, knob.getProgress(), 0);
        assertEquals(R.drawable.btn_knob_on, image(knobSwitch));

        // A fresh service rebuilds the effect with the saved 600.
        AppHost.startService().get();
        assertEquals(600, strength(AppHost.effect(type)));

        // The knob is switched off once more, yet after a restart the effect comes up enabled at
        // 600: the test expects only the strength, not the off state, to carry over.
        knobSwitch.performClick();
        AppHost.startService().get();
        assertTrue(AppHost.effect(type).getEnabled());
        assertEquals(600, strength(AppHost.effect(type)));
    }

    @Test
    public void aRotationKeepsTheOpenDialogWorkingAndTheOldScreenGetsNoMoreUpdates() {
        openPresetDialog();
        // recreate destroys and rebuilds the activity; the activity field still holds the old
        // instance, which the helpers below read.
        controller.recreate();
        AppHost.idle();
        MainActivity rotated = controller.get();
        // The fragment manager restores the dialog fragment under its empty tag.
        DialogFragment dialog = (DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("");
        confirm(dialog.getDialog().findViewById(R.id.popUpTitleTextView).getRootView(), "Bright");
        assertEquals("Bright", service.getEqualizerManager().getPresetName());

        rotated.findViewById(R.id.bassBoosterSwitchImageView).performClick();
        rotated.findViewById(R.id.virtualizerSwitchImageView).performClick();
        // The old screen's views keep Normal and show both knobs on, so the old screen no longer
        // follows the service.
        assertEquals("Normal", presetButtons().get(0).getText().toString());
        assertEquals(R.drawable.btn_knob_on, image(activity.findViewById(R.id.bassBoosterSwitchImageView)));
        assertEquals(R.drawable.btn_knob_on, image(activity.findViewById(R.id.virtualizerSwitchImageView)));
    }

    @Test
    public void keysAndLeavingBeforeTheServiceConnectsAreHandled() {
        // Only onCreate runs, so the service never connects; the key press and the destroy must
        // not throw.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create();
        early.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        early.destroy();
    }

    @Test
    public void volumeSliderAndKeysSetTheMusicVolumeWithinItsRange() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.volumeSlider);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The slider's range is the music stream's own 0 to max.
        assertEquals(max, volume.getMax());

        volume.setProgress(max - 1);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        // Two presses up from max - 1 stop at max; the volume is clamped there.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max, volume.getProgress());

        volume.setProgress(0);
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        // Down at 0 stays at 0; the next press up gives 1, and the slider follows.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, volume.getProgress());
    }

    @Test
    public void settingsButtonOpensTheMenuAndBackClosesIt() {
        activity.findViewById(R.id.settings_button).performClick();
        AppHost.idle();
        // The menu is shown in the fragments placeholder, and back empties it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_placeholder) instanceof MenuFragment);

        activity.onBackPressed();
        AppHost.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_placeholder));
    }

    private void pressKey(int keyCode) {
        // Only the key down is sent; no key up follows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Reads the rounded strength of either knob effect; any other type is cast to Virtualizer and
     * throws ClassCastException.
     */
    private static int strength(android.media.audiofx.AudioEffect effect) {
        return effect instanceof BassBoost ? ((BassBoost) effect).getRoundedStrength()
                : ((Virtualizer) effect).getRoundedStrength();
    }

    /**
     * Clicks the preset icon, idles so the dialog fragment is added, and returns the root of its
     * content for findViewById.
     */
    private View openPresetDialog() {
        activity.findViewById(R.id.actualPresetIcon).performClick();
        AppHost.idle();
        return presetDialog().getDialog().findViewById(R.id.popUpTitleTextView).getRootView();
    }

    private DialogFragment presetDialog() {
        // The dialog is looked up by an empty tag; this returns null when none is showing.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /**
     * Types the name, presses OK and idles so any dismissal or update runs.
     */
    private void confirm(View dialog, String name) {
        ((EditText) dialog.findViewById(R.id.popUpEditText)).setText(name);
        dialog.findViewById(R.id.buttonOk).performClick();
        AppHost.idle();
    }

    /**
     * Moves the slider as a user's drag does.
     */
    private static void drag(SeekBar seekBar, int progress) {
        // setProgress passes fromUser false; this hidden ProgressBar method is called with
        // fromUser true and animate false, so the listener handles the change as a touch.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    private ViewGroup sliders() {
        return activity.findViewById(R.id.slidersLayout);
    }

    private View column(int band) {
        // Band columns are the layout's children in band order.
        return sliders().getChildAt(band);
    }

    private SeekBar slider(int band) {
        return column(band).findViewById(R.id.hzSlider);
    }

    /**
     * Every child of the preset row is taken as a TextView, in display order.
     */
    private List<TextView> presetButtons() {
        ViewGroup row = activity.findViewById(R.id.presetsLinearLayout);
        List<TextView> buttons = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            buttons.add((TextView) row.getChildAt(i));
        }
        return buttons;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int image(ImageView view) {
        // The shadow gives the resource id the drawable was loaded from, so icons are compared by
        // resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
