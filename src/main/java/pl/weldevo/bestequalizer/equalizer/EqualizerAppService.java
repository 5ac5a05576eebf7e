/*
 * Runs the audio managers inside a foreground service and keeps the notification and both
 * home-screen widgets in step with them. initialize starts and binds the service to itself, builds
 * the volume, equalizer, bass and virtualizer managers and a StateManager over them, subscribes to
 * their change events, posts the foreground notification and then loads presets. Clicks from the
 * notification and widgets arrive in onStartCommand as a string extra. handleRemoteViewAction
 * applies them to the managers and updateAll redraws every surface. App clients get the service
 * through LocalBinder, while binds whose action is the remote-view action get the factory from
 * onGetViewFactory.
 */
package pl.weldevo.bestequalizer.equalizer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.app.NotificationCompat;

import pl.weldevo.bestequalizer.EqualizerRemoteViewsFactory;
import pl.weldevo.bestequalizer.MainActivity;
import pl.weldevo.bestequalizer.R;
import pl.weldevo.bestequalizer.data.EqualizerPreset;
import pl.weldevo.bestequalizer.data.CommunicationHelper;
import pl.weldevo.bestequalizer.data.WidgetHelper;
import pl.weldevo.bestequalizer.widgets.HorizontalAppWidget;
import pl.weldevo.bestequalizer.widgets.VerticalAppWidget;

public class EqualizerAppService extends RemoteViewsService {
    private final IBinder binder = new LocalBinder();
    private EqualizerManager equalizerManager;
    private BassBoosterManager bassBoosterManager;
    private VirtualizerManager virtualizerManager;
    private StateManager stateManager;
    private VolumeManager volumeManager;
    private EqualizerRemoteViewsFactory remoteViewsFactory;
    private ServiceConnection serviceConnection;
    /**
     * Set when the self-binding made in initialize connects; the close path unbinds only when this
     * is true.
     */
    private boolean bound;
    private ServiceCloseListener closeListener;


