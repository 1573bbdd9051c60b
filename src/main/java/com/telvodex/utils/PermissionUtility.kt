/*
 * Checks groups of runtime permissions through the support library, each group with its own
 * request code. That code lets onRequestPermissionsResult tell the camera request from the
 * location request.
 */
package com.telvodex.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Each check returns true when every permission is granted; otherwise it requests the missing
 * ones and returns false. The result arrives in the activity's onRequestPermissionsResult.
 */
class PermissionUtility {
    companion object {
        const val REQUEST_CAMERA_PERMISSION = 100
        const val REQUEST_LOCATION_PERMISSION = 102

        fun checkCameraPermission(activity: Activity): Boolean =
                check(activity, REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fun checkLocationPermission(activity: Activity): Boolean =
                check(activity, REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        private fun check(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
            // Keeps only the permissions not yet granted. For example, CAMERA granted and
            // WRITE_EXTERNAL_STORAGE not leaves just the storage permission.
            val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            if (missing.isEmpty()) return true
            // Only the missing permissions are requested. The request is asynchronous, so false
            // here means "not yet granted", not "denied".
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
            return false
        }
    }
}
