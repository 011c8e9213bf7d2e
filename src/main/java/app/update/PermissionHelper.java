package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Collects the runtime permissions an activity needs and asks Android for
 * those not granted yet. The activity hands the answer (its
 * onRequestPermissionsResult) to handleResult.
 */
public class PermissionHelper {
	public static final int REQUEST_CODE = 9000;

	final Activity activity;
	final ArrayList<String> permissions = new ArrayList<String>();
	String language = "English";

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void add(String permission) {
		permissions.add(permission);
	}

	public boolean isGranted(String permission) {
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the added permissions that are not granted yet.
	 * Returns how many were missing: 0 when all are granted.
	 */
	public int request() {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions)
			if (!isGranted(permission))
				missing.add(permission);
		if (missing.size() > 0)
			activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		return missing.size();
	}

	/**
	 * Returns true when all the requested permissions were granted. Otherwise
	 * shows the message; when a required one was denied, its button asks again.
	 */
	public boolean handleResult(String message, String[] permissions, int[] grantResults, boolean denied) {
		boolean granted = true;
		for (int i = 0; i < grantResults.length; i++)
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				granted = false;
		if (granted)
			return true;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		if (denied) {
			String label = language.equals("Deutsch") ? "Erneut anfragen" : "Ask again";
			builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					request();
				}
			});
		} else {
			builder.setPositiveButton("OK", null);
		}
		builder.show();
		return false;
	}

	/** The user declined to be asked: the activity closes. */
	public void cancel() {
		activity.finish();
	}
}
