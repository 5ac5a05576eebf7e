/*
 * Builds one column of the equalizer screen for a single band: it inflates the slider layout,
 * inserts it into the activity's sliders row at the band's index and sizes it to the screen width.
 * The SeekBar covers the manager's level range in steps of 100 level units, with progress 0
 * standing for the minimum level. Drags go to EqualizerManager.setBandLevel and taps on the on/off
 * image go to setBandEnabled. The view changes only when update() rebinds it from a fresh
 * EqualizerBand, or when disable() greys it out.
 */
package pl.weldevo.bestequalizer;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pl.weldevo.bestequalizer.data.EqualizerBand;
import pl.weldevo.bestequalizer.equalizer.EqualizerManager;

public class BandSlider {

    private final EqualizerManager equalizer;
    /**
     * Lowest band level reported by the manager, read once in inflateViews; progress is counted
     * from it.
     */
    private int minLevel;
    /**
     * True only when both the band and the whole equalizer are enabled, as computed in bindBand.
     */
    private boolean enabled;
    private int bandIndex;

    /**
     * Captured at inflation, so bindBand and disable can swap between the live look and the greyed
     * look.
     */
    private Drawable activeProgressDrawable;
    private ColorDrawable inactiveProgressDrawable;
    private Drawable activeThumb;
    private Drawable inactiveThumb;
    /**
     * The thumb offset from inflation, put back after each thumb swap so the thumb stays in the
     * same place.
     */
    private int thumbOffset;

    private SeekBar seekBar;
    private TextView bandValueText;
    private TextView currentValueText;
    private ImageView onOffImage;

    public BandSlider(MainActivity mainActivity, EqualizerManager equalizer, EqualizerBand band) {
        this.equalizer = equalizer;
        LinearLayout slidersLayoutLinearLayout =
                mainActivity.findViewById(R.id.slidersLayout);

        // The order matters: inflateViews sets the views and minLevel that bindBand needs, and
        // bindBand sets bandIndex before addView uses it. The listener is attached last, so the
        // first setProgress is not sent to the manager.
        LinearLayout sliderLayout = inflateViews(mainActivity, equalizer);
        bindBand(band);
        setupListeners(equalizer);

        slidersLayoutLinearLayout.addView(sliderLayout, bandIndex);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                sliderLayout.getLayoutParams();
        // Example: a 1080 px wide screen gives a 180 px column with 10 px margins on each side.
        layoutParams.width = screenWidth / 6;
        int margin = screenWidth / 100;
        layoutParams.setMargins(margin, 0, margin, 0);
        sliderLayout.setLayoutParams(layoutParams);
    }

    /**
     * The value is in millihertz. 60000 is below 1000000, so integer division gives "60Hz".
     * 3600000 gives 3.6f and so "3.6kHz". 14000000 prints as "14kHz" because the "0" pattern drops
     * a zero fraction. English symbols keep the decimal point a dot.
     */
    private String formatFrequency(EqualizerBand band) {
        int frequency = band.getCenterFrequencyMiliHz();

        DecimalFormat decimalFormat =
                new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        decimalFormat.setMaximumFractionDigits(1);
        if (frequency < 1000000) {
            return String.format(Locale.US, "%sHz", decimalFormat.format(frequency / 1000));
        } else {
            return String.format(Locale.US, "%skHz", decimalFormat.format(frequency / 1000000f));
        }
    }

    // One progress step of the SeekBar equals 100 units of band level.
    private int levelToProgress(EqualizerBand band) {
        if (!enabled) {
            return 0;
        }
        // Example: with minLevel -1500 and a level of 300, progress is (300 + 1500) / 100 = 18. A
        // disabled slider always shows progress 0.
        return (band.getCurrentLevel() - minLevel) / 100;
    }

    private int progressToLevel(int progress) {
        // This is the inverse of levelToProgress. With minLevel -1500, progress 18 gives (18 - 15)
        // * 100 = 300.
        return (progress+(minLevel/100)) * 100;
    }

