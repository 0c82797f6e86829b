/*
 * Runs one Bluetooth RFCOMM serial link, reached either by dialing a device (connect starts
 * ConnectThread) or by listening (start starts AcceptThread). Whichever side gets a socket hands
 * it to manageConnectedSocket, which closes the other threads and starts ConnectedThread to feed
 * incoming bytes to the DataListener. write sends bytes on the latest session's stream. Each state
 * change is reported on its own thread: 1 listening, 2 connecting, 3 connected, 5 connect failed,
 * 4 link lost, 0 lost after stop(). Thread handles are guarded by the object lock, while the
 * static connectedDevice and stopRequested are shared by all instances.
 */
package app.reader.response;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

class SerialConnection implements Connection {
    /**
     * Set when a ConnectThread is built and when a socket is handed over. Every state callback
     * reports it, and getDevice returns it even after the link ends.
     */
    private static BluetoothDevice connectedDevice = null;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private InputStream inputStream = null;
    private ConnectionStateListener listener = null;
    private DataListener dataListener = null;
    private OutputStream outputStream = null;
    /**
     * The threads read this field directly, but it is written only through setState.
     */
    private int state;
    /**
     * Chooses between secure and insecure sockets, for both dialing and listening.
     */
    private boolean secure = true;
    private BluetoothAdapter adapter;
    private boolean closed = false;
    private boolean connected = false;
    /**
     * Keeps the bytes of each write call together when several threads write at once.
     */
    private ReentrantLock writeLock = new ReentrantLock();
    private static boolean stopRequested = false; // set by stop(); a lost connection then reports state 0 instead of 4
    /**
     * setState notifies the listener only while this is true, and ConnectedThread delivers data
     * only while readEnabled is true.
     */
    private boolean notifyEnabled = true;
    private boolean readEnabled = true;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    public void setDeviceInfo(KdcDeviceInfo kdcDeviceInfo) {

    }

    /**
     * Reads one connected socket until the socket fails or is closed, passing each chunk to the
     * DataListener.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;

        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIs = null;
            OutputStream tmpOs = null;
            this.socket = socket;
            try {
                tmpIs = socket.getInputStream();
                tmpOs = socket.getOutputStream();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // The output stream is stored on the outer object so write() uses the latest socket;
            // this thread reads only its own socket. They are null if fetching them threw.
            inputStream = tmpIs;
            outputStream = tmpOs;
        }

        /**
         * Closing the socket makes the blocking read in run throw IOException, which ends the loop
         * through connectionLost.
         */
        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            setName("ConnectedThread");
            SerialConnection.this.setState(3);

            byte[] buffer = new byte[2048];
            int count;

            connected = true;

            // Clears any earlier stop request, so a later loss of this session reports 4 rather
            // than 0.
            stopRequested = false;

