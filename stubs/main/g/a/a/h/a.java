/*
 * Stand-in for the maker's base activity from its ads and billing library, which cannot be had.
 * Its billing part answers unpaid: ads show and no-ads is never bought.
 */
package g.a.a.h;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class a extends AppCompatActivity {
    private final Billing billing = new Billing();

    /**
     * Whether ads show: only while no-ads is not bought.
     */
    public boolean H() {
        return !billing.noAds;
    }

    public Billing I() {
        return billing;
    }

    public abstract g.a.b.c.e_2 g();

    /**
     * Hide the ads container
     */
    public abstract void h();

    /**
     * Show the ads container
     */
    public abstract void l();

    @Override
    protected void onStart() {
        super.onStart();
        I().s().j(false, noAds -> {
            if (noAds) {
                h();
            } else {
                l();
            }
            return Unit.INSTANCE;
        });
    }

    public static class Billing {
        private boolean noAds;

        public Billing s() {
            return this;
        }

        /**
         * Calls back with the no-ads state; unpaid here, so false.
         */
        public void j(boolean refresh, Function1<Boolean, Unit> callback) {
            callback.invoke(noAds);
        }
    }
}
