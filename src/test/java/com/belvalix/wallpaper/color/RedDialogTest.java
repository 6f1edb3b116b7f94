/*
 * Opens RedDialog from the intent that RedAppWallpaper queues after a set, then checks which image
 * and buttons it shows and what its yes and no buttons start or record in the preferences. Values
 * seeded before the launch, such as TotalsetCount or ratingCount, choose the branch: a rating
 * prompt, a forced rating prompt, or promotion of the publisher's other apps.
 */
package com.belvalix.wallpaper.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RedDialogTest {
    SharedPreferences prefs;

    @Before
    public void openPreferences() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.app_versionCode), Context.MODE_PRIVATE);
    }

    /** Starts the app, sets the wallpaper that many times and opens the dialog the last set asked for. */
    ActivityController<RedDialog> dialogAfterSets(int sets) throws Exception {
        // Keeps only the intent from the last set, so the dialog reflects the counters after that
        // many sets; with zero sets the intent stays null.
        RedAppWallpaper app = RedAppWallpaperTest.start();
        Intent intent = null;
        for (int i = 0; i < sets; i++) {
            app.findViewById(R.id.setaw).performClick();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(RedDialog.class, intent).setup();
    }

    /**
     * Clicks yes and returns the activity it started, or null if it started none.
     */
    static Intent yes(Activity dialog) {
        dialog.findViewById(R.id.btn_dia_yes).performClick();
        return shadowOf(dialog).getNextStartedActivity();
    }

    static int image(RedDialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.rate_5star_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void yesOpensThisAppsStorePageAndCountsTheRating() throws Exception {
        RedDialog dialog = dialogAfterSets(1).get();
        // With no recorded rating, the first dialog is the five-star prompt, and yes opens this
        // app's own store page by package name.
        assertEquals(R.drawable.common_img_5star, image(dialog));
        assertEquals("http://play.google.com/store/apps/details?id=com.belvalix.wallpaper.color",
                yes(dialog).getDataString());
        assertEquals(1, prefs.getLong("ratingCount", 0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void manySetsForceTheRatingPrompt() throws Exception {
        // A lifetime set count of 10 forces the prompt: the no button is hidden, yes is
        // re-centred, the showing is counted in countForceShown, and the small close button is
        // offered instead.
        prefs.edit().putLong("TotalsetCount", 10).apply();
        RedDialog dialog = dialogAfterSets(2).get();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dia_no).getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) dialog.findViewById(R.id.btn_dia_yes).getLayoutParams()).getRules();
        // A 0 in a rule slot means that rule is cleared.
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(1, prefs.getLong("countForceShown", 0));
        View close = dialog.findViewById(R.id.buttonCloseSmall);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void yesOnTheThirdForcedPromptStillRates() throws Exception {
        prefs.edit().putLong("TotalsetCount", 10).apply();
        // Each RedDialog built from the same intent counts one more forced showing, so three
        // builds leave countForceShown at 3, and yes still rates.
        Intent intent = dialogAfterSets(2).get().getIntent();
        Robolectric.buildActivity(RedDialog.class, intent).setup();
        RedDialog third = Robolectric.buildActivity(RedDialog.class, intent).setup().get();
        assertEquals(3, prefs.getLong("countForceShown", 0));
        assertEquals("http://play.google.com/store/apps/details?id=com.belvalix.wallpaper.color",
                yes(third).getDataString());
    }

    @Test
    public void withoutRatingYesPromotesThePublisherOrTheList() throws Exception {
        // Once a rating is recorded, the image switches to promotion. After one set, yes opens the
        // in-app list; after two sets, it opens the publisher's store page.
        prefs.edit().putLong("ratingCount", 1).apply();
        RedDialog odd = dialogAfterSets(1).get();
        assertEquals(R.drawable.common_img_publisher_apps, image(odd));
        assertEquals(RedApplicationListView.class.getName(), yes(odd).getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/developer?id=" + odd.getString(R.string.cPublisherName),
                yes(dialogAfterSets(2).get()).getDataString());
    }

    @Test
    public void listTapOpensTheTappedAppsStorePage() throws Exception {
        prefs.edit().putLong("ratingCount", 1).apply();
        RedApplicationListView list = Robolectric.buildActivity(RedApplicationListView.class,
                yes(dialogAfterSets(1).get())).setup().get();
        // The list holds two apps, and a tap at position 1 opens the second app's store page.
        assertEquals(2, list.getListAdapter().getCount());
        list.getListView().performItemClick(null, 1, 1);
        assertEquals("http://play.google.com/store/apps/details?id=com.belvalix.wallpaper.green",
                shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void noShowsTheDialogAdWithinItsLimitElseCloses() throws Exception {
        // With an ad loaded, no shows the interstitial and counts it, but the dialog stays open
        // until it returns from the ad; pausing and resuming then finishes it.
        ActivityController<RedDialog> controller = dialogAfterSets(1);
        RedDialog dialog = controller.get();
        assertTrue(AdManager.isLoaded());
        dialog.findViewById(R.id.btn_dia_no).performClick();
        assertFalse(AdManager.isLoaded());
        assertEquals(1, prefs.getLong("adshowncount2", 0));
        assertEquals(1, prefs.getLong("Totaladshowncount2", 0));
        assertFalse(dialog.isFinishing());
        controller.pause().resume();
        assertTrue(dialog.isFinishing());

        // Now that the interstitial has been used, a second no shows nothing, leaves adshowncount2
        // at 1 and finishes at once.
        RedDialog again = Robolectric.buildActivity(RedDialog.class, dialog.getIntent()).setup().get();
        again.findViewById(R.id.btn_dia_no).performClick();
        assertEquals(1, prefs.getLong("adshowncount2", 0));
        assertTrue(again.isFinishing());
    }
}
