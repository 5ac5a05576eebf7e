/*
 * Stand-in for the maker's store helper, which cannot be had: opens an app's store page.
 */
package common.core.utils.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {

    public static void openAppPage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
