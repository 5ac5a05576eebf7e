/*
 * Builds the menu screen: onCreateView inflates the layout and wires four image views to click
 * handlers. Three handlers forward to methods on the host MainActivity, while the ads-reset
 * handler calls the ads manager obtained from CoreFragment, so it is the only handler that does
 * not cast the host to MainActivity.
 */
package pl.weldevo.bestequalizer.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.bestequalizer.MainActivity;
import pl.weldevo.bestequalizer.R;
import pl.weldevo.core.fragment.CoreFragment;

public class MenuFragment extends CoreFragment {

    private void onResetAdsClick(View view) {
        getAdsManager().resetAdsPreferences();
    }

    /**
     * The cast requires the result of getActivity() to be a MainActivity. Any other host throws
     * ClassCastException.
     */
    private void onMoreAppsClick(View view) {
        ((MainActivity) getActivity()).showMoreApps();
    }

    /**
     * Carries the same MainActivity cast as onMoreAppsClick, as does onRateUsClick.
     */
    private void onAboutClick(View view) {
        ((MainActivity) getActivity()).showAboutFragment();
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    private void onRateUsClick(View view) {
        ((MainActivity) getActivity()).rateApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        // Each listener is a method reference, so the handlers receive the tapped view, but none
        // of them reads it.
        view.findViewById(R.id.rateUsImageView).setOnClickListener(this::onRateUsClick);

        view.findViewById(R.id.resetAdsPreferencesImageView).setOnClickListener(this::onResetAdsClick);

        view.findViewById(R.id.moreAppsImageView).setOnClickListener(this::onMoreAppsClick);

        view.findViewById(R.id.aboutUsImageView).setOnClickListener(this::onAboutClick);

        return view;
    }
}
