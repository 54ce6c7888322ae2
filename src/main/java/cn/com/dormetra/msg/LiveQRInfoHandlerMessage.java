package cn.com.dormetra.msg;

/**
 * EventBus event: the live box's answer to a live start. status is "ok" or "noconf" (the live box
 * is not in the conference); with "ok", liveState "living" means the stream is up and qrCode is
 * the address the QR code shows.
 */
public class LiveQRInfoHandlerMessage {
    /**
     * The fields are public and not final; every subscriber receives this same object.
     */
    public String status;
    public String liveState;
    public String qrCode;

    public LiveQRInfoHandlerMessage(String status, String liveState, String qrCode) {
        this.status = status;
        this.liveState = liveState;
        this.qrCode = qrCode;
    }
}
