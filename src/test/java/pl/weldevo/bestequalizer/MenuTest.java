/*
 * Checks the settings menu and its subscreens on the live app. Each test starts from the open
 * menu, clicks views and idles so fragment transactions and posted work run. Screens are read from
 * the fragments placeholder, and links are checked through the intents the activity started.
 * Native graphics mode lets the More apps icons be checked by real pixel colours.
 */
package pl.weldevo.bestequalizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pl.weldevo.bestequalizer.menu.AboutFragment;
import pl.weldevo.bestequalizer.menu.MenuFragment;
import pl.weldevo.bestequalizer.menu.MoreApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openMenu() {
        AppHost.startService();
        controller = AppHost.launch();
        activity = controller.get();
        // Every test begins with the menu already shown.
        click(R.id.settings_button);
    }

    @Test
    public void menuRatesResetsAdsAndOpensMoreAppsAndAbout() {
        click(R.id.rateUsImageView);
        // Rate us opens this app's store page.
        assertOpened("market://details?id=pl.weldevo.bestequalizer");

        SharedPreferences ads = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE);
        ads.edit().putBoolean("personalized", true).commit();
        click(R.id.resetAdsPreferencesImageView);
        // Reset empties ads_preferences entirely, not only the key written above.
        assertTrue(ads.getAll().isEmpty());

        click(R.id.moreAppsImageView);
        assertTrue(shown() instanceof MoreApps);
        back();
        assertTrue(shown() instanceof MenuFragment);

        click(R.id.aboutUsImageView);
        assertTrue(shown() instanceof AboutFragment);
        back();
        assertTrue(shown() instanceof MenuFragment);
    }

    @Test
    public void moreAppsShowsTheListedIconsInOrderAndOpensTheirPages() throws InterruptedException {
        click(R.id.moreAppsImageView);
        int[] slots = {R.id.ads1, R.id.ads2, R.id.ads3, R.id.ads4, R.id.ads5, R.id.ads6, R.id.ads7, R.id.ads8};
        // the colours of the listed apps' icons in assets
        int[] icons = {Color.parseColor("#6a1b9a"), Color.parseColor("#ef6c00"), Color.parseColor("#2e7d32")};
        for (int i = 0; i < icons.length; i++) {
            // The first three slots get the listed apps' icons in order; the pixel 4 rows from the
            // top, in the middle column, is compared.
            Bitmap icon = waitForIcon(activity.findViewById(slots[i]));
            assertEquals(icons[i], icon.getPixel(icon.getWidth() / 2, 4));
        }
        // Slots 4 to 8 stay empty because only three apps are listed.
        for (int i = icons.length; i < slots.length; i++) {
            assertNull(((ImageView) activity.findViewById(slots[i])).getDrawable());
        }

        click(R.id.ads2);
        // Slot 2 opens the second listed app's store page.
        assertOpened("market://details?id=com.example.radio");
    }

    @Test
    public void aRotationOnMoreAppsKeepsTheWayBackToTheMenu() {
        click(R.id.moreAppsImageView);
        controller.recreate();
        // activity is refreshed to the rebuilt instance, since the helpers read it.
        activity = controller.get();
        AppHost.idle();
        back();
        // The back stack survives recreation, so back still returns to the menu.
        assertTrue(shown() instanceof MenuFragment);
    }

    @Test
    public void aboutOpensEachAddressInABrowser() {
        click(R.id.aboutUsImageView);
        int[] icons = {R.id.weldevo, R.id.facebook, R.id.youtube, R.id.linkedin};
        int[] addresses = {R.string.www_url, R.string.facebook_url, R.string.youtube, R.string.linkedin_url};
        for (int i = 0; i < icons.length; i++) {
            click(icons[i]);
            // Each icon's address comes from the matching string resource.
            assertOpened(activity.getString(addresses[i]));
        }
    }

    /**
     * Glide decodes on its own threads and sets the icon on the main looper.
     */
    private static Bitmap waitForIcon(ImageView slot) throws InterruptedException {
        // Up to 100 tries of 50 ms, about 5 s in all, idling after each sleep so Glide's result is
        // set on the main thread.
        for (int tries = 0; tries < 100 && !(slot.getDrawable() instanceof BitmapDrawable); tries++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        // If no bitmap arrives, the cast gives null and getBitmap throws NullPointerException;
        // another drawable type throws ClassCastException.
        return ((BitmapDrawable) slot.getDrawable()).getBitmap();
    }

    private void assertOpened(String address) {
        // Each call takes the next started intent from the queue, so checks run in launch order;
        // with none left, the result is null and a NullPointerException follows.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling lets the click's fragment transaction and posted work run.
        AppHost.idle();
    }

    private void back() {
        activity.onBackPressed();
        AppHost.idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_placeholder);
    }
}
