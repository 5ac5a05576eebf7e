/*
 * Hosts the equalizer screen: it starts and binds EqualizerAppService, and only once the binding
 * connects does it build the volume slider, band sliders, preset strip, bass and virtualizer knobs
 * and power button, because each manager getter reads through the bound service. User input is
 * forwarded to the managers, and changes come back through listeners that the activity keeps in
 * fields so onDestroy can remove them. Fragments and dialogs are shown only between onStart and
 * onStop, as tracked by isStarted. Turning power on refreshes the sliders and rebuilds the preset
 * strip, while turning it off disables the sliders and clears the preset highlights.
 */
package pl.weldevo.bestequalizer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;

import common.core.utils.store.StoreLauncher;
import me.tankery.lib.circularseekbar.CircularSeekBar;

import pl.weldevo.bestequalizer.data.EqualizerBand;
import pl.weldevo.bestequalizer.data.EqualizerPreset;
import pl.weldevo.bestequalizer.equalizer.BassBoosterManager;
import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;
import pl.weldevo.bestequalizer.equalizer.EqualizerManager;
import pl.weldevo.bestequalizer.equalizer.StateManager;
import pl.weldevo.bestequalizer.equalizer.VirtualizerManager;
import pl.weldevo.bestequalizer.equalizer.VolumeManager;
import pl.weldevo.bestequalizer.menu.AboutFragment;
import pl.weldevo.bestequalizer.menu.MenuFragment;
import pl.weldevo.bestequalizer.menu.MoreApps;