    /**
     * getDrawable(int) is deprecated, hence the suppression. This method also reads minLevel and
     * the max level, so it must run before any progress conversion.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout inflateViews(MainActivity mainActivity, EqualizerManager equalizer) {

        LayoutInflater inflater = LayoutInflater.from(mainActivity);

        LinearLayout sliderLayout =
                (LinearLayout) inflater.inflate(R.layout.slider_hz_layout, null);

        onOffImage = sliderLayout.findViewById(R.id.onOffSliderHzImageView);

        seekBar = sliderLayout.findViewById(R.id.hzSlider);

        thumbOffset = seekBar.getThumbOffset();

        activeProgressDrawable = seekBar.getProgressDrawable();

        inactiveProgressDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);

        activeThumb = seekBar.getThumb();
        inactiveThumb = seekBar.getResources().getDrawable(R.drawable.btn_slider_off);

        bandValueText = sliderLayout.findViewById(R.id.hzBandValueTextView);

        currentValueText = sliderLayout.findViewById(R.id.currentHzValueTextView);

        minLevel = equalizer.getMinBandLevel();
        int maxLevel = equalizer.getMaxBandLevel();
        int range = maxLevel - minLevel;

        // Example: levels from -1500 to 1500 give a range of 3000, so the bar has 30 steps.
        seekBar.setMax(range / 100);

        return sliderLayout;
    }

    /**
     * Asks the manager for the opposite of the cached state. The slider does not redraw here; the
     * new state appears only when update() is called.
     */
    private void toggleEnabled(EqualizerManager eq, View view) {
        eq.setBandEnabled(bandIndex, !enabled);
    }

    private void setupListeners(EqualizerManager equalizer) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from bindBand and disable also arrive here, with
                // fromUser false.
                equalizer.setBandLevel(bandIndex, progressToLevel(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        onOffImage.setOnClickListener(view -> toggleEnabled(equalizer, view));
    }

    private void bindBand(EqualizerBand band) {
        // A band that is on still shows as off while the equalizer as a whole is off.
        enabled = band.isEnabled() && equalizer.isEnabled();
        seekBar.setEnabled(enabled);

        if (enabled) {
            seekBar.setProgressDrawable(activeProgressDrawable);
            seekBar.setThumb(activeThumb);
        } else {
            seekBar.setProgressDrawable(inactiveProgressDrawable);
            seekBar.setThumb(inactiveThumb);
        }
        // setThumb can reset the thumb offset, so the saved value is restored after the swap.
        seekBar.setThumbOffset(thumbOffset);

        final int newProgress = levelToProgress(band);

        // On API 24 and later the thumb moves to the new progress with animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(newProgress, true);
        } else {
            seekBar.setProgress(newProgress);
        }

        bandIndex = band.getBandIndex();

        String bandValue = formatFrequency(band);
        bandValueText.setText(bandValue);

        // Example: a level of 300 shows "+3", -600 shows "-6", and 0 or a disabled band shows "0".
        int currentValue = enabled ? band.getCurrentLevel() / 100 : 0;
        currentValueText.setText(
                String.format(Locale.US, "%s%d", (currentValue > 0 ? "+" : ""), currentValue));

        onOffImage.setImageResource(
                enabled ? R.drawable.hz_slider_on : R.drawable.hz_slider_off);
    }

    public int getBandIndex() {
        return bandIndex;
    }

    public void update(EqualizerBand band) {
        bindBand(band);
    }

    /**
     * Changes only the visuals and leaves the cached enabled flag alone. setProgress(0) still
     * passes through the listener, so the manager receives progressToLevel(0) with fromUser false.
     */
    public void disable() {
        seekBar.setEnabled(false);
        seekBar.setProgressDrawable(inactiveProgressDrawable);
        seekBar.setThumb(inactiveThumb);
        seekBar.setProgress(0);
        seekBar.setThumbOffset(thumbOffset);

        currentValueText.setText("0");

        onOffImage.setImageResource(R.drawable.hz_slider_off);
    }
}
