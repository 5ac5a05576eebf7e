/*
 * Holds the view lookups for MoreApps: the constructor finds each of the eight ad ImageViews in
 * the inflated layout and writes them into the fragment's fields, and unbind clears those fields
 * again. The binding keeps a reference to the fragment in target until unbind, which can succeed
 * only once.
 */
package pl.weldevo.bestequalizer.menu;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.bestequalizer.R;

public class MoreApps_ViewBinding implements Unbinder {
    private MoreApps target;

    public MoreApps_ViewBinding(MoreApps target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view is not an ImageView;
        // the quoted text names the field in that error message.
        target.ads1 = Utils.findRequiredViewAsType(source, R.id.ads1, "field 'ads1'", ImageView.class);
        target.ads2 = Utils.findRequiredViewAsType(source, R.id.ads2, "field 'ads2'", ImageView.class);
        target.ads3 = Utils.findRequiredViewAsType(source, R.id.ads3, "field 'ads3'", ImageView.class);
        target.ads4 = Utils.findRequiredViewAsType(source, R.id.ads4, "field 'ads4'", ImageView.class);
        target.ads5 = Utils.findRequiredViewAsType(source, R.id.ads5, "field 'ads5'", ImageView.class);
        target.ads6 = Utils.findRequiredViewAsType(source, R.id.ads6, "field 'ads6'", ImageView.class);
        target.ads7 = Utils.findRequiredViewAsType(source, R.id.ads7, "field 'ads7'", ImageView.class);
        target.ads8 = Utils.findRequiredViewAsType(source, R.id.ads8, "field 'ads8'", ImageView.class);
    }

    @Override
    public void unbind() {
        MoreApps target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ads1 = null;
        target.ads2 = null;
        target.ads3 = null;
        target.ads4 = null;
        target.ads5 = null;
        target.ads6 = null;
        target.ads7 = null;
        target.ads8 = null;
    }
}
