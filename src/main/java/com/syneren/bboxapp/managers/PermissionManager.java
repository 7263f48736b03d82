/*
 * Static checks that report whether the app currently holds the storage-read permission or the
 * camera permission.
 */
package com.syneren.bboxapp.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionManager {
    public static boolean checkPermissionReadExternalStorage(Context context){
        // Below Android M (API 23) this returns false without asking the system; from M on it
        // reports the runtime grant state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
     return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
        }
        else return false;
    }
    public static boolean checkPermissionCamera(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        }
        else return false;
    }
}
