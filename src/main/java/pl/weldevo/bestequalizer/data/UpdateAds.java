/*
 * Fills a row of ImageViews with app icons listed in a bundled JSON asset. The asset is opened and
 * parsed by Gson into MoreAppsModel items. Each item's icon is loaded by Glide from an asset named
 * after its package plus ".png", and tapping the icon opens that package's store page through
 * StoreLauncher.
 */
package pl.weldevo.bestequalizer.data;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import common.core.utils.store.StoreLauncher;

public class UpdateAds {


    private static final String PNG = ".png";
    private static final String MOREAPPS_JSON = "moreapps.json";
    private static final String MOREAPPS_SAMSUNG_JSON = "moreapps_samsung.json";
    private static final String FILE_ANDROID_ASSET = "file:///android_asset/";

    /**
     * Always returns the general list name.
     */
    private static String getFileName() {
        return MOREAPPS_JSON;
    }

    /**
     * The caller must pass at least as many image views as there are apps; item i goes into
     * imageViews[i].
     */
    private static void loadLocalMoreApps(ImageView[] imageViews, Activity activity,
                                          List<MoreAppsModel> appList) {
        for (int i = 0; i < appList.size(); i++) {
            MoreAppsModel item = appList.get(i);
            String urlLink = FILE_ANDROID_ASSET + item.getPackageName() + PNG;
            Glide.with(activity).load(urlLink).into(imageViews[i]);
            // Each listener keeps its own loop item, so each icon opens its own package.
            imageViews[i].setOnClickListener(v -> StoreLauncher.openAppPage(activity, item.getPackageName()));
        }
    }

    public static void updateMoreApps(ImageView[] imageViews, Activity activity) {
        InputStreamReader inputStreamReader = null;
        Gson gson = new Gson();
        try {
            // If the asset cannot be opened, the stack trace is printed and the reader stays null,
            // so no views are touched.
            inputStreamReader = new InputStreamReader(activity.getAssets().open(getFileName()),
                                                      StandardCharsets.UTF_8);
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }

        if (inputStreamReader != null) {
            // A runtime-built ArrayList<MoreAppsModel> type lets Gson create MoreAppsModel
            // elements, not generic maps, despite type erasure.
            TypeToken<?> token =
                    TypeToken.getParameterized(ArrayList.class, MoreAppsModel.class);
            // The reader, and the asset under it, is closed whether parsing succeeds or throws.
            try (InputStreamReader reader = inputStreamReader) {
                List<MoreAppsModel> appList = gson.fromJson(reader, token.getType());
                loadLocalMoreApps(imageViews, activity, appList);
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }

}
