/*
 * Keys and values shared between widget click intents and EqualizerAppService. REMOTE_VIEW_ACTION
 * is both the intent action and the extra key whose value is one of the click constants.
 */
package pl.weldevo.bestequalizer.data;

public interface CommunicationHelper {
    String GLOBAL_STATE_CLICK = "GLOBAL_STATE_CLICK";
    String BASS_BOOSTER_STATE_CLICK = "BASS_BOOSTER_STATE_CLICK";
    String VIRTUALIZER_STATE_CLICK = "VIRTUALIZER_STATE_CLICK";
    String ENTER_APP_CLICK = "ENTER_APP_CLICK";
    String PRESET_ITEM_CLICK = "PRESET_ITEM_CLICK";
    String PRESET_INDEX = "PRESET_INDEX";
    String REMOTE_VIEW_ACTION = "pl.weldevo.bestequalizer.REMOTE_VIEW_ACTION";
    String WIDGET_ENABLED = "WIDGET_ENABLED";
    String CLOSE_SERVICE_CLICK = "CLOSE_SERVICE_CLICK";
}
