/*
 * Robolectric tests that drive the equalizer's foreground service together with its notification,
 * its two home-screen widgets and the boot receiver, and check that power, bass booster,
 * virtualizer and preset changes show up in the notification, in the widget images and in the main
 * activity. Each test starts from a running service set up by the @Before method. No system is
 * present to route intents, so after every click the test calls deliver() to hand each queued
 * service-start intent to onStartCommand in order. showList plays the widget host that binds to
 * the service's list factory, and notification id 11 is the one read throughout.
 */
package pl.weldevo.bestequalizer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import device.ShadowAudioDevice;
import pl.weldevo.bestequalizer.equalizer.EqualizerAppService;
import pl.weldevo.bestequalizer.widgets.HorizontalAppWidget;
import pl.weldevo.bestequalizer.widgets.VerticalAppWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.weldevo.bestequalizer.MainScreenTest.background;
import static pl.weldevo.bestequalizer.MainScreenTest.image;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Creates widgets of a provider class and returns their inflated views, which the tests click
     * and inspect.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<EqualizerAppService> controller;
    private EqualizerAppService service;
    /**
     * Counter that gives each delivered start a new id, counting up from 1 across the test.
     */
    private int startId;

    @Before
    public void startService() {
        controller = AppHost.startService();
        service = controller.get();
        // Empties the shadow's record of started services, so deliver() only replays intents sent
        // after setup.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void notificationFollowsPowerAndPreset() {
        // The service is expected to run in the foreground under id 11, the same id that
        // notification() reads.
        assertEquals(11, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("pl.weldevo.bestequalizer", notification().getChannelId());
        assertEquals(app.getString(R.string.active_equalizer_notification_title), notificationText(R.id.notificationTitleTextView));
        // "Normal" is the first preset the device equalizer stub reports, and it is the one shown
        // right after start.
        assertEquals(app.getString(R.string.active_preset_notification_title) + " Normal", notificationText(R.id.notificationLine2TextView));

        service.getStateManager().setEnabled(false);
        assertEquals(app.getString(R.string.ready_equalizer_notification_title), notificationText(R.id.notificationTitleTextView));
        // With power off, the second line is empty rather than naming a preset.
        assertEquals("", notificationText(R.id.notificationLine2TextView));

        service.getStateManager().setEnabled(true);
        // Index 9 is "Rock" in the stub's preset order.
        service.getEqualizerManager().usePreset(service.getEqualizerManager().getPresets().get(9));
        assertEquals(app.getString(R.string.active_preset_notification_title) + " Rock", notificationText(R.id.notificationLine2TextView));
    }

    @Test
    public void notificationSwitchTogglesPowerAndCloseEndsAppAndService() {
        MainActivity activity = AppHost.launch().get();
        // The RemoteViews are inflated into real views so that a click fires their pending
        // intents. The intents land in the started-services queue, which is why deliver() follows
        // each click.
        View notification = notification().contentView.apply(app, null);

        notification.findViewById(R.id.notificationSwitchGlobalStateImageView).performClick();
        deliver();
        assertFalse(service.getStateManager().isEnabled());
        assertEquals(R.drawable.btn_global_off, image(activity.findViewById(R.id.power_button)));

        notification.findViewById(R.id.notificationCloseServiceImageView).performClick();
        deliver();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Closing also drops the equalizer manager and releases every audio effect, which is
        // checked against the stub device's live list.
        assertNull(service.getEqualizerManager());
        assertTrue(ShadowAudioDevice.effects().isEmpty());
    }

    @Test
    public void horizontalWidgetShowsStatesAndActsOnEachButton() {
        int id = widgets.createWidget(HorizontalAppWidget.class, R.layout.horizontal_app_widget);
        // Creating the widget makes its provider start the service. The last intent delivered
        // carries the action extra WIDGET_ENABLED.
        assertEquals("WIDGET_ENABLED", deliver().getStringExtra("pl.weldevo.bestequalizer.REMOTE_VIEW_ACTION"));
        assertEquals(R.drawable.btn_knob_on, widgetImage(id, R.id.turnOnOffEqualizerServiceHorizontalWidgetImageView));
        assertEquals(R.drawable.btn_knob_on, widgetImage(id, R.id.turnOnOffBassBoosterImageView));
        assertEquals(R.drawable.btn_knob_on, widgetImage(id, R.id.turnOnOffVirtualizerImageView));

        click(id, R.id.turnOnOffBassBoosterImageView);
        assertFalse(service.getBassBoosterManager().isEnabled());
        assertEquals(R.drawable.btn_knob_off, widgetImage(id, R.id.turnOnOffBassBoosterImageView));

        click(id, R.id.turnOnOffVirtualizerImageView);
        assertFalse(service.getVirtualizerManager().isEnabled());
        assertEquals(R.drawable.btn_knob_off, widgetImage(id, R.id.turnOnOffVirtualizerImageView));

        click(id, R.id.turnOnOffEqualizerServiceHorizontalWidgetImageView);
        assertFalse(service.getStateManager().isEnabled());
        assertEquals(R.drawable.btn_knob_off, widgetImage(id, R.id.turnOnOffEqualizerServiceHorizontalWidgetImageView));

        // The activity started by the entry button is read from the shadow application, not from
        // the service queue.
        click(id, R.id.enterAppImageView);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // The horizontal widget's close button uses the same view id as the notification's close
        // button.
        click(id, R.id.notificationCloseServiceImageView);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void verticalWidgetListsPresetsAndSelectsTheTappedOne() {
        MainActivity activity = AppHost.launch().get();
        int id = widgets.createWidget(VerticalAppWidget.class, R.layout.vertical_app_widget);
        deliver();
        ListView list = showList(id);
        // Ten rows, one for each preset the stub reports; row 5 is "Heavy Metal" in that order.
        assertEquals(10, list.getChildCount());
        assertEquals("Heavy Metal", ((TextView) list.getChildAt(5)).getText().toString());
        // Row 0 is highlighted because "Normal" is active after start.
        assertEquals(R.drawable.btn_preset_on_widget, background(list.getChildAt(0)));

        click(id, R.id.turnOnOffEqualizerServiceVerticalWidgetImageView);
        assertFalse(service.getStateManager().isEnabled());
        assertEquals(R.drawable.btn_knob_off, widgetImage(id, R.id.turnOnOffEqualizerServiceVerticalWidgetImageView));
        list = showList(id);
        // While power is off, no row has the highlighted background, including the active one.
        for (int row = 0; row < 10; row++) {
            assertEquals(R.drawable.btn_preset_widget, background(list.getChildAt(row)));
        }
        // Switches power back on, so the preset tap below is checked with the equalizer enabled.
        click(id, R.id.turnOnOffEqualizerServiceVerticalWidgetImageView);

        list = showList(id);
        // The item click fires the list's pending intent for row 9; deliver() then hands it to the
        // service.
        list.performItemClick(list.getChildAt(9), 9, list.getItemIdAtPosition(9));
        deliver();
        assertEquals("Rock", service.getEqualizerManager().getPresetName());
        // Choosing "Rock" writes every band from the stub's table, and band 0 of Rock is 500
        // millibels.
        assertEquals(500, AppHost.effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(R.drawable.btn_preset_on_widget, background(showList(id).getChildAt(9)));
        ViewGroup appPresets = activity.findViewById(R.id.presetsLinearLayout);
        // The same selection must show in the main activity's preset row 9.
        assertEquals(R.drawable.btn_preset_on, background(appPresets.getChildAt(9)));
    }

    @Test
    public void bootCompletedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the looper so the boot receiver actually handles the broadcast before the
        // started-service queue is read.
        AppHost.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EqualizerAppService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * The host's part for the widget's list: it binds to the service with the widget's intent and
     * shows the factory's rows in the list, after the data changed.
     */
    private ListView showList(int widgetId) {
        Intent listIntent = new Intent(app, EqualizerAppService.class).setAction("pl.weldevo.bestequalizer.REMOTE_VIEW_ACTION");
        // Binding with the REMOTE_VIEW_ACTION intent returns the factory's binder, and asInterface
        // gives a local proxy whose calls run in this thread.
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(listIntent));
        ListView list = widgets.getViewFor(widgetId).findViewById(R.id.widgetPresetListView);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return call(factory::getCount);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return call(() -> factory.getItemId(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is a RemoteViews from the factory, inflated into the list.
                return call(() -> factory.getViewAt(position)).apply(app, parent);
            }
        });
        // Refreshes the factory before measure and layout ask the adapter for its count and rows,
        // so the rows reflect the current state.
        call(() -> {
            factory.onDataSetChanged();
            return null;
        });
        // An exact 400 by 4000 size makes the layout tall enough for all ten rows to be created as
        // children. getChildAt only returns rows that were laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 4000);
        return list;
    }

    /**
     * Binder calls declare checked exceptions. Wrapping them in AssertionError lets the adapter
     * methods stay unchecked and fails the test with the cause attached.
     */
    private static <T> T call(Callable<T> binderCall) {
        try {
            return binderCall.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        deliver();
    }

    private int widgetImage(int widgetId, int viewId) {
        return image((ImageView) widgets.getViewFor(widgetId).findViewById(viewId));
    }

    /**
     * The host's part: each intent that started the service reaches it in turn; the last is returned.
     */
    private Intent deliver() {
        Intent last = null;
        // Drains the queue in order; last keeps the final intent, or stays null when nothing was
        // queued.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; last = intent) {
            // Each intent gets start flags 0 and the next start id.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        return last;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(11);
    }

    private String notificationText(int id) {
        // The content view is inflated anew on each call, so the text reflects the most recently
        // posted notification.
        return ((TextView) notification().contentView.apply(app, null).findViewById(id)).getText().toString();
    }
}
