package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.cyratia.widgets.DataView;

import util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class sTracksActivityTest {

    /**
     * Granted before the start in the first test, so no request appears and the splash goes
     * straight on.
     */
    static final String[] PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT };

    // the update check and the services look for this machine only; with the version saved,
    // as after an earlier start, since a first start resets the settings
    static void localHosts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("version_code", AppUtils.getVersionCode(RuntimeEnvironment.getApplication()))
                .putString("server_host", "127.0.0.1").putString("developer_host", "127.0.0.1")
                .putString("xserver_host", "127.0.0.1").commit();
        // Each host option also gets a system property pointing at this machine.
        for (String host : sTracksRoot.xServerHostOptions) System.setProperty("stracks.host." + host, "127.0.0.1");
    }

    // the splash spins 1.8 s (+ 0.5 s offset), then initActivity/initLayout run 0.5 s later
    static void passSplash() {
        // 4 s covers the 2.8 s (1.8 + 0.5 + 0.5) until the layout is in place, with room to spare.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    static void assertMainScreen(sTracksActivity activity) {
        // The splash page is hidden once the main screen is up.
        assertEquals(View.GONE, activity.homePage.getVisibility());
        assertEquals(View.VISIBLE, activity.pagerLocked.getVisibility());
        // Five pages show; index 2 is not among those checked to sit in the pager.
        assertEquals(5, activity.countVisiblePages());
        // the pager holds the visible pages: data 1 and 2, the map, the satellites, the altitudes
        for (int page : new int[] { 0, 1, 3, 4, 5 })
            assertSame(activity.pagerLocked, activity.pageViews[page].getParent());

        // the first data page: ten fields, labelled by their field types
        ViewGroup rows = activity.pageLayouts[0];
        assertNotNull(rows);
        // Row 0 and row 1 each start with a field: total time, then distance.
        DataView time = (DataView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        DataView distance = (DataView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals("Total Time", time.getContentDescription());
        assertEquals("Distance", distance.getContentDescription());
    }

    @Test
    public void startWithThePermissionsShowsThePagesAndTheFirstDataPage() {
        localHosts();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        // Right after setup the splash still shows.
        assertEquals(View.VISIBLE, activity.homePage.getVisibility());

        passSplash();

        assertMainScreen(activity);
        assertEquals(0, activity.currentPage);
    }

    @Test
    public void startWithoutThePermissionsAsksForThemAndGoesOnOnceGranted() {
        localHosts();
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        passSplash();

        // the splash stays while Android asks
        assertEquals(View.VISIBLE, activity.homePage.getVisibility());
        // The activity asked for the permissions once the splash had passed.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Granting on the application as well keeps later permission checks passing; the callback
        // alone grants nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The callback Android would make, with every permission granted.
        activity.onRequestPermissionsResult(9000, asked, granted);
        // Runs the work the callback posted before the screen is checked.
        ShadowLooper.idleMainLooper();

        assertMainScreen(activity);
    }
}