/**
 * Allows Integer-keyed HashMaps to be used for bandViews and presetViews where lint would ask for
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class MainActivity extends g.a.a.h.a {

    /**
     * Accepts a preset name of three or more characters, so null or "ab" is rejected and "Rock"
     * passes.
     */
    private final PresetsDialogFragment.PresetNameValidator nameValidator = new PresetsDialogFragment.PresetNameValidator() {
        @Override
        public boolean isValid(String name) {
            return name != null && name.length() >= 3;
        }

        @Override
        public String getErrorMessage(String name) {
            // The message does not depend on the rejected name, so "" and "ab" get the same text.
            return getString(R.string.to_short_preset_name);
        }
    };
    /**
     * Set in onServiceConnected and null until then; each get...() manager accessor dereferences
     * it, so calling one before the connection throws NullPointerException.
     */
    private EqualizerAppService equalizerService;
    /**
     * True between onStart and onStop; showDialog and showFragment check it so no dialog or
     * fragment transaction starts while the activity is stopped.
     */
    private boolean isStarted;
    /**
     * True only when bindService reported success, so unbindEqualizerService never unbinds a
     * connection that was not registered.
     */
    private boolean serviceBound;
    private ServiceConnection serviceConnection;
    /**
     * Band sliders keyed by each band's own index, which onBandChanged uses to route updates.
     */
    private Map<Integer, BandSlider> bandViews;
    /**
     * Preset buttons keyed by preset id, rebuilt from scratch on each setupPresets call.
     */
    private Map<Integer, TextView> presetViews;
    private ImageView presetIcon;
    /**
     * The registered listener instances are held so onDestroy can remove exactly those instances
     * from the managers.
     */
    private StateManager.EnabledListener powerListener;
    private EqualizerManager.PresetListener presetListener;
    private StateListener bassListener;
    private StateListener virtualizerListener;

    /**
     * On power button click
     */
    private void togglePower(View v) {
        // Only flips the state; the button image and sliders change when powerListener calls back
        // into setPowerState.
        getPowerController().setEnabled(!getPowerController().isEnabled());
    }

    /**
     * Show Settings
     */
    private Unit showSettings(Boolean enabled) {
        showFragment(MenuFragment.newInstance());
        // Returns null to satisfy the kotlin Unit return type of the callback.
        return null;
    }

    /**
     * On settings icon click
     */
    private void onSettingsClick(View v) {
        // The click shows nothing by itself; showSettings runs only if this call chain invokes the
        // callback.
        I().s().j(false, enabled ->
                showSettings(enabled)
        );
    }

    /**
     * On preset button click
     */
    private void onPresetIconClick(View v) {
        openPresetDialog();
    }

    /**
     * Show preset dialog according to the state
     */
    private void openPresetDialog() {
        // With the equalizer disabled, tapping the preset icon does nothing.
        if (!getPresetManager().isEnabled()) {
            return;
        }
        // A custom preset gets the save dialog without a delete button; a named preset gets the
        // edit dialog, which can delete it.
        if (getPresetManager().isCustomPresetActive()) {
            showSavePresetDialog();
        } else {
            showEditPresetDialog();
        }
    }

    /**
     * Update circular seekbar icon with the specified value
     */
    private void onKnobChanged(CircularSeekBar seekBar, float value, View knob) {
        // Progress zero gets its own progress color, so an idle knob is drawn differently from one
        // with any strength.
        if (value == 0) {
            seekBar.setCircleProgressColor(Color.parseColor("#00191a"));
        } else {
            seekBar.setCircleProgressColor(Color.parseColor("#00eeff"));
        }
        // The seek bar id decides which effect receives the strength, because one handler serves
        // both knobs.
        if (seekBar.getId() == R.id.bassBoosterSeekBar) {
            getBassBooster().setStrength(value);
        }
        if (seekBar.getId() == R.id.virtualizerSeekBar) {
            getVirtualizer().setStrength(value);
        }
        // The pointer rotation is linear in the progress: value 0 gives -160 degrees and value 500
        // gives -160 + 500 * 0.32 = 0 degrees.
        int degree = -160;
        knob.setRotation(degree + value * 0.32f);
    }

    /**
     * Setup normal layout
     */
    private void initViews() {
        // Runs only from onServiceConnected; setupPowerButton comes last because its listener
        // calls setPowerState, which walks bandViews and presetViews created by the earlier steps.
        setupVolume();
        setupBands();
        setupPresets();
        setupEffects();
        setupPowerButton();
    }

    private void showAd() {
        // The dialog is built and shown only when H() returns true.
        if (H()) {
            new g.a.a.j.b.a(this).a().k();
        }
    }

    /**
     * Setup presets container
     */
    private void setupPresets() {
        presetIcon = findViewById(R.id.actualPresetIcon);
        presetIcon.setOnClickListener(this::onPresetIconClick);

        LinearLayout presetsLayout = findViewById(R.id.presetsLinearLayout);
        // Clears buttons from an earlier call, since setPowerState calls this method again each
        // time power turns on.
        presetsLayout.removeAllViews();
        HorizontalScrollView scrollView = findViewById(R.id.presetsHorizontalScrollView);
        presetViews = new HashMap<>();

        // Add preset buttons
        for (Map.Entry<Integer, EqualizerPreset> presetEntry : getPresetManager().getPresets().entrySet()) {
            addPresetView(presetsLayout, presetEntry.getValue(), scrollView);
        }

        // Add preset listener, in place of the one an earlier call added
        getPresetManager().removePresetListener(presetListener);
        presetListener = new EqualizerManager.PresetListener() {
            @Override
            public void onPresetSelected(EqualizerPreset preset) {
                // Presets that have no button in the strip are ignored.
                if (!presetViews.containsKey(preset.getPresetId())) {
                    return;
                }
                TextView textView = presetViews.get(preset.getPresetId());
                updatePresetView(preset, textView, scrollView);
            }

            @Override
            public void onPresetRemoved(EqualizerPreset preset) {
                // The button is dropped from both the map and the layout, so later lookups never
                // find a detached view.
                int presetId = preset.getPresetId();
                if (!presetViews.containsKey(presetId)) {
                    return;
                }
                TextView textView = presetViews.remove(presetId);
                presetsLayout.removeView(textView);
            }

            @Override
            public void onPresetUpdated(EqualizerPreset preset) {
                // An update for an unknown id is treated as a new preset, so a button is added
                // first; addPresetView already styles it, and the next line styles it again.
                if (!presetViews.containsKey(preset.getPresetId())) {
                    addPresetView(presetsLayout, preset, scrollView);
                }
                updatePresetView(preset, presetViews.get(preset.getPresetId()), scrollView);
            }
        };
        getPresetManager().addPresetListener(presetListener);
    }

    /**
     * Update preset text view content
     */
    private void updatePresetView(EqualizerPreset preset, TextView textView, HorizontalScrollView scrollView) {
        String name = preset.getName();
        textView.setText(name);
        // Only the active preset gets the highlighted background, and its name picks the large
        // preset icon.
        if (preset.isActive()) {
            textView.setBackgroundResource(R.drawable.btn_preset_on);
            presetIcon.setImageResource(getPresetIcon(name));
        } else {
            textView.setBackgroundResource(R.drawable.btn_preset);
        }
        if (preset.isActive()) {
            // A width of zero means the button has not been laid out, so the scroll waits for a
            // layout pass in which both the button and the scroll view have a width; the listener
            // then removes itself so it runs once.
            if (textView.getWidth() != 0) {
                scrollToView(textView, scrollView);
            } else {
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (textView.getWidth() > 0 && scrollView.getWidth() > 0) {
                            scrollToView(textView, scrollView);
                            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Show View in ScrollView
     */
    private void scrollToView(TextView textView, HorizontalScrollView scrollView) {
        // Scrolls only when the button reaches past either visible edge, then centers it: with
        // scroll view width 400, scrollX 0, button x 900 and width 100, 1000 > 400, so it scrolls
        // to 900 - 200 + 50 = 750.
        if (textView.getX() < scrollView.getScrollX()
                || textView.getX() + textView.getWidth() > scrollView.getScrollX() + scrollView.getWidth()) {
            scrollView.scrollTo((int) textView.getX() - scrollView.getWidth() / 2 + textView.getWidth() / 2, 0);
        }
    }

    /**
     * Update feature switch state
     *
     * @param button - knob seek bar
     * @param pic    - switch image
     * @param state  - on/off state
     */
    private void updateSwitch(CircularSeekBar button, ImageView pic, boolean state, float progress) {
        // When off, the knob is disabled and shows progress 0; the stored strength passed in is
        // shown only when on.
        pic.setImageResource(state
                ? R.drawable.btn_knob_on
                : R.drawable.btn_knob_off);
        button.setEnabled(state);
        button.setBackgroundResource(state ? R.drawable.knob_on_1 : R.drawable.knob_off);
        button.setProgress(state ? progress : 0);
    }

    /**
     * Scale the knob to its background and pass background touches to the seek bar
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupKnobLayout(View background, CircularSeekBar seekBar, View pointer) {
        // Sizes are known only after layout, so the work waits for a pass in which the background,
        // seek bar and pointer all have a height, then unregisters itself so it runs once.
        background.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (background.getHeight() > 0 && seekBar.getHeight() > 0 && pointer.getHeight() > 0) {
                            // These labels get touch listeners that return false, so they never
                            // consume a touch.
                            findViewById(R.id.bassBoosterTextView).setOnTouchListener((v, event) -> false);
                            findViewById(R.id.virtualizerTextView).setOnTouchListener((v, event) -> false);
                            // Scale grows linearly with the background height measured against
                            // 120: a 240 px background gives ratio 2 and scale about 1.47.
                            float ratio = background.getHeight() / 120f;
                            float scale = ratio * 0.7352941f;
                            // The seek bar's own params are reassigned and shared with the
                            // pointer, so both are laid out alike before scaling.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
                            seekBar.setLayoutParams(params);
                            pointer.setLayoutParams(params);
                            seekBar.setScaleX(scale);
                            seekBar.setScaleY(scale);
                            pointer.setScaleX(scale);
                            pointer.setScaleY(scale);
                            // View.setOnTouchListener replaces any earlier listener, so on the
                            // virtualizer background this replaces the raw forwarding set in
                            // setupEffects.
                            background.setOnTouchListener((v, event) -> {
                                // Touch coordinates are rescaled from the background's size to a 0
                                // to 120 range before reaching the seek bar, so x 150 on a 300 px
                                // wide background becomes 60.
                                event.setLocation(event.getX() / background.getWidth() * 120f, event.getY() / background.getHeight() * 120f);
                                return seekBar.onTouchEvent(event);
                            });
                            background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Show dialog
     */
    private void showDialog(PresetsDialogFragment dialogFragment) {
        if (isStarted) {
            dialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Add new view with the specified parameters to the presets container
     */
    private void addPresetView(LinearLayout presetsLayout, EqualizerPreset preset, HorizontalScrollView scrollView) {
        // Inflated with a null parent, so the layout's root layout_* attributes are not applied
        // and the LinearLayout gives it default params on addView.
        TextView textView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.preset_text_view, null);
        textView.setOnClickListener(view -> {
            onPresetClick(preset, view);
        });

        // Styled before it is added so an active preset can schedule its scroll; the map entry
        // lets presetListener find the button by preset id.
        updatePresetView(preset, textView, scrollView);
        presetsLayout.addView(textView);
        presetViews.put(preset.getPresetId(), textView);
    }

    /**
     * Show edit preset dialog
     */
    private void showEditPresetDialog() {
        // Edit dialog for a named preset: delete passes this activity to deletePreset, and save
        // passes the entered name to saveCustomPreset.
        PresetsDialogFragment dialog = PresetsDialogFragment.newInstance(new PresetsDialogFragment.PresetDialogListener() {
            @Override
            public void onDelete() {
                getPresetManager().deletePreset(MainActivity.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String name) {
                getPresetManager().saveCustomPreset(name);
            }
        });
        dialog.setTitle(getString(R.string.edit_preset));
        dialog.setDeletable(true);
        dialog.setNameValidator(nameValidator);
        showDialog(dialog);
    }

    /**
     * Show add preset dialog
     */
    private void showSavePresetDialog() {
        // Same listener as the edit dialog, but setDeletable(false) hides the delete button, so
        // onDelete is not reached from this dialog.
        PresetsDialogFragment dialog = PresetsDialogFragment.newInstance(new PresetsDialogFragment.PresetDialogListener() {
            @Override
            public void onDelete() {
                getPresetManager().deletePreset(MainActivity.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String name) {
                getPresetManager().saveCustomPreset(name);
            }
        });
        dialog.setTitle(getString(R.string.save_preset));
        dialog.setDeletable(false);
        dialog.setNameValidator(nameValidator);
        showDialog(dialog);
    }

    /**
     * Show splash fragment
     */
    private void showSplash() {
        // Added only when H() returns true, as a tagged replace with no back stack, so Back does
        // not return to it; removeFragment takes it down later.
        if (H()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragments_placeholder, new SplashFragment(), "splash");
            transaction.commit();
        }
    }

    /**
     * Show fragment
     */
    private void showFragment(Fragment fragment) {
        // Each fragment goes on the back stack so Back returns to the equalizer;
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after state
        // has been saved.
        if (isStarted) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragments_placeholder, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    private int getPresetIcon(String name) {
        // Matching uses the lowercased name, so "Hip Hop" maps the same as "hip hop"; "custom"
        // gets the save icon, and any other name, such as a user preset, gets the generic custom
        // icon.
        switch (name.toLowerCase()) {
            case "heavy metal":
                return R.drawable.preset_heavy_metal;
            case "hip hop":
                return R.drawable.preset_hip_hop;
            case "dance":
                return R.drawable.preset_dance;
            case "rock":
                return R.drawable.preset_rock;
            case "jazz":
                return R.drawable.preset_jazz;
            case "folk":
                return R.drawable.preset_folk;
            case "flat":
                return R.drawable.preset_flat;
            case "pop":
                return R.drawable.preset_pop;
            case "classical":
                return R.drawable.preset_classical;
            case "normal":
                return R.drawable.preset_normal;
            case "custom":
                return R.drawable.preset_save;
            default:
                return R.drawable.preset_custom;
        }
    }

    /**
     * Setup bass and virtualizer widgets
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupEffects() {
        // Both knobs are set up the same way: a change listener that drives the effect and
        // pointer, then layout scaling, then the on/off switch seeded from the manager's current
        // state.
        View bassBoosterBackground = findViewById(R.id.boosterBackground);

        CircularSeekBar bassSeekBar = findViewById(R.id.bassBoosterSeekBar);
        View bassKnob = findViewById(R.id.bassBoosterPointer);

        bassSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                onKnobChanged(circularSeekBar, progress, bassKnob);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
            }
        });
        setupKnobLayout(bassBoosterBackground, bassSeekBar, bassKnob);

        View virtualizerBackground = findViewById(R.id.virtulizerBackground);
        CircularSeekBar virtualizerSeekBar = findViewById(R.id.virtualizerSeekBar);
        // Raw touches are forwarded only until setupKnobLayout's layout callback replaces this
        // listener with the rescaling one.
        virtualizerBackground.setOnTouchListener((view, event) -> virtualizerSeekBar.onTouchEvent(event));

        View virtualizerKnob = findViewById(R.id.virtualizerPointer);
        virtualizerSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                onKnobChanged(circularSeekBar, progress, virtualizerKnob);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
            }
        });
        setupKnobLayout(virtualizerBackground, virtualizerSeekBar, virtualizerKnob);

        ImageView virtualizerSwitch = findViewById(R.id.virtualizerSwitchImageView);
        // The switch is seeded from the manager before the listener is added, so it shows the
        // current state even if no change event follows.
        updateSwitch(virtualizerSeekBar, virtualizerSwitch, getVirtualizer().isEnabled(), getVirtualizer().getStrength());
        virtualizerSwitch.setOnClickListener(this::onVirtualizerSwitchClick);
        virtualizerListener = enabled -> onVirtualizerEnabled(virtualizerSeekBar, virtualizerSwitch, enabled);
        getVirtualizer().addListener(virtualizerListener);

        ImageView bassSwitch = findViewById(R.id.bassBoosterSwitchImageView);
        updateSwitch(bassSeekBar, bassSwitch, getBassBooster().isEnabled(), getBassBooster().getStrength());
        bassSwitch.setOnClickListener(this::onBassSwitchClick);
        bassListener = enabled -> onBassEnabled(bassSeekBar, bassSwitch, enabled);
        getBassBooster().addListener(bassListener);
    }

    /**
     * Setup all band views and listeners
     */
    private void setupBands() {
        // Recreated on each call, so sliders from an earlier call no longer receive updates
        // through onBandChanged.
        bandViews = new HashMap<>();

        // Create sliders for at most the first five bands
        Map<Integer, EqualizerBand> bands = getPresetManager().getBands();
        // Bands are looked up by map keys 0 to 4, and bands after the fifth get no slider, so
        // their updates are dropped in onBandChanged.
        for (int i = 0; i < bands.size() && i < 5; i++) {
            EqualizerBand band = bands.get(i);
            BandSlider bandSlider = new BandSlider(this, getPresetManager(), band);
            bandViews.put(band.getBandIndex(), bandSlider);
        }
        getPresetManager().setBandListener(this::onBandChanged);
    }

    /**
     * Setup seekbar for the volume control
     */
    private void setupVolume() {
        SeekBar volumeSlider = findViewById(R.id.volumeSlider);
        // Max is set before progress so the starting volume is not clamped to the seek bar's
        // default maximum of 100.
        volumeSlider.setMax(getVolume().getMaxVolume());
        volumeSlider.setProgress(getVolume().getVolume());
        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so progress set through the manager's listener below is
                // also written back through setVolume.
                getVolume().setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Volume changes reported by the manager move the slider.
        getVolume().setListener(volumeSlider::setProgress);
    }

    /**
     * preset clicked
     */
    private void onPresetClick(EqualizerPreset preset, View view) {
        // The button's highlight changes through presetListener, not here.
        getPresetManager().usePreset(preset);
    }

    /**
     * Virtualizer switch clicked
     */
    private void onVirtualizerSwitchClick(View view) {
        getVirtualizer().setEnabled(!getVirtualizer().isEnabled());
    }

    /**
     * Runs from the manager's listener, so the switch follows the virtualizer state however it was
     * changed.
     */
    private void onVirtualizerEnabled(CircularSeekBar seekBar, ImageView vSwitch, boolean enabled) {
        updateSwitch(seekBar, vSwitch, enabled, getVirtualizer().getStrength());
    }

    /**
     * Bass switch clicked
     */
    private void onBassSwitchClick(View view) {
        getBassBooster().setEnabled(!getBassBooster().isEnabled());
    }

    /**
     * Runs from the manager's listener, so the switch follows the bass state however it was
     * changed.
     */
    private void onBassEnabled(CircularSeekBar seekBar, ImageView bassSwitch, boolean enabled) {
        updateSwitch(seekBar, bassSwitch, enabled, getBassBooster().getStrength());
    }

    /**
     * Band slider update handler
     */
    private void onBandChanged(EqualizerBand event) {
        // Updates for bands without a slider, such as those after the fifth, are dropped.
        BandSlider bandView = bandViews.get(event.getBandIndex());
        if (bandView == null) {
            return;
        }
        bandView.update(event);
    }

    /**
     * Power on/off state listener
     */
    private void onPowerChanged(ImageView buttonPower, boolean enabled) {
        setPowerState(buttonPower, enabled);
    }

    /**
     * Setup UI according to the current state
     */
    public void setPowerState(ImageView buttonPower, boolean enabled) {
        // With power on, each slider is refreshed from the manager's current band data and the
        // preset strip is rebuilt, which also swaps in a new preset listener; with power off, the
        // sliders are disabled and every preset button loses its highlight.
        buttonPower.setImageResource(enabled
                ? R.drawable.btn_global_on
                : R.drawable.btn_global_off);

        for (BandSlider bandView : bandViews.values()) {
            if (enabled) {
                EqualizerBand band = getPresetManager().getBands().get(bandView.getBandIndex());
                // A slider whose band is missing from the manager's current map keeps its previous
                // look.
                if (band != null) {
                    bandView.update(band);
                }
            } else {
                bandView.disable();
            }
        }
        if (!enabled) {
            for (TextView preset : presetViews.values()) {
                preset.setBackgroundResource(R.drawable.btn_preset);
            }
        } else {
            setupPresets();
        }
    }

    public void showAboutFragment() {
        showFragment(AboutFragment.newInstance());
    }

    public void showMoreApps() {
        showFragment(MoreApps.newInstance());
    }

    public void rateApp() {
        // Opens the store page for this app's own package name.
        StoreLauncher.openAppPage(this, getPackageName());
    }

    public void removeFragment(SplashFragment splashFragment) {
        // The splash is removed first, then showAd runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(splashFragment);
        transaction.commitAllowingStateLoss();
        showAd();
    }

    void bindEqualizerService() {
        // The connection object is kept so unbindEqualizerService can pass the same instance to
        // unbindService.
        serviceConnection =
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(
                            ComponentName className,
                            IBinder service) {
                        // Bound to the service: cast the IBinder and get the service instance
                        EqualizerAppService.LocalBinder binder =
                                (EqualizerAppService.LocalBinder) service;
                        equalizerService = binder.getService();
                        // When the service asks to close, the activity finishes and the whole
                        // process ends.
                        equalizerService.setCloseListener(() -> {
                            killApp();
                        });
                        // The views are wired only here, once the managers exist behind the bound
                        // service.
                        initViews();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName className) {

                    }

                    private void killApp() {
                        // The close listener is cleared first so the service drops its reference
                        // to this activity, then the activity finishes and the process is killed.
                        equalizerService.setCloseListener(null);
                        MainActivity.this.finish();
                        Process.killProcess(Process.myPid());
                    }
                };

        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later, so
        // nothing that needs the managers can run before it.
        boolean bind = bindService(
                new Intent(this, EqualizerAppService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        if (bind) {
            serviceBound = true;
        } else {
            android.util.Log.e("MainActivity", "Error: The requested service doesn't " +
                    "exist, or this client isn't allowed access to it.");

        }
    }

    void unbindEqualizerService() {
        // Skipped when binding failed or was already undone, since unbindService throws for a
        // connection that is not registered.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public BassBoosterManager getBassBooster() {
        return equalizerService.getBassBoosterManager();
    }

    public EqualizerManager getPresetManager() {
        return equalizerService.getEqualizerManager();
    }

    public StateManager getPowerController() {
        return equalizerService.getStateManager();
    }

    @Override
    public g.a.b.c.e_2 g() {
        // A new MainController for this activity is built on each call.
        return new MainController(this);
    }

    public VirtualizerManager getVirtualizer() {
        return equalizerService.getVirtualizerManager();
    }

    /**
     * Hide the ads container
     */
    @Override
    public void h() {
        findViewById(R.id.adsLayout).setVisibility(View.GONE);
    }

    public VolumeManager getVolume() {
        return equalizerService.getVolumeManager();
    }

    public void setupPowerButton() {
        ImageView buttonPower = findViewById(R.id.power_button);
        // Kept in a field so onDestroy removes this exact listener from the power state manager.
        powerListener = enabled -> onPowerChanged(buttonPower, enabled);
        getPowerController().addListener(powerListener);
        buttonPower.setOnClickListener(this::togglePower);
    }

    /**
     * Show the ads container
     */
    @Override
    public void l() {
        findViewById(R.id.adsLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because showSplash and the settings button lookup below need its
        // views.
        setContentView(R.layout.main_layout);
        showSplash();

        // Starting the service as well as binding it keeps the service running after this activity
        // unbinds.
        startService(new Intent(this, EqualizerAppService.class));
        bindEqualizerService();
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.settings_button).setOnClickListener(this::onSettingsClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are removed before unbinding, so no state changes reach this destroyed
        // activity. Before the service connects there are none.
        if (equalizerService != null) {
            getPowerController().removeListener(powerListener);
            getPresetManager().removePresetListener(presetListener);
            getBassBooster().removeListener(bassListener);
            getVirtualizer().removeListener(virtualizerListener);
        }
        unbindEqualizerService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Falls back to default key handling before the service connects or when there is no
        // volume manager. Otherwise the manager gets the first chance to consume the key.
        if (equalizerService == null || getVolume() == null) {
            return super.onKeyDown(keyCode, event);
        }
        return (getVolume().onKeyEvent(keyCode) || super.onKeyDown(keyCode, event));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    private void onPermissionGranted() {
    }
}
