package cn.com.dormetra.msg;

/**
 * EventBus events of the devices found on the local network.
 */
public class DeviceDiscoveryMessages {

    /**
     * What a PC on the local network reported; event names what its user did.
     */
    public static class PcUserEvent {
        /**
         * Not final: subscribers get the same object, so a change made by one is seen by the
         * others.
         */
        public String event;

        public PcUserEvent(String event) {
            this.event = event;
        }
    }

    /**
     * The PC matched to this device became active: the auto director puts the material on the
     * big screen.
     */
    public static class MatchedPcActivated {
        /**
         * The PC's report that caused the activation, so subscribers need not wait for it again.
         */
        public final PcUserEvent pcUserEvent;

        public MatchedPcActivated(PcUserEvent pcUserEvent) {
            this.pcUserEvent = pcUserEvent;
        }
    }
}
