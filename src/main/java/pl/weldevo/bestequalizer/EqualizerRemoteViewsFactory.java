/*
 * Feeds a collection widget's list. onDataSetChanged snapshots the manager's presets into a list,
 * and getCount, getViewAt and getItemId all index that snapshot, so a position means the same
 * preset until the next refresh. Each row is built by VerticalAppWidget.buildPresetItem with the
 * power state read at the moment the row is built.
 */
package pl.weldevo.bestequalizer;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import pl.weldevo.bestequalizer.data.EqualizerPreset;
import pl.weldevo.bestequalizer.equalizer.EqualizerManager;
import pl.weldevo.bestequalizer.widgets.VerticalAppWidget;

/**
 * Rows of the vertical widget's preset list, one a preset. The active one is highlighted only
 * while the equalizer is on.
 */
public class EqualizerRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final EqualizerManager equalizerManager;
    private List<EqualizerPreset> presets = new ArrayList<>();

    public EqualizerRemoteViewsFactory(Context context, EqualizerManager equalizerManager) {
        this.context = context;
        this.equalizerManager = equalizerManager;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Copying the values keeps positions fixed even if the manager's map changes between
        // refreshes; row order is the map's iteration order.
        presets = new ArrayList<>(equalizerManager.getPresets().values());
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return VerticalAppWidget.buildPresetItem(presets.get(position), context, equalizerManager.isEnabled());
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return presets.get(position).getPresetId();
    }

    @Override
    public boolean hasStableIds() {
        // True relies on every preset having its own id that stays the same across refreshes.
        return true;
    }
}
