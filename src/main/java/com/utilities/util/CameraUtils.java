/*
 * Checks camera support in two ways: one asks the package manager for the camera hardware feature,
 * the other looks for any activity that handles the image capture intent.
 */
package com.utilities.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.util.List;

public class CameraUtils {

	/** Check if this device has a camera */
	public static boolean hasHardwareCamera(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/** Check if exists a camera app installed */
	public static boolean hasCameraApp(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MATCH_DEFAULT_ONLY keeps only activities that can answer an implicit startActivity call.
		List<ResolveInfo> apps = pm.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return (apps.size() > 0);
	}
}
