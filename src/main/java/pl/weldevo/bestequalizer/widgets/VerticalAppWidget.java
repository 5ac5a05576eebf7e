/*
 * Draws the vertical widget, which holds a toggle and a scrolling list of equalizer presets, and
 * builds that list's rows. updateWidget points the list at an adapter intent for
 * EqualizerAppService, binds the global toggle, and sets one pending-intent template for all rows.
 * buildPresetItem builds one row whose fill-in intent supplies the click action and preset id,
 * which are merged into that template. updateAll repaints every placed instance, while onUpdate
 * and a boot broadcast only start the service.
 */
package pl.weldevo.bestequalizer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import pl.weldevo.bestequalizer.R;
import pl.weldevo.bestequalizer.data.EqualizerPreset;
import pl.weldevo.bestequalizer.data.CommunicationHelper;
import pl.weldevo.bestequalizer.data.WidgetHelper;
import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;
import pl.weldevo.bestequalizer.equalizer.StateManager;

public class VerticalAppWidget extends AppWidgetProvider {

    public static RemoteViews buildPresetItem(EqualizerPreset preset, Context context, boolean activeState) {
        RemoteViews presetItem = new RemoteViews(context.getPackageName(), R.layout.preset_widget_item);

        presetItem.setTextViewText(R.id.widgetPresetNameTextView, preset.getName());
        // The highlighted background needs both flags: an active preset with activeState false
        // still gets the plain background.
        if (preset.isActive() && activeState) {
            presetItem.setInt(R.id.widgetPresetNameTextView, "setBackgroundResource", R.drawable.btn_preset_on_widget);
        } else presetItem.setInt(R.id.widgetPresetNameTextView, "setBackgroundResource", R.drawable.btn_preset_widget);

        Intent intent = new Intent(context, EqualizerAppService.class);

        // Rows of a collection view cannot carry their own pending intents, so this fill-in intent
        // only adds extras, which are merged into the template set in updateWidget when the row is
        // tapped.
        intent.putExtra(CommunicationHelper.REMOTE_VIEW_ACTION, CommunicationHelper.PRESET_ITEM_CLICK);
        intent.putExtra(CommunicationHelper.PRESET_INDEX, preset.getPresetId());
        presetItem.setOnClickFillInIntent(R.id.widgetPresetNameTextView, intent);

        return presetItem;
    }

    private static void updateWidget(Context context, int appWidgetId, StateManager stateManager, AppWidgetManager appWidgetManager) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vertical_app_widget);

        Intent intent = new Intent(context, EqualizerAppService.class);
        intent.setAction(CommunicationHelper.REMOTE_VIEW_ACTION);
        views.setRemoteAdapter(R.id.widgetPresetListView, intent);

        WidgetHelper.bindToggleButton(context, views, CommunicationHelper.GLOBAL_STATE_CLICK, R.id.turnOnOffEqualizerServiceVerticalWidgetImageView, stateManager.isEnabled());

        Intent templateIntent = new Intent(context, EqualizerAppService.class);
        templateIntent.setAction(CommunicationHelper.REMOTE_VIEW_ACTION);
        views.setPendingIntentTemplate(R.id.widgetPresetListView, WidgetHelper.getServicePendingIntent(context, templateIntent, R.id.widgetPresetListView));

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Updating the widget alone does not refresh the list contents, so the list data is marked
        // as changed to make its adapter reload the rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetPresetListView);
    }

    public static void updateAll(Context context, AppWidgetManager appWidgetManager, StateManager stateManager) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, VerticalAppWidget.class));

        for (int appWidgetId : ids) {
            updateWidget(context, appWidgetId, stateManager, appWidgetManager);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A boot broadcast needs its own branch because the default AppWidgetProvider dispatch
        // does not handle it; every other action goes to that default dispatch.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WidgetHelper.startEqualizerService(context);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.startEqualizerService(context);
    }
}
