/*
 * Wraps the AndroidX calls for a single runtime permission: needsPermission reports whether it
 * still lacks a grant, and requestPermission asks for it on an activity, so a caller can check
 * first and request only when needed.
 */
package com.dravivia.doorbell.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtil {


    companion object {

        private val permissions = arrayOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO
        )

        // Returns true when the permission is not granted
        fun  needsPermission(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED
        }
        fun  requestPermission(context: Activity, permission: String) {
            // The answer reaches the activity's onRequestPermissionsResult with request code 17,
            // which that handler must match to tell this request apart.
            ActivityCompat.requestPermissions(context, arrayOf(permission), 17)
        }
    }

}
