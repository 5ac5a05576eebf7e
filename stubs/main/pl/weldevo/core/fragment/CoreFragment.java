/*
 * Stand-in for the maker's base fragment and its ads manager, which cannot be had. The ads
 * manager keeps its preferences in the "ads_preferences" file, and resetting clears them.
 */
package pl.weldevo.core.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class CoreFragment extends Fragment {

    public AdsManager getAdsManager() {
        return new AdsManager(requireContext());
    }

    public static class AdsManager {
        private final Context context;

        AdsManager(Context context) {
            this.context = context;
        }

        public void resetAdsPreferences() {
            context.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
