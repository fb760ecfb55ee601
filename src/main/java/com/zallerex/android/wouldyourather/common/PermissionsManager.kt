/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE runtime permission for an activity. The answer to
 * a request comes back to that activity's onRequestPermissionsResult under
 * STORAGE_PERMISSION_CODE.
 */
package com.zallerex.android.wouldyourather.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zallerex.android.wouldyourather.features.STORAGE_PERMISSION_CODE

class PermissionsManager {
    companion object {
        fun hasStoragePermissions(activity: Activity): Boolean =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        fun getStoragePermission(activity: Activity) {
            // Returns at once; the grant or denial arrives later, in a callback.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION_CODE)
        }
    }
}
