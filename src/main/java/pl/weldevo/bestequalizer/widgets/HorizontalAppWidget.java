/*
 * Draws the horizontal home-screen widget from the equalizer's current state. updateAll finds
 * every placed instance of this provider and calls updateWidget for each. updateWidget builds a
 * fresh RemoteViews, binds three toggle buttons to the enabled, bass booster and virtualizer flags
 * of the given StateManager, adds two plain click actions, and pushes the result with
 * updateAppWidget. onUpdate draws nothing itself and only starts the equalizer service.
 */
package pl.weldevo.bestequalizer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import pl.weldevo.bestequalizer.R;
import pl.weldevo.bestequalizer.data.CommunicationHelper;
import pl.weldevo.bestequalizer.data.WidgetHelper;
import pl.weldevo.bestequalizer.equalizer.StateManager;

public class HorizontalAppWidget extends AppWidgetProvider {

    private static void updateWidget(Context context, int appWidgetId, StateManager stateManager, AppWidgetManager appWidgetManager) {
        // A new RemoteViews is built on every call, so every binding must be set here each time;
        // nothing from an earlier update carries over.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.horizontal_app_widget);

        WidgetHelper.bindToggleButton(context, views, CommunicationHelper.GLOBAL_STATE_CLICK, R.id.turnOnOffEqualizerServiceHorizontalWidgetImageView, stateManager.isEnabled());

        WidgetHelper.bindClickAction(context, views, CommunicationHelper.ENTER_APP_CLICK, R.id.enterAppImageView);

        WidgetHelper.bindClickAction(context, views, CommunicationHelper.CLOSE_SERVICE_CLICK, R.id.notificationCloseServiceImageView);

        WidgetHelper.bindToggleButton(context, views, CommunicationHelper.BASS_BOOSTER_STATE_CLICK, R.id.turnOnOffBassBoosterImageView, stateManager.isBassBoosterOn());

        WidgetHelper.bindToggleButton(context, views, CommunicationHelper.VIRTUALIZER_STATE_CLICK, R.id.turnOnOffVirtualizerImageView, stateManager.isVirtualizerOn());


        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void updateAll(Context context, AppWidgetManager appWidgetManager, StateManager stateManager) {
        // Returns an empty array when no instance is placed, and then nothing is drawn.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, HorizontalAppWidget.class));

        for (int appWidgetId : ids) {
            updateWidget(context, appWidgetId, stateManager, appWidgetManager);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.startEqualizerService(context);
    }
}
