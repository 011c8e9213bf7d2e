/*
 * Requests the runtime permissions named in the "permissions" string-array extra and logs
 * everything into one text view. It first lists the requested names, then, when the system
 * answers, writes each permission's grant result and whether a rationale should be shown.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

// ================================================================
public class PermissionActivity extends Activity
// ================================================================
{
    // views
    //
    TextView outputView;

    String[] permissions;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // output view
        //
        outputView = new TextView(this);
        outputView.setBackgroundColor(0xFFeeeeee);
        outputView.setTextColor(Color.BLACK);
        outputView.setTextSize(17);
        setContentView(outputView);

        // get requested permissions
        //
        Intent intent = getIntent();
        // The extra is required.
        permissions = intent.getStringArrayExtra("permissions");

        for (var i=0; i<permissions.length; i++) outputView.append(permissions[i]+"\n");
        outputView.append("\n");

        // The answer arrives later in onRequestPermissionsResult, which does not check the request
        // code.
        requestPermissions(permissions, 9999);
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // this is called after user has granted/rejected permissions
        //
        outputView.append("\n");
        // grantResults[i] belongs to permissions[i]. If the user interaction is cancelled, both
        // arrays can be empty and nothing is appended.
        for (var i=0; i<permissions.length; i++)
        {
            outputView.append(permissions[i]+"\n");

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) outputView.append("Permission granted.\n");
            else outputView.append("Permission NOT granted.\n");

            // This returns true only after an earlier denial without "don't ask again". It returns
            // false when the permission was never denied or was permanently denied.
            if (shouldShowRequestPermissionRationale(permissions[i])) outputView.append("Show Rationale.\n");
            else outputView.append("Do not show Rationale.\n");

            outputView.append("\n");
        }
    }
}
