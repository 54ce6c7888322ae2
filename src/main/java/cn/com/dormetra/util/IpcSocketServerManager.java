/*
 * Listens on port 61111 for both TCP and UDP and starts IpcMsgReceiveHandler threads to read from
 * them. start2 schedules two immediate tasks on a two-thread pool. One task accepts TCP
 * connections in a loop and gives each connection its own handler; the other binds the datagram
 * socket and starts one handler for it. stop closes both sockets, which makes the blocking accept
 * and receive calls throw and so ends those loops.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.util.MxLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IpcSocketServerManager {
    private ServerSocket serverSocket;
    private DatagramSocket datagramSocket;

    private IpcSocketServerManager() {
    }

    /**
     * The holder creates the instance on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class SingletonInstance {
        private static final IpcSocketServerManager instance = new IpcSocketServerManager();
    }

    public static IpcSocketServerManager getInstance() {
        return SingletonInstance.instance;
    }

    public void start2() {
        ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(2);
        threadPool.schedule(new Runnable() {
            @Override
            public void run() {
                //给线程命名
                Thread.currentThread().setName("IpcEventMonitor_tcp");
                try {
                    MxLog.info("ipc ServerSocket create");
                    // Kept in the field so that stop can close it; accept then throws, and the
                    // catch below ends this task.
                    serverSocket = new ServerSocket(61111);
                    while (true) {
                        MxLog.info();
                        // stop sets the field to null, so the loop exits if stop ran between
                        // accepts.
                        if (serverSocket == null) {
                            MxLog.info("serverSocket == null");
                            break;
                        }
                        if (!serverSocket.isClosed()) {
                            Socket socket = serverSocket.accept();
                            MxLog.info("socket 监听成功");
                            new IpcMsgReceiveHandler(socket).start();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, TimeUnit.SECONDS);
        threadPool.schedule(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("IpcEventMonitor_udp");
                try {
                    datagramSocket = new DatagramSocket(61111);
                    // One handler serves every datagram on this socket, and this task returns
                    // right after starting it.
                    new IpcMsgReceiveHandler(datagramSocket).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Each field is nulled after closing, so repeated calls skip sockets that are already closed.
     */
    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
                serverSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket = null;
        }
    }


}
