/*
 * Schedules its own removal 1500 ms after its view is made, and cancels that schedule when the
 * view is destroyed.
 */
package pl.weldevo.bestequalizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Covers the main screen while the service connects, then takes itself away.
 */
public class SplashFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assumes the host is MainActivity; if this ran while detached, getActivity would return null.
     */
    private final Runnable removeSelf = () -> ((MainActivity) getActivity()).removeFragment(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler.postDelayed(removeSelf, 1500);
        return inflater.inflate(R.layout.splash_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a pending removal could fire after the view is gone.
        handler.removeCallbacks(removeSelf);
    }
}
