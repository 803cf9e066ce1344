/*
 * Checks the AppUtils, ShareUtils and FilePathResolver helpers directly against the Robolectric
 * application. The tests cover calendar-day arithmetic, the preference-backed ad gates and
 * counters, the listing of saved pictures, and resolving file paths from Uris. Preferences persist
 * between calls within a test, so the counter assertions depend on the exact order of calls.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.*;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dayDifferenceCountsCalendarDaysAcrossClockChanges() {
        TimeZone zone = TimeZone.getDefault();
        // Uses a zone with daylight saving, where the second and third spans each cross a 23-hour
        // and a 25-hour day, yet each must still count 2.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(8, AppUtils.getDayDifference("2015-12-31", "2016-01-08"));
            assertEquals(2, AppUtils.getDayDifference("2024-03-09", "2024-03-11"));
            assertEquals(2, AppUtils.getDayDifference("2024-11-02", "2024-11-04"));
            assertEquals(-1, AppUtils.getDayDifference("2024-01-02", "2024-01-01"));
            // Unparseable input gives 0 rather than an exception, and convertDateFormat returns
            // such input unchanged.
            assertEquals(0, AppUtils.getDayDifference("never", "2024-01-01"));
            assertEquals("2016-01-31", AppUtils.convertDateFormat("31-01-2016", "dd-MM-yyyy", "yyyy-MM-dd"));
            assertEquals("never", AppUtils.convertDateFormat("never", "dd-MM-yyyy", "yyyy-MM-dd"));
        } finally {
            // Restores the default zone so that later tests in the same JVM see the original.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Each round refreshes the state, counts one request and then asks whether an interstitial is
     * due, giving one flag per request.
     */
    private List<Boolean> interstitialsDue(int requests) {
        List<Boolean> due = new ArrayList<>();
        for (int i = 0; i < requests; i++) {
            AppUtils.refreshInterstitialState(app);
            AppUtils.increaseInterstitialCount(app);
            due.add(AppUtils.canShowInterstitial(app));
        }
        return due;
    }

    @Test
    public void adsAreGatedAndCountersFallDueOnTheThirdRequest() {
        // Fresh preferences mean ads are on, the user is neither premium nor ad-free, and the
        // banner provider is 1.
        assertTrue(AppUtils.isAdEnabled(app));
        assertFalse(AppUtils.isPremiumUser(app) || AppUtils.isAdFree(app));
        assertEquals(1, AppUtils.getBannerAdProvider(app));
        AppUtils.setPreference(app, AppConstants.PREF_ADS_ENABLED, false);
        assertFalse(AppUtils.canShowAds(app));

        // An interstitial falls due on every third request, that is on requests 3 and 6.
        assertEquals(Arrays.asList(false, false, true, false, false, true), interstitialsDue(6));
        AppUtils.saveString(app, AppConstants.PREF_INTERSTITIAL_DATE, "2000-01-01");
        // After an old stored date, the third of three further requests is still the due one.
        assertEquals(Arrays.asList(false, false, true), interstitialsDue(3));

        List<Boolean> navigation = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            AppUtils.increaseNavigationCount(app);
            navigation.add(AppUtils.canShowNavigationAd(app));
        }
        // Navigation ads fall due at the third count and stay due at the fourth, until the count
        // is reset.
        assertEquals(Arrays.asList(false, false, true, true), navigation);
        AppUtils.resetNavigationCount(app);
        assertFalse(AppUtils.canShowNavigationAd(app));
    }

    @Test
    public void savedImagesAreThePicturesInTheAppFolderNewestFirst() throws Exception {
        // Starts from an empty app folder, so the list below holds only the files written here.
        TestSupport.resetAppFolder();
        File folder = new File(ShareUtils.appFolderPath);
        assertTrue(ShareUtils.appFolderPath.endsWith("/"));
        assertTrue(AppUtils.getSavedFrames().isEmpty());
        assertEquals(folder.getAbsolutePath(), AppUtils.getAppFolderPath(app, true));
        String[] names = {"old.png", "mid.JPG", "new.jpeg", "notes.txt", "temp.png", "stickers/s.png"};
        for (int i = 0; i < names.length; i++) {
            // Each file is one minute newer than the one before it, in array order.
            TestSupport.writePicture(new File(folder, names[i]), 0xFF0000FF).setLastModified(1_000_000_000_000L + i * 60000L);
        }
        List<String> found = new ArrayList<>();
        for (FrameItem item : AppUtils.loadSavedImages()) {
            found.add(new File(item.imagePath).getName());
        }
        // Only png, jpg and jpeg files directly in the folder count, with the extension matched
        // regardless of case, and the newest comes first. notes.txt, the file in stickers and
        // temp.png are left out.
        assertEquals(Arrays.asList("new.jpeg", "mid.JPG", "old.png"), found);
    }

    @Test
    public void pathsResolveFromFileAndContentUris() {
        String photo = "/storage/DCIM/my photo.jpg";
        assertEquals(photo, FilePathResolver.getPath(app, Uri.fromFile(new File(photo))));
        Uri media = Uri.parse("content://gallery.example/images/7");
        // Registers a one-row cursor whose DATA column holds the path, so the content Uri resolves
        // through a query.
        shadowOf(app.getContentResolver()).setCursor(media, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return column.equals(MediaStore.MediaColumns.DATA) ? 0 : -1; }

            @Override public boolean moveToFirst() { return true; }

            @Override public String getString(int column) { return photo; }

            @Override public void close() { }
        });
        assertEquals(photo, FilePathResolver.getPath(app, media));
        // A Uri that is neither a file nor a content Uri resolves to null.
        assertNull(FilePathResolver.getPath(app, Uri.parse("https://example.com/a.jpg")));
    }
}
