/*
 * Checks the calls that touch the Android system under Robolectric. is_ble_on reads the default
 * Bluetooth adapter. checkPermission returns a code for which runtime permissions are still
 * missing. toSetPermission opens this app's details page in settings. showToast shows the given
 * text. exitApp finishes the running MainActivity. Permissions and started activities are read and
 * changed through the application's shadow.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Bluetooth state, permissions, toast and exit. */
public class SystemTest extends MeshRun {
    @Test
    public void bleOnFollowsTheAdapter() {
        // Robolectric's adapter switches state directly, so the second check proves the call reads
        // the adapter each time and does not cache the first answer.
        BluetoothAdapter.getDefaultAdapter().enable();
        assertEquals(true, call("is_ble_on").value);
        BluetoothAdapter.getDefaultAdapter().disable();
        assertEquals(false, call("is_ble_on").value);
    }

    @Test
    public void checkPermissionNamesWhatIsMissing() {
        // The value is not a count of missing permissions. With none granted it is 3; granting two
        // of the three moves it to 2, and granting the third moves it to 0.
        assertEquals(3, call("checkPermission").value);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(2, call("checkPermission").value);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(0, call("checkPermission").value);
    }

    @Test
    public void toSetPermissionOpensTheAppsSettings() {
        call("toSetPermission");
        // The settings screen is started from the application context, so the intent is read from
        // the application's shadow, not from an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.galnetia.mesh", intent.getDataString());
    }

    @Test
    public void showToastShowsTheMessage() {
        call("showToast", "message", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAppFinishesTheScreen() {
        // setup() takes the activity through create, start and resume. The screen must exist
        // before exitApp so the call has something to finish, and the assertion checks this same
        // instance.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(screen.get().isFinishing());
        call("exitApp");
        assertTrue(screen.get().isFinishing());
    }
}
