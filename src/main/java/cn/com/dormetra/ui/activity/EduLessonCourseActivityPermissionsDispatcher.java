/*
 * Checks camera, audio-recording and external-storage permissions for EduLessonCourseActivity,
 * requests them under code 1 when any is missing, and routes the result to the activity's granted,
 * never-ask-again or denied handler.
 */
package cn.com.dormetra.ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EduLessonCourseActivityPermissionsDispatcher {
    private static final String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private EduLessonCourseActivityPermissionsDispatcher() {
    }

    static void requestPermissionsWithCheck(EduLessonCourseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, permissions, 1);
        }
    }

    /**
     * If every result is granted, the activity's granted handler runs; if none of the permissions
     * calls for a rationale any more, the result is treated as never-ask-again; otherwise it
     * counts as a plain denial.
     */
    static void onRequestPermissionsResult(EduLessonCourseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                    target.handlePermissionNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
            default:
        }
    }
}