            while (!closed) {
                try {
                    // Blocks until bytes arrive. The same buffer is reused for every read, so
                    // onDataReceived must copy or consume the first count bytes before it returns.
                    count = inputStream.read(buffer);

                    if (Logger.enabled && Log.isLoggable("KDCBTConnR", Log.DEBUG)) {
                        for (int i = 0; i < count; i++) {
                            Log.d("KDCBTConn", String.format(Locale.US, "read: [%d][%d:0x%x]", i, buffer[i], buffer[i]));
                        }
                    }

                    if (dataListener != null && readEnabled) {
                        dataListener.onDataReceived(buffer, count);
                    }
                } catch (IOException e) {
                    // Reports 0 if stop() caused the loss, otherwise 4.
                    connectionLost();

                    break;
                } catch (Exception e) {
                    connectionLost();

                    e.printStackTrace();
                    break;
                }
            }
            synchronized (SerialConnection.this) {
                // A newer session's thread keeps its flag.
                if (connectedThread == this || connectedThread == null) {
                    connected = false;
                }
            }
        }
    }

    /**
     * Dials one device and, on success, hands its socket to manageConnectedSocket.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;

            // Recorded before connecting, so the states 2 and 5 reported for this attempt name
            // this device.
            connectedDevice = device;

            this.device = device;

            try {
                // Any failure below leaves the socket null, and run then reaches connectionFailed
                // through the NullPointerException branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    if (!secure) {
                        // Insecure sockets come from the createInsecureRfcommSocket method, found
                        // by reflection, on channel 1.
                        tmp = (BluetoothSocket) device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{Integer.TYPE}).invoke(device, new Object[]{1});
                    } else {
                        tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    }
                }
            } catch (IOException ioe) {
                tmp = null;
            } catch (Exception e) {
                tmp = null;
                e.printStackTrace();
            }

            socket = tmp;
        }

        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            setName("ConnectThread");
            SerialConnection.this.setState(2);

            try {
                if (adapter != null) {
                    // Discovery is cancelled first because an ongoing scan slows down the connect.
                    adapter.cancelDiscovery();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                socket.connect();
            } catch (IOException e) {
                synchronized (SerialConnection.this) {
                    // An attempt that a newer connect() replaced and closed reports nothing.
                    if (connectThread == this || connectThread == null) {
                        SerialConnection.this.connectionFailed();
                    }
                }

                try {
                    this.socket.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // Returning here keeps a failed attempt from starting a session.
                return;
            } catch (NullPointerException e) {
                // no socket could be created
                SerialConnection.this.connectionFailed();
            } catch (Exception e) {
                e.printStackTrace();
                SerialConnection.this.connectionFailed();
            }

            // Cleared before the hand-over, because manageConnectedSocket cancels any
            // connectThread still set, which would close this just-connected socket.
            synchronized (SerialConnection.this) {
                connectThread = null;
            }

            // The fall-through failure branches set state 5, and this check uses that to skip the
            // hand-over.
            if (SerialConnection.this.getState() != 5) {
                SerialConnection.this.manageConnectedSocket(this.socket, this.device);
            }

        }
    }

    /**
     * Listens for an incoming connection on the service UUID and hands the first accepted socket
     * to manageConnectedSocket.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        /**
         * If listening fails, serverSocket stays null, so the first accept in run throws and the
         * loop ends at once.
         */
        public AcceptThread() {
            BluetoothServerSocket tmp = null;

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    tmp = adapter.listenUsingRfcommWithServiceRecord("BluetoothKDC", SPP_UUID);
                } else {
                    if (!secure) {
                        tmp = adapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothKDC", SPP_UUID);
                    } else {
                        tmp = adapter.listenUsingRfcommWithServiceRecord("BluetoothKDC", SPP_UUID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            serverSocket = tmp;
        }

        public void cancel() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            setName("AcceptThread");
            SerialConnection.this.setState(1);

            // manageConnectedSocket cancels this thread and closes its server socket. The next
            // accept then throws IOException and the loop exits, even before state 3 is set.
            while (SerialConnection.this.state != 3 && !Thread.currentThread().isInterrupted()) {
                BluetoothSocket tmpSocket = null;

                try {
                    tmpSocket = serverSocket.accept();
                } catch (IOException ioe) {
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                if (tmpSocket != null) {
                    synchronized (SerialConnection.this) {
                        // A socket that arrives while listening or connecting becomes the session;
                        // one that arrives in state 0 or 3 is closed unused.
                        switch (state) {
                            case 1:
                            case 2:
                                manageConnectedSocket( tmpSocket, tmpSocket.getRemoteDevice());
                                break;
                            case 0:
                            case 3:
                                try {
                                    tmpSocket.close();
                                } catch (IOException ioe2) {
                                    // ignored, the socket is not used
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * adapter is null on a device without Bluetooth; connect fetches it again.
     */
    SerialConnection(ConnectionStateListener connectionStateListener, DataListener dataListener, boolean secure) {
        this.secure = secure;
        this.adapter = BluetoothAdapter.getDefaultAdapter();

        this.listener = connectionStateListener;
        this.dataListener = dataListener;
    }

    private synchronized int getState() {
        return this.state;
    }

    /**
     * Each change starts a new thread to call the listener, so callbacks run neither on the
     * caller's thread nor under this lock. Their order across threads is not guaranteed, and the
     * device reported is connectedDevice as read when each thread runs.
     */
    private synchronized void setState(int state) {
        this.state = state;

        new Thread() {
            @Override
            public void run() {
                if (listener != null && notifyEnabled) {
                    listener.onStateChanged(connectedDevice, state);
                }
            }
        }.start();
    }

    private void connectionFailed() {
        setState(5);
    }

    /**
     * The flag is reset, so only the first loss after stop() reports 0.
     */
    private void connectionLost() {
        if (stopRequested) {
            setState(0);
        } else {
            setState(4);
        }

        stopRequested = false;
    }

    /**
     * Used between bytes in write, so sending 20 bytes takes at least 200 ms.
     */
    private void pauseBriefly() {
        sleep(10);
    }

    private void sleep(int msec) {
        try {
            Thread.sleep((long) msec);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes every existing dial, session and listener before starting a session on the given
     * socket, so only the new session stays registered. Its constructor also points outputStream
     * at the new socket.
     */
    public synchronized void manageConnectedSocket(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        connectedDevice = device;
    }


    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public synchronized void connect(BluetoothDevice device) {
        stopRequested = false;

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        // An earlier attempt, even one whose thread has not yet set state 2, is cancelled. Any
        // running session is always closed.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    @Override
    public void write(byte[] bytes) {
        // Before any session exists, outputStream is null. That case and any I/O error are caught
        // and printed, so callers are not told of a failure.
        try {
            writeLock.lock();

            for (byte b : bytes) {
                Logger.log("KDCBTConnW",
                        String.format(Locale.US, "write: [%d:0x%x]", b, b));

                outputStream.write(b);

                pauseBriefly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public KdcDeviceInfo getDeviceInfo() {
        return null;
    }

    @Override
    public BluetoothDevice getDevice() {
        // Returns the device last dialed or handed over, whether or not a link is up.
        return connectedDevice;
    }

    @Override
    public synchronized void start() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        acceptThread = new AcceptThread();
        acceptThread.start();

        stopRequested = false;
    }

    @Override
    public synchronized void stop() {
        stopRequested = true;

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }
}
