/*
 * Holds a single instance built through a nested holder class; building it fetches the
 * IPCCameraDbInfoPersistence singleton and keeps it in persistence.
 */
package com.telvilix.mhsdk.video;

import android.support.annotation.Nullable;

public class IPCCameraIDbInfoFactory {

    private IPCCameraIDbInfoFactory() {
        ensurePersistence();
    }

    private static class SingletonInstance {
        private static final IPCCameraIDbInfoFactory INSTANCE = new IPCCameraIDbInfoFactory();
    }

    @Nullable
    private IPCCameraDbInfoPersistence persistence;

    /**
     * Returns early once set, so repeated calls fetch the instance only once.
     */
    void ensurePersistence() {
        if (persistence != null) {
            return;
        }
        persistence = IPCCameraDbInfoPersistence.getInstance();
    }

}
