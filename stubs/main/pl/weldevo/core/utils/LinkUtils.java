/*
 * Stand-in for the maker's link helper, which cannot be had: opens an address in a browser.
 */
package pl.weldevo.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
