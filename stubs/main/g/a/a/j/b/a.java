/*
 * Stand-in for the maker's interstitial ad, which cannot be had: it loads and shows nothing.
 */
package g.a.a.j.b;

import android.app.Activity;

public class a {

    public a(Activity activity) {
    }

    public a a() {
        return this;
    }

    public void k() {
    }
}
