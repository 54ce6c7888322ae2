package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MHExceptionUtil {

    /**
     * The throwable's stack trace with its causes, as printed; "" for null.
     */
    @NonNull
    public static String getStackTraceString(@Nullable Throwable throwable) {
        // Null gives "" so a caller can log or join the result without a check.
        return throwable == null ? "" : SundryUtil.stackTraceToString(throwable);
    }
}
