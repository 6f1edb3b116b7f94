/*
 * Drives RedAppWallpaper under Robolectric and checks what a launch or a button writes to the
 * preferences file named by the version code, to the database node VC<versionCode>, to the
 * wallpaper shadow and to Downloads. Before each test the node's value is removed, so a launch
 * finds remote settings only when the test stores an AdConfig there first. Within one test,
 * successive start() calls share those preferences and AdManager's static state, which is how
 * launch counters build up. Every launch waits for the decoded preview before any assertion runs.
 */
package com.belvalix.wallpaper.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.firebase.database.a;
import com.google.firebase.database.b;
import com.google.firebase.database.e;
import com.google.firebase.database.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RedAppWallpaperTest {
    /**
     * The path the app reads its remote AdConfig from; an AdConfig stored here before start() is
     * what that launch picks up.
     */
    e node;
    /**
     * The same file AdManager opens, with the same name and private mode, so the ad attempt
     * counter and the app's counters and c-prefixed settings can all be read from it.
     */
    SharedPreferences prefs;

    @Before
    public void clearNode() {
        // Builds /VC<versionCode> below the root and removes whatever is stored there, so that by
        // default a launch finds no remote settings and uses its bundled strings.
        String versionCode = RuntimeEnvironment.getApplication().getString(R.string.app_versionCode);
        node = e.QT().fl("VC" + versionCode);
        node.bg(null);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(versionCode, Context.MODE_PRIVATE);
    }

    static RedAppWallpaper start() throws InterruptedException {
        // setup() takes the activity through create, start and resume. The preview arrives later
        // through the main looper, so awaitPreview has to pump it before the views can be checked.
        RedAppWallpaper app = Robolectric.buildActivity(RedAppWallpaper.class).setup().get();
        Start.awaitPreview(app);
        return app;
    }

    static byte[] drawable(Activity activity, int id) throws Exception {
        // The raw bytes of a drawable resource; the tests compare them byte for byte with what was
        // set or saved, so the app has to copy the resource without re-encoding it.
        return activity.getResources().openRawResource(id).readAllBytes();
    }

    /**
     * An AdConfig shaped as the remote node would hold it. Only the ad type and percentDevice
     * change from test to test, and the fixed values (limits 3 and 2, interval 4) are what the
     * tests expect to find copied into the preferences.
     */
    static AdConfig remote(String adType, long percentDevice) {
        AdConfig config = new AdConfig();
        config.adType = adType;
        config.adKey = "remote-key";
        config.percentDevice = percentDevice;
        config.maxInADAllowed = 3;
        config.inADInterval = 4;
        config.maxInADAllowed2 = 2;
        config.applyForceAfter = 1;
        config.rateOrAd = "AD";
        config.otherAppControl = "publisher";
        config.publisherName = "Remote";
        return config;
    }

    @Test
    public void galleryHoldsBothArraysAndShowsThePreview() throws Exception {
        RedAppWallpaper app = start();
        Gallery gallery = app.findViewById(R.id.gallery);
        // Six thumbnails, and position 5 must come from rwapp6_small: images are numbered from 1
        // while gallery positions start at 0.
        assertEquals(6, gallery.getCount());
        ImageView last = (ImageView) gallery.getAdapter().getView(5, null, gallery);
        assertEquals(R.drawable.rwapp6_small, shadowOf(last.getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) app.findViewById(R.id.wallpaper)).getDrawable());
    }

    @Test
    public void setMakesTheSelectedImageTheWallpaper() throws Exception {
        RedAppWallpaper app = start();
        ((Gallery) app.findViewById(R.id.gallery)).setSelection(2);
        // Position 2 maps to the full-size rwapp3, with the same offset of one as the thumbnails.
        app.findViewById(R.id.setaw).performClick();
        assertArrayEquals(drawable(app, R.drawable.rwapp3), ShadowWallpaperManager.wallpaper);
        // One set raises both the per-launch setCount and the lifetime TotalsetCount, queues
        // RedDialog and leaves the dialog's message in congraMessage.
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
        assertEquals(1, prefs.getLong("setCount", 0));
        assertEquals(1, prefs.getLong("TotalsetCount", 0));
        assertEquals(RedDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your wallpaper is set successfully.", prefs.getString("congraMessage", null));
    }

    @Test
    public void saveCopiesTheDrawableToDownloads() throws Exception {
        RedAppWallpaper app = start();
        ((Gallery) app.findViewById(R.id.gallery)).setSelection(4);
        app.findViewById(R.id.saveaw).performClick();
        // Position 4 is expected at Downloads/<app_name>/rwapp5.jpg.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name) + "/rwapp5.jpg");
        assertArrayEquals(drawable(app, R.drawable.rwapp5), Files.readAllBytes(file.toPath()));
        // The saved file also has to be registered with the media store under its absolute path,
        // which is read from the first recorded insert.
        assertEquals(file.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals(1, prefs.getLong("saveCount", 0));
        assertEquals(1, prefs.getLong("TotalsaveCount", 0));
        assertEquals(RedDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your wallpaper is downloaded at Download/" + app.getString(R.string.app_name) + ".",
                prefs.getString("congraMessage", null));
        // The path's parent is now the saved image, a regular file, so ensureDirectory is expected
        // to return false.
        assertFalse(RedAppWallpaper.ensureDirectory(new File(file, "folder").getPath()));
    }

    @Test
    public void aFailedSaveIsNeitherCountedNorAnnounced() throws Exception {
        RedAppWallpaper app = start();
        // Puts a plain file where the app's folder would go, so the save cannot create its
        // directory.
        File notAFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name));
        notAFolder.getParentFile().mkdirs();
        assertTrue(notAFolder.createNewFile());
        app.findViewById(R.id.saveaw).performClick();
        // A default of -1 shows that the counter was reset to 0 at launch and then left alone by
        // the failed save.
        assertEquals(0, prefs.getLong("saveCount", -1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void everyStartResetsTheLaunchCountersAndStoresTheBundledSettings() throws Exception {
        // Seeds the state of an earlier launch. openCount 4 should become 5, the per-launch
        // counters should go back to 0, and TotalsetCount and the old cAdKey show which keys
        // survive a launch and which are overwritten.
        prefs.edit().putLong("openCount", 4).putLong("adshowncount", 2).putLong("adshowncount2", 1)
                .putLong("setCount", 3).putLong("saveCount", 3).putLong("countForceShown", 2)
                .putLong("TotalsetCount", 9).putString("cAdKey", "old").apply();
        RedAppWallpaper app = start();
        assertEquals(5, prefs.getLong("openCount", 0));
        for (String counter : new String[] {"adshowncount", "adshowncount2", "setCount", "saveCount", "countForceShown"}) {
            // A default of -1 tells a reset to 0 apart from a missing key.
            assertEquals(counter, 0, prefs.getLong(counter, -1));
        }
        assertEquals(9, prefs.getLong("TotalsetCount", 0));
        // With no remote node, the bundled string resources are copied into the c-prefixed keys,
        // with numbers parsed as longs.
        assertEquals(app.getString(R.string.cAdKey), prefs.getString("cAdKey", null));
        assertEquals(Long.parseLong(app.getString(R.string.cMaxInADAllowed)), prefs.getLong("cMaxInADAllowed", -1));
        assertEquals(app.getString(R.string.cPublisherName), prefs.getString("cPublisherName", null));
    }

    @Test
    public void storedRemoteSettingsReplaceTheBundledOnes() throws Exception {
        // A percentDevice of 100 and a non-empty type let the ad load. Each remote value then
        // replaces its bundled counterpart, and on a fresh preferences file this first launch
        // records openCount 2.
        node.bg(remote("interstitial", 100));
        start();
        assertEquals(2, prefs.getLong("openCount", 0));
        assertEquals("remote-key", prefs.getString("cAdKey", null));
        assertEquals(3, prefs.getLong("cMaxInADAllowed", 0));
        assertEquals(2, prefs.getLong("cMaxInADAllowed2", 0));
        assertEquals("publisher", prefs.getString("cOtherAppControl", null));
        assertTrue(AdManager.isLoaded());
    }

    @Test
    public void missingRemoteSettingsAreWrittenFromTheBundledOnes() throws Exception {
        RedAppWallpaper app = start();
        final AdConfig[] stored = new AdConfig[1];
        // Reads the node back after the launch. The listener runs from a post to the main looper,
        // so the looper must be idled before stored[0] is set.
        node.a(new l() {
            public void a(a snapshot) {
                stored[0] = snapshot.d(AdConfig.class);
            }

            public void c(b error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The launch wrote its bundled settings into the empty node.
        assertEquals(app.getString(R.string.cAdKey), stored[0].adKey);
        assertEquals(Long.parseLong(app.getString(R.string.cInADInterval)), stored[0].inADInterval);
    }

    @Test
    public void remotePercentDeviceOfZeroTurnsBothAdLimitsOff() throws Exception {
        // A percentDevice of 0 zeroes both ad limits, overriding the remote 3 and 2.
        node.bg(remote("interstitial", 0));
        start();
        assertEquals(0, prefs.getLong("cMaxInADAllowed", -1));
        assertEquals(0, prefs.getLong("cMaxInADAllowed2", -1));
    }

    @Test
    public void interstitialShowsAtTheIntervalthGalleryView() throws Exception {
        RedAppWallpaper app = start();
        Gallery gallery = app.findViewById(R.id.gallery);
        assertTrue(AdManager.isLoaded());
        assertEquals(0, prefs.getLong("adshowncount", -1));
        // Puts viewCount two below the interval. With an interval of 4, for example, it starts at
        // 2, the first getView takes it to 3 with no ad, and the second reaches 4 and shows one.
        app.viewCount = (int) prefs.getLong("cInADInterval", 0) - 2;
        gallery.getAdapter().getView(1, null, gallery);
        assertEquals(0, prefs.getLong("adshowncount", -1));
        gallery.getAdapter().getView(2, null, gallery);
        assertEquals(1, prefs.getLong("adshowncount", 0));
        assertEquals(1, prefs.getLong("Totaladshowncount", 0));
        // A shown interstitial reports not loaded afterwards, and the lifetime Totaladshowncount
        // rises along with adshowncount.
        assertFalse(AdManager.isLoaded());
    }

    @Test
    public void threeFailedLoadsStopFurtherLoads() throws Exception {
        // An empty ad type makes InterstitialAd.load throw, so each launch's load fails and
        // AdManager adds one to adAttemptCount.
        node.bg(remote("", 100));
        for (int launch = 1; launch <= 3; launch++) {
            RedAppWallpaper app = start();
            // The attempt count equals the launch number because the counter persists across
            // launches within the test.
            assertEquals(launch, AdManager.getAttemptCount(app));
            assertFalse(AdManager.isLoaded());
        }
        // With the node cleared, the bundled settings return, yet the fourth launch still loads no
        // ad once three loads have failed.
        node.bg(null);
        start();
        assertFalse(AdManager.isLoaded());
    }
}
