package com.telvilix.mhsdk.watch;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Watched values that tell their own changes to the info of the object that holds them.
 */
public class MHWatchableItem {

    /**
     * Builds the event of a change through the event class's (old, new) constructor, the one each
     * MHWatch4* event keeps for this.
     */
    public static WatchEvent createEvent(Class<? extends WatchEvent> eventClass, Class<?> valueType, Object oldValue, Object newValue) {
        // On any failure this logs the error and returns null, and the caller then tells no event.
        try {
            return eventClass.getConstructor(valueType, valueType).newInstance(oldValue, newValue);
        } catch (Exception e) {
            MxLog.error(null, e);
            return null;
        }
    }

    /**
     * An int of flag bits, each bit kept by one MHBit. Setting the bits tells each bit that
     * changed.
     */
    public static class MHBitsHost {
        private int bits;
        private final List<MHBit> members = new ArrayList<>();

        public int getBits() {
            return bits;
        }

        /**
         * Members are told in the order they were added. Bits with no MHBit change silently.
         */
        public void setBits(int bits) {
            int old = this.bits;
            this.bits = bits;
            for (MHBit bit : members) {
                // From 0b0101 to 0b0110, bits 0 and 1 are told and bit 2 is not.
                boolean was = (old & bit.mask) != 0;
                boolean now = (bits & bit.mask) != 0;
                if (was != now) {
                    bit.notifyChange(was, now);
                }
            }
        }

        /**
         * Sets the starting value of the bit without telling anyone.
         */
        void add(MHBit bit, boolean value) {
            members.add(bit);
            bits = value ? (bits | bit.mask) : (bits & ~bit.mask);
        }
    }

    /**
     * One bit of an MHBitsHost, told as an event of eventClass when it changes.
     */
    public static class MHBit {
        private final MHWatchedInfo info;
        private final Class<? extends WatchEvent> eventClass;
        private final MHBitsHost host;
        private final int mask;

        public MHBit(boolean defaultValue, MHWatchedInfo info, Class<? extends WatchEvent> eventClass, MHBitsHost host, int bitIndex) {
            this.info = info;
            this.eventClass = eventClass;
            this.host = host;
            // Java masks an int shift count to 0..31, so index 32 gives bit 0. Two MHBits with one
            // index share a bit.
            this.mask = 1 << bitIndex;
            // Registering here sets the host's bit to the default value.
            host.add(this, defaultValue);
        }

        public boolean get() {
            return (host.bits & mask) != 0;
        }

        public void set(boolean value) {
            boolean old = get();
            if (old == value) {
                return;
            }
            // This writes the host directly, so the host's other members are not told.
            host.bits = value ? (host.bits | mask) : (host.bits & ~mask);
            notifyChange(old, value);
        }

        void notifyChange(boolean oldValue, boolean newValue) {
            // The event is built through createEvent's (boolean, boolean) constructor lookup.
            WatchEvent event = createEvent(eventClass, boolean.class, oldValue, newValue);
            if (event != null) {
                info.notifyEvent(event);
            }
        }
    }
}
