/*
 * Runs AppMainActivity's navigateUp only when the camera, audio-recording and external-storage
 * write permissions are all held. Otherwise it requests all three under request code 0.
 * onRequestPermissionsResult maps the results for that code to navigateUp,
 * handlePermissionNeverAskAgain or handlePermissionDenied.
 */
package cn.com.dormetra.ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AppMainActivityPermissionsDispatcher {
    private static final String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private AppMainActivityPermissionsDispatcher() {
    }

    static void requestPermissionsWithCheck(AppMainActivity target) {
        if((PermissionUtils.hasSelfPermissions(target, permissions))) {
            target.navigateUp();
        } else {
            ActivityCompat.requestPermissions(target, permissions, 0);
        }

    }

    static void onRequestPermissionsResult(AppMainActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 0:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.navigateUp();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                    target.handlePermissionNeverAskAgain();
                } else {
                    target.handlePermissionDenied();
                }
            default:
        }
    }
}
