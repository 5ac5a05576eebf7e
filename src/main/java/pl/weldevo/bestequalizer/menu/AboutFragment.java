/*
 * Shows a static about screen whose four tappable views each open a web address. onCreateView
 * inflates the layout and attaches the handlers; each handler reads its address from a string
 * resource and passes it to openUrl, which hands it to LinkUtils together with the host activity.
 */
package pl.weldevo.bestequalizer.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.weldevo.bestequalizer.R;
import pl.weldevo.core.utils.LinkUtils;

public class AboutFragment extends Fragment {

    private void onLinkedInClick(View view) {
        openUrl(getString(R.string.linkedin_url));
    }

    /**
     * All four handlers go through this method, so a change to how links open only needs to be
     * made here; the host activity is read at click time, not stored.
     */
    private void openUrl(String url) {
        LinkUtils.openUrl(getActivity(), url);
    }

    private void onWebsiteClick(View view) {
        openUrl(getString(R.string.www_url));
    }

    private void onFacebookClick(View view) {
        openUrl(getString(R.string.facebook_url));
    }

    private void onYoutubeClick(View view) {
        openUrl(getString(R.string.youtube));
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        view.findViewById(R.id.weldevo).setOnClickListener(this::onWebsiteClick);

        view.findViewById(R.id.facebook).setOnClickListener(this::onFacebookClick);

        view.findViewById(R.id.youtube).setOnClickListener(this::onYoutubeClick);

        view.findViewById(R.id.linkedin).setOnClickListener(this::onLinkedInClick);

        return view;
    }
}
