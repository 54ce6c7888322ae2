package com.telvilix.mhsdk.boss;

/**
 * Hands MHCore the boss (feedback, QR code, dm config) service.
 */
public class BossUtil {

    /**
     * Nothing is cached here; every call asks MHBossService.getInstance() again.
     */
    public static MHBossService getService() {
        return MHBossService.getInstance();
    }
}
