package com.telvilix.dm;

/**
 * Takes the value of one key of the device-management (dm) config. DeviceManager registers the
 * handlers with DmDispatcher, which hands each key of a fetched config to the handlers registered
 * for it, after the value has been stored in MHDmPreference.
 */
public interface DMHandler {
    /**
     * The dm key this handler takes; a handler with a null key is not registered.
     */
    String getKey();

    /**
     * @param value    the key's value, trimmed ("" when the config gives none)
     * @param override true when dm forces the value over the device's own setting
     */
    void handle(String value, boolean override);
}
