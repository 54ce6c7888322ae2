/*
 * Turns bytes received on a TCP connection or a UDP socket into event values and posts them on the
 * default EventBus. Each handler thread wraps exactly one of the two sockets, and run picks the
 * matching read path. Both paths pass the bytes to dispatchMessage, which renders them as
 * uppercase hex and looks up that text in IpcEventEnum. Only an exact match of the whole received
 * payload produces a post.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.util.MxLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class IpcMsgReceiveHandler extends Thread {
    private final Socket socket;
    private final DatagramSocket datagramSocket;

    IpcMsgReceiveHandler(Socket socket) {
        this.socket = socket;
        this.datagramSocket = null;
    }

    IpcMsgReceiveHandler(DatagramSocket datagramSocket) {
        this.socket = null;
        this.datagramSocket = datagramSocket;
    }

    /**
     * Formats each byte as two uppercase hex digits and stops at length or at the buffer end,
     * whichever comes first; bytes 0xFF, 0x00 give "FF00", and a length of 0 or -1 gives an empty
     * string.
     */
    private String toHexString(byte[] buffer, int length) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; ++i) {
            if (i < buffer.length) {
                String s = String.format("%02X", buffer[i]);
                sb.append(s);
            } else {
                break;
            }
        }

        return sb.toString();
    }

    @Override
    public void run() {
        try {
            if (socket != null) {
                handleTcpSocket();
            } else if (datagramSocket != null) {
                handleUdpSocket();
            }
        } catch (Exception e) {
            MxLog.error(null, e);
        }
    }

    /**
     * Does a single read of at most 1024 bytes, so only what that one read returns is matched; at
     * end of stream length is -1, which gives an empty hex string and no event.
     */
    private void handleTcpSocket() throws IOException {
        assert socket != null;
        InputStream inputStream = socket.getInputStream();
        byte[] buffer = new byte[1024];

        if (null != inputStream) {
            int length = inputStream.read(buffer);
            dispatchMessage(buffer, length);
        }
        if (null != inputStream) {
            inputStream.close();
        }

        socket.close();
    }

    /**
     * Loops until receive throws, for example once stop closes the socket. A fresh buffer for each
     * packet keeps every dispatched array separate. Datagrams longer than 1024 bytes are
     * truncated.
     */
    private void handleUdpSocket() {
        assert datagramSocket != null;
        while (true) {
            byte[] buffer = new byte[1024];
            DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
            try {
                datagramSocket.receive(datagramPacket);
            } catch (IOException e) {
                MxLog.error(null, e);
                break;
            }
            dispatchMessage(datagramPacket.getData(), datagramPacket.getLength());
        }
    }

    private void dispatchMessage(byte[] buffer, int length) {
        String codeString = toHexString(buffer, length);
        MxLog.info("socket receive:", codeString);

        // Null when no constant lists this exact string, so unknown payloads are only logged.
        IpcEventEnum eventEnum = IpcEventEnum.fromCode(codeString);
        MxLog.info("event:", eventEnum);
        if (eventEnum != null) {
            EventBus.getDefault().post(eventEnum);
        }
    }

    public enum IpcEventEnum {
        IPC_APPEARS_TARGET("FF00000700070E", "810A090110FF"),
        IPC_LOST_TARGET("FF000007000A11", "810A090111FF"),
        IPC_ON_PODIUM_TARGET("FF00000700030A", "810A090103FF"),
        IPC_DOWN_PODIUM_TARGET("FF00000700040B", "810A090102FF");

        /**
         * Alternative payloads for one event; matching is whole-string and case-sensitive, so
         * codes must be uppercase, as toHexString produces them.
         */
        final Set<String> codes = new HashSet<>();

        IpcEventEnum(String... codes) {
            this.codes.addAll(Arrays.asList(codes));
        }

        static IpcEventEnum fromCode(String code) {
            IpcEventEnum[] values = values();
            for (IpcEventEnum ipcEventEnum : values) {
                if (ipcEventEnum.codes.contains(code)) {
                    return ipcEventEnum;
                }
            }
            return null;
        }
    }
}
