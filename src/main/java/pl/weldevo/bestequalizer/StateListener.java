/*
 * Callback that reports a single on or off state change.
 */
package pl.weldevo.bestequalizer;

public interface StateListener {
    void onStateChanged(boolean enabled);
}
