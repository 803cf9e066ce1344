/*
 * Drives the home screen's app list and the exit screen's grid against the test server, and checks
 * three things: each card loads its name and logo, a tap opens a store page for that app's
 * package, and back on home leads to the exit screen. A third test removes the active network and
 * checks that both screens show the offline toast and attach no adapter. It also checks that back
 * then finishes home without opening the exit screen.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Activity.ExitMoreApp;
import com.briroto.minnie.mouse.photoeditor.Activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    /**
     * Names expected by list position: position 1 must show the second name, position 2 the third.
     */
    private static final String[] NAMES = {"Sample App One", "Sample App Two", "Sample App Three"};

    @Before
    public void setUp() {
        // Starts the test server before every test; the offline test then cuts the network on the
        // device side only.
        TestSupport.startServer();
    }

    /**
     * Waits for the card at position to be bound and its logo drawable to load, checks the name,
     * then taps it. The tap must start an ACTION_VIEW intent whose data is the store details URL
     * built from packageName.
     */
    private static void assertOpensStoreLink(Activity screen, int position, String packageName) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.settleUntil(5000, () -> list.findViewHolderForAdapterPosition(position) != null));
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        ImageView logo = item.findViewById(R.id.item_logo);
        // The logo loads after the card is bound, so there is a second wait for the drawable, also
        // bounded at 5000.
        assertTrue(TestSupport.settleUntil(5000, () -> logo.getDrawable() != null));
        assertEquals(NAMES[position], ((TextView) item.findViewById(R.id.item_name)).getText().toString());
        item.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName, store.getDataString());
    }

    @Test
    public void homeIdeaListTapOpensTheAppsStoreLink() {
        Activity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensStoreLink(home, 1, "com.example.sample.two");
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View item = list.findViewHolderForAdapterPosition(1).itemView;
        TextView name = item.findViewById(R.id.item_name);
        // The name must have a real height and end inside the list's visible height, so the second
        // card's text is not cut off at the list's bottom edge.
        assertTrue(name.getHeight() > 0 && item.getTop() + name.getBottom() <= list.getHeight());
    }

    @Test
    public void backOnHomeOpensExitScreenWhoseGridTapOpensTheStoreLink() {
        Activity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), exit.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ExitMoreApp.class, exit).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.settleUntil(5000, () -> grid.getAdapter() != null));
        // Three columns with three apps means the grid fills a single row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertOpensStoreLink(screen, 2, "com.example.sample.three");
    }

    @Test
    public void offlineHomeAndExitScreenRequestNothingAndSayWhy() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline before any
        // request is made.
        shadowOf(network).setActiveNetworkInfo(null);
        String why = "Please cheked your internet connection!!";

        Activity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        TestSupport.settle(1000);
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // When offline, back only finishes home; no exit screen intent is queued.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Clears the toast record so the next assertion can only pass on a toast raised by the
        // exit screen itself.
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        TestSupport.settle(1000);
        assertNull(((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter());
    }
}