    private void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = "Equalizer";
        String description = "Equalizer control";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The channel id must match the one given to NotificationCompat.Builder in
        // buildNotification.
        NotificationChannel channel = new NotificationChannel("pl.weldevo.bestequalizer", name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // No sound, so the frequent re-posts from updateNotification stay silent.
        channel.setSound(null, null);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification() {

        // Tapping the body opens MainActivity; FLAG_UPDATE_CURRENT lets each rebuild refresh the
        // same pending intent for request code 333.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 333,
                getMainActivityIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_small);

        // The switch icon and both texts are read fresh from the managers on every build, which is
        // how updateNotification reflects changes.
        notificationView.setImageViewResource(R.id.notificationSwitchGlobalStateImageView,
                stateManager.isEnabled() ? R.drawable.switch_on : R.drawable.switch_off);
        notificationView.setTextViewText(R.id.notificationTitleTextView,
                getNotificationTitle());
        notificationView.setTextViewText(R.id.notificationLine2TextView,
                getNotificationSubtitle());

        WidgetHelper.bindClickAction(getApplicationContext(), notificationView,
                CommunicationHelper.GLOBAL_STATE_CLICK, R.id.notificationSwitchGlobalStateImageView);
        WidgetHelper.bindClickAction(getApplicationContext(), notificationView,
                CommunicationHelper.CLOSE_SERVICE_CLICK, R.id.notificationCloseServiceImageView);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "pl.weldevo.bestequalizer");
        builder.setSmallIcon(R.drawable.ic_stat_ic_equalizer_64);
        builder.setCustomContentView(notificationView);
        // The same view serves the collapsed and expanded layouts.
        builder.setCustomBigContentView(notificationView);
        builder.setOngoing(true);
        builder.setContentTitle(getNotificationTitle());
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder.build();

    }

    private String getNotificationSubtitle() {
        // The preset line shows only while both the global switch and the equalizer are on, for
        // example "<active label> Rock"; otherwise it is empty.
        if (stateManager.isEnabled() && equalizerManager.isEnabled()) {
            return getString(R.string.active_preset_notification_title) + " " + equalizerManager.getPresetName();
        } else {
            return "";
        }
    }

    private String getNotificationTitle() {
        if (stateManager.isEnabled() && equalizerManager.isEnabled()) {
            return getApplication().getString(R.string.active_equalizer_notification_title);
        } else {
            return getApplication().getString(R.string.ready_equalizer_notification_title);
        }
    }

    /**
     * The global switch changes the notification and both widgets. Bass and virtualizer changes
     * below affect only the horizontal widget.
     */
    private void onStateChanged(boolean enabled) {
        updateAll();
    }

    private void onVirtualizerChanged(boolean enabled) {
        updateHorizontalWidget();
    }

    private void onBassBoosterChanged(boolean enabled) {
        updateHorizontalWidget();
    }

    private void startForegroundNotification() {
        Notification notification = buildNotification();
        // Id 11 is reused by updateNotification, so notify replaces this foreground notification
        // instead of adding a second one.
        startForeground(11, notification);
    }

    /**
     * After this the three effect managers are null, which onStartCommand reads as the cue to run
     * initialize again. stateManager and volumeManager are kept.
     */
    public void releaseManagers() {

        equalizerManager.release();
        bassBoosterManager.release();
        virtualizerManager.release();

        equalizerManager = null;
        bassBoosterManager = null;
        virtualizerManager = null;
    }

    public void handleRemoteViewAction(Intent intent) {
        String remoteViewAction = intent.getStringExtra(CommunicationHelper.REMOTE_VIEW_ACTION);
        // Callers must supply the extra: a switch on a null String throws NullPointerException,
        // and onStartCommand checks for null first.
        switch (remoteViewAction) {
            case CommunicationHelper.GLOBAL_STATE_CLICK:
                getStateManager().setEnabled(!getStateManager().isEnabled());
                break;
            case CommunicationHelper.ENTER_APP_CLICK:
                startActivity(getMainActivityIntent());
                break;
            case CommunicationHelper.PRESET_ITEM_CLICK:
                // -1 marks a missing extra. The value is then looked up as a key of the presets
                // map, whose keys are preset ids, and null means no preset has that id.
                int presetIndex = intent.getIntExtra(CommunicationHelper.PRESET_INDEX, -1);
                if (presetIndex != -1) {
                    EqualizerPreset preset = equalizerManager.getPresets().get(presetIndex);
                    if (preset != null)
                        equalizerManager.usePreset(preset);
                }
                break;
            case CommunicationHelper.BASS_BOOSTER_STATE_CLICK:
                // The manager's listener redraws the horizontal widget, and onStartCommand then
                // calls updateAll as well.
                bassBoosterManager.setEnabled(!bassBoosterManager.isEnabled());
                break;
            case CommunicationHelper.VIRTUALIZER_STATE_CLICK:
                virtualizerManager.setEnabled(!virtualizerManager.isEnabled());
                break;
        }
    }

    public BassBoosterManager getBassBoosterManager() {
        return bassBoosterManager;
    }

    public EqualizerManager getEqualizerManager() {
        return equalizerManager;
    }


    public Intent getMainActivityIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    public VirtualizerManager getVirtualizerManager() {
        return virtualizerManager;
    }

    public VolumeManager getVolumeManager() {
        return volumeManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Widget list hosts bind with this action and get RemoteViewsService's binder; every other
        // bind gets LocalBinder.
        if (action != null && action.equals(CommunicationHelper.REMOTE_VIEW_ACTION)) {
            return super.onBind(intent);
        } else {
            return binder;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory is made on each request, and updateVerticalWidget refreshes whichever one
        // is current.
        remoteViewsFactory = new EqualizerRemoteViewsFactory(getApplicationContext(),
                equalizerManager);
        return remoteViewsFactory;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra(CommunicationHelper.REMOTE_VIEW_ACTION);
            if (action != null) {
                // Order matters: the close listener is told first, then the self-binding is
                // dropped, the notification removed and the service stopped. The effects are
                // released before the process is killed.
                if (action.equals(CommunicationHelper.CLOSE_SERVICE_CLICK)) {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    if (bound) {
                        unbindService(serviceConnection);
                    }
                    stopForeground(true);
                    stopSelf();
                    releaseManagers();

                    android.os.Process.killProcess(android.os.Process.myPid());
                    return START_REDELIVER_INTENT;
                } else if (equalizerManager != null && bassBoosterManager != null && virtualizerManager != null) {
                    handleRemoteViewAction(intent);
                    updateAll();

                } else {
                    initialize();
                }
            }
        }
        // With START_STICKY the system may restart the service with a null intent, which the check
        // above lets through to here.
        return START_STICKY;
    }


    public void updateHorizontalWidget() {
        HorizontalAppWidget.updateAll(getApplicationContext(),
                AppWidgetManager.getInstance(getApplicationContext()),
                stateManager);
    }

    public void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(11, buildNotification());
        }

    }

    public void updateAll() {
        updateHorizontalWidget();
        updateVerticalWidget();
        updateNotification();
    }

    public void updateVerticalWidget() {
        // The factory is created on demand when no widget host has bound yet, so onDataSetChanged
        // always has a target.
        if (remoteViewsFactory == null) {
            remoteViewsFactory = new EqualizerRemoteViewsFactory(getApplicationContext(), equalizerManager);
        }
        remoteViewsFactory.onDataSetChanged();
        VerticalAppWidget.updateAll(getApplicationContext(),
                AppWidgetManager.getInstance(getApplicationContext()),
                stateManager);
    }

    public void setCloseListener(ServiceCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void initialize() {
        // Started before being bound, so unbinding does not destroy the service. Because onCreate
        // calls this method, the extra-less start intent reaches onStartCommand, finds no action
        // and is ignored.
        Intent intent = new Intent(this, EqualizerAppService.class);
        startService(intent);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                bound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        volumeManager = new VolumeManager(this);
        equalizerManager = new EqualizerManager(getSharedPreferences("pl.weldevo.equalizer.EqualizerManager",
                Context.MODE_PRIVATE), getResources().getString(R.string.custom));
        bassBoosterManager = new BassBoosterManager(getSharedPreferences("pl.weldevo.equalizer.BassBoosterManager",
                Context.MODE_PRIVATE));
        virtualizerManager = new VirtualizerManager(getSharedPreferences("pl.weldevo.equalizer.VirtualizerManager",
                Context.MODE_PRIVATE));
        // The StateManager constructor pushes the saved global flag into all three managers, so it
        // must be built after them.
        stateManager = new StateManager(equalizerManager,
                bassBoosterManager,
                virtualizerManager,
                getSharedPreferences("pl.weldevo.equalizer.StateManager",
                        Context.MODE_PRIVATE));
        // StateManager calls new listeners back at once, so this triggers one full redraw before
        // any presets are loaded.
        stateManager.addListener(enabled -> onStateChanged(enabled));
        virtualizerManager.addListener(enabled -> onVirtualizerChanged(enabled));
        bassBoosterManager.addListener(enabled -> onBassBoosterChanged(enabled));
        equalizerManager.addPresetListener(new EqualizerManager.PresetListener() {
            @Override
            public void onPresetSelected(EqualizerPreset preset) {
                updateVerticalWidget();
                updateNotification();
            }

            @Override
            public void onPresetRemoved(EqualizerPreset preset) {
                updateVerticalWidget();
            }

            @Override
            public void onPresetUpdated(EqualizerPreset preset) {
                updateVerticalWidget();
            }
        });
        // Notification channels exist only from Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        startForegroundNotification();
        // Loaded last so the selection events it fires reach the listeners registered above and
        // redraw the widget and notification.
        equalizerManager.load();
    }

    public interface ServiceCloseListener {
        void onClose();
    }

    public class LocalBinder extends Binder {
        public EqualizerAppService getService() {
            return EqualizerAppService.this;
        }
    }
}
