package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void requestsTheListedPermissionsAndShowsTheAnswers() {
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra("permissions", permissions);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();

        // The output lists each requested permission on its own line, followed by a blank line.
        assertEquals("android.permission.ACCESS_FINE_LOCATION\nandroid.permission.BLUETOOTH_SCAN\n\n", activity.outputView.getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks with request code 9999.
        assertEquals(9999, request.requestCode);

        // the user allows the location and denies the scan
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals("android.permission.ACCESS_FINE_LOCATION\nandroid.permission.BLUETOOTH_SCAN\n\n\n"
                + "android.permission.ACCESS_FINE_LOCATION\nPermission granted.\nDo not show Rationale.\n\n"
                + "android.permission.BLUETOOTH_SCAN\nPermission NOT granted.\nDo not show Rationale.\n\n",
                activity.outputView.getText().toString());
    }
}
