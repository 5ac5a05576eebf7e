/*
 * Builds the intents that widget views use to start EqualizerAppService. On API 26 and later it
 * uses foreground-service starts, and on older versions plain service starts. Each click intent
 * has REMOTE_VIEW_ACTION as its action and names the specific click in an extra under the same
 * key.
 */
package pl.weldevo.bestequalizer.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import pl.weldevo.bestequalizer.R;
import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;

public final class WidgetHelper {

    /**
     * From API 26 a widget click must start the service as a foreground service; with flags 0, an
     * existing matching PendingIntent is reused.
     */
    public static PendingIntent getServicePendingIntent(Context context, Intent intent,
                                                        int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, 0);
        } else {
            return PendingIntent.getService(context, requestCode, intent, 0);
        }
    }

    /**
     * Starts the service directly rather than on a click, tagging the intent with WIDGET_ENABLED
     * under the REMOTE_VIEW_ACTION key.
     */
    public static void startEqualizerService(Context context) {
        final Intent intent = new Intent(context, EqualizerAppService.class);
        intent.putExtra(CommunicationHelper.REMOTE_VIEW_ACTION,
                        CommunicationHelper.WIDGET_ENABLED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The view id serves as the request code. Intents that differ only in extras count as equal,
     * so without distinct codes every button would share one PendingIntent and its first extra.
     */
    public static void bindClickAction(Context context, RemoteViews rv,
                                       String communicationAction, int viewId) {
        Intent intent = new Intent(CommunicationHelper.REMOTE_VIEW_ACTION, null, context, EqualizerAppService.class);
        intent.putExtra(CommunicationHelper.REMOTE_VIEW_ACTION, communicationAction);

        rv.setOnClickPendingIntent(viewId,
                                   WidgetHelper.getServicePendingIntent(context, intent, viewId));
    }

    /**
     * Wires the click and shows the on or off knob image for the current state in one step.
     */
    public static void bindToggleButton(Context context, RemoteViews rv,
                                        String communicationAction, int imageViewId,
                                        boolean currentState) {
        WidgetHelper.bindClickAction(context, rv, communicationAction, imageViewId);
        rv.setImageViewResource(imageViewId,
                                currentState ? R.drawable.btn_knob_on : R.drawable.btn_knob_off);
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

}
