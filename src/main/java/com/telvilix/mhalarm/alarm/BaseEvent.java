package com.telvilix.mhalarm.alarm;

/**
 * An event: a single occurrence, reported once to /dm/event.
 */
public abstract class BaseEvent extends BaseAlarmOrEvent {

    protected BaseEvent(int eventId) {
        super(eventId);
    }

    /**
     * Subclasses fill in the keys and general parts here; getKeyBean and getGeneralBean only pass
     * them on.
     */
    public abstract JsonBean getKeys();

    public abstract JsonBean getGeneral();

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    @Override
    public JsonBean getGeneralBean() {
        return getGeneral();
    }

    @Override
    public String toString() {
        // Used for logs, e.g. "Event,10005".
        return "Event," + id;
    }
}
