/*
 * Shows eight image slots that UpdateAds fills in. onCreateView inflates the layout, binds the
 * eight ImageView fields through ButterKnife, and hands them to UpdateAds.updateMoreApps as an
 * array; onDestroyView releases the binding.
 */
package pl.weldevo.bestequalizer.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pl.weldevo.bestequalizer.R;
import pl.weldevo.bestequalizer.data.UpdateAds;

public class MoreApps extends Fragment {

    @BindView(R.id.ads1)
    ImageView ads1;
    @BindView(R.id.ads2)
    ImageView ads2;
    @BindView(R.id.ads3)
    ImageView ads3;
    @BindView(R.id.ads4)
    ImageView ads4;
    @BindView(R.id.ads5)
    ImageView ads5;
    @BindView(R.id.ads6)
    ImageView ads6;
    @BindView(R.id.ads7)
    ImageView ads7;
    @BindView(R.id.ads8)
    ImageView ads8;

    /**
     * Set in onCreateView and consumed in onDestroyView; a second unbind on the same binding
     * throws, so the two calls must stay paired.
     */
    Unbinder unbinder;

    public MoreApps() {
    }

    public static MoreApps newInstance() {
        return new MoreApps();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_apps_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The array order, ads1 to ads8, is the order in which UpdateAds receives the slots.
        UpdateAds.updateMoreApps(new ImageView[]{ads1, ads2, ads3, ads4, ads5, ads6, ads7, ads8}, getActivity());

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
